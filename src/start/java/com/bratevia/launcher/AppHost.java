/*
 * Test host: the constructor resets and creates the providers, start launches the first screen,
 * and run and runUntil then drive everything in 100 ms steps. Each step advances the main looper
 * and turns started intents into new screens or into entries of outside. It then feeds video and
 * surface callbacks, closes finishing screens after passing their results back, and logs what
 * changed. screens, shown, surfaces, videoEnds and the dialog and toast counters carry state from
 * one step to the next.
 */
package com.bratevia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays the phone's part around the app under Robolectric: it creates the manifest's providers as
 * the system does before the first screen, starts a screen, and then, while the looper runs,
 * starts each of the app's own screens that the app asks for, hands results back to the screen
 * that asked for them, and prints what each screen shows, each dialog and toast, and each intent
 * that leaves the app. It also plays the device's video part: the media player opens any stream
 * (a minute long), a shown surface is created, and a started video view prepares and, 3 s later,
 * completes.
 */
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Open screens, oldest first. The last one is what top returns.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The last text logged for each screen, so report logs a screen again only when its text
     * changes.
     */
    private final Map<Activity, String> shown = new HashMap<>();
    private final List<Intent> outside = new ArrayList<>();
    private final boolean print;
    /**
     * Surfaces already created, so each gets surfaceCreated only once.
     */
    private final Set<SurfaceView> surfaces = new HashSet<>();
    /**
     * For each playing video view, the looper time at which it completes. Long.MAX_VALUE marks one
     * that has already completed.
     */
    private final Map<VideoView, Long> videoEnds = new HashMap<>();
    /**
     * How many of the shown dialogs and toasts have already been logged.
     */
    private int dialogs = 0;
    private int toasts = 0;

    public AppHost(boolean print) {
        this.print = print;
        createProviders();
        // Every data source opens with a 60000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            log("media player opens " + ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /**
     * What the system does when the process starts: the manifest's providers, which start
     * WorkManager and Firebase. Their singletons from an earlier application are dropped first.
     */
    private void createProviders() {
        try {
            // The providers would otherwise find the instances left by an earlier test's
            // application. Clearing them first lets this application initialize WorkManager and
            // AppInitializer again.
            for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field initializer = AppInitializer.class.getDeclaredField("sInstance");
            initializer.setAccessible(true);
            initializer.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.clearInstancesForTest();
        // The authorities are the package name plus the suffixes these libraries declare in the
        // manifest.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    /**
     * Starts a screen as the launcher or am start would, and shows it.
     */
    public <T extends Activity> T start(Intent intent) {
        // setup takes the screen through create, start, resume and visible, so report can read its
        // views right away.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        screens.add(controller);
        report();
        @SuppressWarnings("unchecked")
        T activity = (T) controller.get();
        return activity;
    }

    /**
     * Runs the main looper and the app's threads for the given time, in steps of 100 ms.
     */
    public void run(long millis) {
        // The condition never holds, so it always runs the full time.
        runUntil(() -> false, millis);
    }

    /**
     * Runs until the condition holds or the time is up; true if it held.
     */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        // Each 100 ms of looper time is matched by 100 ms of real sleep, so the app's background
        // threads get real time to finish. For example, 250 ms gives steps at 0, 100 and 200 plus
        // the final one, four steps in all.
        for (long passed = 0; passed < millis; passed += 100) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller and reports that the condition did not
                // hold.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One more step after the time is up, so work that became due in the last interval is
        // still seen.
        step();
        return condition.getAsBoolean();
    }

    private void step() {
        // Runs every main-looper task that falls due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent;
        // Drains every intent started since the last step, including ones started by screens
        // created in this loop.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (activityClass(intent) != null) {
                // Read before the new screen is added, so it names the screen that was on top when
                // the intent was sent.
                Activity parent = top();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
                screens.add(controller);
                log("starts " + controller.get().getClass().getSimpleName() + extras(intent)
                        + (parent != null ? " from " + parent.getClass().getSimpleName() : ""));
            } else {
                // Intents without an app activity as their component, implicit ones included, are
                // only recorded and logged.
                outside.add(intent);
                log("opens outside the app: " + intent + extras(intent));
            }
        }
        // Walks a copy because finished screens are removed inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
            Activity activity = controller.get();
            playVideo(activity.getWindow().getDecorView());
            // isDestroyed keeps a screen from being torn down twice.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                log(activity.getClass().getSimpleName() + " finishes");
                // The result is delivered while the finished screen is still in screens, and
                // deliverResult skips it itself.
                deliverResult(activity);
                controller.pause().stop().destroy();
                screens.remove(controller);
                shown.remove(activity);
            }
        }
        report();
    }

    private void playVideo(View view) {
        // Views that are not visible, and everything inside them, get no video or surface
        // callbacks.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // VideoView is checked before SurfaceView because it is a SurfaceView too. It gets the
        // prepared and completed callbacks instead of a plain surfaceCreated.
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            Long end = videoEnds.get(view);
            // A view is first seen once it has been started and has a prepared listener. Its end
            // is then set 3000 ms after the current looper time.
            if (end == null && video.getCurrentVideoState() == ShadowVideoView.START && video.getOnPreparedListener() != null) {
                log("video view plays " + video.getVideoPath());
                videoEnds.put((VideoView) view, SystemClock.uptimeMillis() + 3000);
                video.getOnPreparedListener().onPrepared(null);
            } else if (end != null && SystemClock.uptimeMillis() >= end && video.getOnCompletionListener() != null) {
                log("video view completes " + video.getVideoPath());
                // Long.MAX_VALUE ensures completion fires only once for that view.
                videoEnds.put((VideoView) view, Long.MAX_VALUE);
                video.getOnCompletionListener().onCompletion(null);
            }
        } else if (view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Walks a copy in case a callback adds or removes callbacks.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideo(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A finished screen's result goes to the screen that started it for a result.
     */
    private void deliverResult(Activity finished) {
        // Tries the open screens oldest first and stops at the first one that accepts the result.
        for (ActivityController<? extends Activity> controller : screens) {
            Activity parent = controller.get();
            // Screens that are finishing themselves are passed over.
            if (parent != finished && !parent.isFinishing()) {
                try {
                    // receiveResult matches the finished screen's intent against the requests the
                    // parent made with startActivityForResult, and throws when there is none.
                    shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    log(parent.getClass().getSimpleName() + " receives the result " + shadowOf(finished).getResultCode()
                            + extras(shadowOf(finished).getResultIntent()));
                    return;
                } catch (RuntimeException notForResult) {
                    // that screen did not ask for this one's result
                }
            }
        }
    }

    private void report() {
        for (ActivityController<? extends Activity> controller : screens) {
            Activity activity = controller.get();
            StringBuilder text = new StringBuilder();
            describe(activity.getWindow().getDecorView(), text);
            // Logged only when the text differs from the last text logged for that screen. A
            // screen with no visible text logs "nothing shown".
            if (!text.toString().equals(shown.get(activity))) {
                shown.put(activity, text.toString());
                log("screen " + activity.getClass().getSimpleName() + ":" + (text.length() > 0 ? "\n" + text.toString().replaceAll("\n$", "") : " nothing shown"));
            }
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        // dialogs indexes the list of shown dialogs, so each new dialog is logged exactly once.
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog dialog = shownDialogs.get(dialogs);
            StringBuilder text = new StringBuilder();
            // A dialog without a window is logged with its class name only.
            if (dialog.getWindow() != null) {
                describe(dialog.getWindow().getDecorView(), text);
            }
            log("dialog " + dialog.getClass().getSimpleName() + ":\n" + text.toString().replaceAll("\n$", ""));
        }
        // Logs one line per new toast, using the text of the latest toast.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            log("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package (top byte 0x7f) are turned into names.
        // Framework and generated ids stay null.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        // A visible TextView with text, and so also buttons and edit fields, is logged by its id
        // name, or as "text" when it has no app id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(id != null ? id : "text").append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && id != null) {
            Drawable drawable = ((ImageView) view).getDrawable();
            text.append("  ").append(id).append(": image ").append(drawable instanceof BitmapDrawable
                    ? ((BitmapDrawable) drawable).getBitmap().getWidth() + "x" + ((BitmapDrawable) drawable).getBitmap().getHeight() + " bitmap"
                    : drawable.getClass().getSimpleName()).append('\n');
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String page = web.getLastLoadedUrl();
            // With no url loaded, the html given to loadData, or failing that to
            // loadDataWithBaseURL, is used instead.
            String html = web.getLastLoadData() != null ? web.getLastLoadData().data
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
            if (page == null && html != null) {
                // Tags become spaces and runs of whitespace collapse to one, which leaves the
                // page's plain text.
                page = "html " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            }
            if (page != null) {
                // Longer entries are cut to 200 characters with an ellipsis.
                text.append("  ").append(id != null ? id : "web").append(": ").append(page.length() > 200 ? page.substring(0, 200) + "…" : page).append('\n');
            }
            // A web view's own child views are not described.
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent has no component and counts as leaving the app.
        if (component == null) {
            return null;
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            // A component that is not declared, or whose class cannot be loaded, also counts as
            // leaving the app.
            return Class.forName(info.name).asSubclass(Activity.class);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null;
        }
    }

    private static String extras(Intent intent) {
        // Appends the extras bundle's text only when there is at least one extra.
        return intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty() ? " " + intent.getExtras() : "";
    }

    private void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    /**
     * The screens that are open now, the newest last.
     */
    public List<Activity> screens() {
        // A new list built on each call, so changes to it do not touch the host's screens.
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : screens) {
            activities.add(controller.get());
        }
        return activities;
    }

    public Activity top() {
        // Null before the first screen starts or after every screen has finished.
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /**
     * The intents that left the app (browser, store, other apps), oldest first.
     */
    public List<Intent> outside() {
        // The live list, which keeps growing as later steps record more intents.
        return outside;
    }
}
