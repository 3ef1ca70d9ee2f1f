/*
 * Runs CountDownTimer on an activity while the listener records each remaining-milliseconds value
 * and counts finishes. second advances real time as well as the main looper's clock, because the
 * timer measures remaining time from the real clock.
 */
package com.bratevia.launcher.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {
    private final List<Long> ticks = new ArrayList<>();
    private int finished = 0;

    private final CountDownTimer.OnTickListener listener = new CountDownTimer.OnTickListener() {
        @Override
        public void onTick(Long remainedMillis) {
            ticks.add(remainedMillis);
        }

        @Override
        public void onTickFinish() {
            finished++;
        }
    };

    /**
     * One second of the activity's clock; the real clock has to move too, as the timer reads it.
     */
    private static void second() throws InterruptedException {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void ticksEachSecondAndFinishesAtZero() throws Exception {
        // With 2000 ms, the first tick reports the full 2000. One second later it reports about
        // 1000, and the next is at or below zero, with exactly one finish.
        CountDownTimer timer = new CountDownTimer(Robolectric.setupActivity(Activity.class), listener, 2000L);
        timer.startTimer();
        second();
        second();
        second();
        assertEquals(3, ticks.size());
        assertEquals(2000L, (long) ticks.get(0));
        assertTrue(ticks.get(1) <= 1000 && ticks.get(1) > 500);
        assertTrue(ticks.get(2) <= 0);
        assertEquals(1, finished);
    }

    @Test
    public void stopAndContinueKeepTheTimeAlreadyUsed() throws Exception {
        CountDownTimer timer = new CountDownTimer(Robolectric.setupActivity(Activity.class), listener, 5000L);
        timer.startTimer();
        second();
        // Two ticks, at start and after one second, come before the stop, and two more looper
        // seconds add none.
        timer.stopTimer();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ticks.size());

        // The 1.5 s spent stopped is not charged, so about 4000 of the 5000 remain and the next
        // tick falls between 2000 and 3000.
        timer.continueTimer();
        long left = timer.getRemainedMillis();
        assertTrue(String.valueOf(left), left <= 4000 && left > 3500);
        second();
        assertEquals(3, ticks.size());
        assertTrue(ticks.get(2) <= 3000 && ticks.get(2) > 2000);
    }
}
