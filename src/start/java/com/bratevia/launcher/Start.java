package com.bratevia.launcher;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Starts the app as tapping its icon does: the stub server answers for the app's hosts, and the
 * launcher activity starts in Robolectric, the app's host here. Like am start, it takes another
 * of the manifest's activities and typed extras instead:
 * [-n .activity.Name] [--es key text] [--ei key int] [--el key long] [--ez key bool] [-t seconds].
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // a system property reaches the copy of this class in Robolectric's class loader
        System.setProperty("start.args", String.join("\n", args));
        StubServer.spawn();
        int failures = 0;
        for (Failure failure : new JUnitCore().run(Run.class).getFailures()) {
            System.out.println(failure.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(packageName, packageName + ".activity.IntroActivity");
            long seconds = 10;
            String[] arguments = System.getProperty("start.args", "").isEmpty() ? new String[0] : System.getProperty("start.args").split("\n");
            for (int i = 0; i + 1 < arguments.length; i += 2) {
                String key = arguments[i + 1];
                switch (arguments[i]) {
                    case "-n":
                        intent = new Intent().setClassName(packageName, key.startsWith(".") ? packageName + key : key);
                        break;
                    case "-t":
                        seconds = Long.parseLong(key);
                        break;
                    case "--es":
                        intent.putExtra(key, arguments[i + 2]);
                        i++;
                        break;
                    case "--ei":
                        intent.putExtra(key, Integer.parseInt(arguments[i + 2]));
                        i++;
                        break;
                    case "--el":
                        intent.putExtra(key, Long.parseLong(arguments[i + 2]));
                        i++;
                        break;
                    case "--ez":
                        intent.putExtra(key, Boolean.parseBoolean(arguments[i + 2]));
                        i++;
                        break;
                    default:
                        throw new IllegalArgumentException("unknown option " + arguments[i]);
                }
            }
            AppHost host = new AppHost(true);
            System.out.println("starts " + intent.getComponent().getShortClassName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            host.start(intent);
            host.run(seconds * 1000);
            System.out.println("after " + seconds + " s the open screens are " + host.screens());
        }
    }
}
