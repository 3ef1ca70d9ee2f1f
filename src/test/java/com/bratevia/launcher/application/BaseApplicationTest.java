/*
 * Checks that the application's active screen is the last screen set up, except that the
 * notification router never replaces it. The active screen becomes null once the main screen is
 * destroyed, even though the settings screen came later.
 */
package com.bratevia.launcher.application;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.activity.MainPagerActivity;
import com.bratevia.launcher.activity.ProcessNotificationActivity;
import com.bratevia.launcher.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BaseApplicationTest extends AppTest {

    @Test
    public void keepsTheLastScreenButNotTheNotificationRouterAndForgetsItWithTheMainScreen() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ActivityController<MainPagerActivity> main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        assertSame(main.get(), app.getActiveActivity());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Robolectric.buildActivity(ProcessNotificationActivity.class, new Intent()).setup();
        assertSame(setting, app.getActiveActivity());

        // Destroying the main screen clears the active screen, although settings, not main, was
        // the one held.
        main.pause().stop().destroy();
        assertNull(app.getActiveActivity());
    }
}
