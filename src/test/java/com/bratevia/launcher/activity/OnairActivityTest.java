/*
 * Drives the live-broadcast screen end to end. Each test has serve answer the CHANNEL address,
 * then opens On Air through the main screen or directly. It then steps the host or the main looper
 * while reading the fragment's private mPlayer and helper fields by reflection. playing reports
 * which stream has actually started, so a test can wait for the ad, the SD stream and the HD
 * stream in turn. The monitor helpers check that connects which are replaced or stopped before the
 * video surface exists do not keep a thread waiting on the fragment.
 */
package com.bratevia.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class OnairActivityTest extends AppTest {
    /**
     * Address the screen asks for its channel description; PushScreensTest serves the same address
     * with channel("") so On Air can open there too.
     */
    public static final String CHANNEL = "mobile.golfcast.example/golf_live_android.asp";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * On Air as the main screen opens it (side menu, page bridge, push popup).
     */
    private OnairActivity startOnAir(String channel) throws Exception {
        // The answer is registered before the main screen opens On Air, since the fetch happens
        // during the host steps that follow.
        serve(CHANNEL, channel);
        MainScreenTest.startMain(host, null).showOnAir();
        host.run(100);
        return (OnairActivity) host.top();
    }

    /**
     * Channel JSON with SD and HD stream URLs, one ad and one ad link; tests that only need the
     * live stream pass an empty adUrl.
     */
    public static String channel(String adUrl) {
        return "{\"title\":\"생방송\",\"index\":1,\"vodUrl\":\"http://live.golfcast.example/sd\",\"vodHDUrl\":\"http://live.golfcast.example/hd\","
                + "\"adUrls\":[{\"adUrl\":\"" + adUrl + "\"}],\"adLinks\":[{\"adLink\":\"http://golfapp.example/ad\"}]}";
    }

    /**
     * Yields null both when the fragment has no player and when its player exists but is not in
     * STARTED, so a prepared or paused player does not count as playing.
     */
    private static String playing(OnairActivity onair) {
        Object fragment = onair.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mPlayer");
        if (player == null || shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED) {
            return null;
        }
        // The source is read from the private dataSource field of the shadow's data source, which
        // is the URL string the player was given.
        return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }

    @Test
    public void theAdPlaysFirstWithItsLinkThenTheLiveStreamAndHdSwitchesIt() throws Exception {
        // The ad link turning visible is the signal that the ad phase has begun.
        OnairActivity onair = startOnAir(channel("http://golfapp.example/ad.mp4"));
        ViewGroup frame = (ViewGroup) onair.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(host.runUntil(() -> onair.findViewById(R.id.ivAdLink).getVisibility() == View.VISIBLE, 10000));
        // The ad plays in a VideoView that sits as the last child of the fragment's view, so it is
        // found by position rather than by id.
        VideoView video = (VideoView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("http://golfapp.example/ad.mp4", shadowOf(video).getVideoPath());
        onair.findViewById(R.id.ivAdLink).performClick();
        // The ad link opens the adLinks entry from channel() as the data of the next started
        // activity.
        assertEquals("http://golfapp.example/ad", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the SD stream from vodUrl is playing, both the ad video and its link are GONE.
        assertTrue(host.runUntil(() -> "http://live.golfcast.example/sd".equals(playing(onair)), 10000));
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.GONE, onair.findViewById(R.id.ivAdLink).getVisibility());

        // HD switches the player to vodHDUrl and leaves the button selected as the on-state.
        onair.findViewById(R.id.btnHD).performClick();
        assertTrue(host.runUntil(() -> "http://live.golfcast.example/hd".equals(playing(onair)), 10000));
        assertTrue(onair.findViewById(R.id.btnHD).isSelected());

        // Booking closes On Air and sends the user out of the app to a market: page, which is the
        // first intent in host.outside().
        onair.findViewById(R.id.btnBookingLink).performClick();
        host.run(100);
        assertTrue(onair.isDestroyed());
        assertEquals("market://details?id=net.moonos.android.jgolfmobile", host.outside().get(0).getDataString());
    }

    @Test
    public void controlsToggleOnTouchAndHideAfterFiveSeconds() throws Exception {
        OnairActivity onair = startOnAir(channel(""));
        View hd = onair.findViewById(R.id.btnHD);
        // The controls are checked only after playback starts; the extra 100 steps let them
        // appear.
        assertTrue(host.runUntil(() -> playing(onair) != null, 10000));
        host.run(100);
        assertEquals(View.VISIBLE, hd.getVisibility());
        // Five seconds of main-looper time is enough for the controls to hide on their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, hd.getVisibility());

        // Each ACTION_UP touch toggles the controls: the first shows HD and the shopping link, the
        // second hides them again.
        long now = SystemClock.uptimeMillis();
        onair.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hd.getVisibility());
        assertEquals(View.VISIBLE, onair.findViewById(R.id.btnShoppingLink).getVisibility());
        onair.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, hd.getVisibility());
    }

    @Test
    public void volumeKeysAndBackTwiceToLeave() throws Exception {
        OnairActivity onair = startOnAir(channel(""));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With a start value of 5, volume-up through onKeyUp gives 6, and volume-down through
        // onKeyDown brings it back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        onair.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        onair.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The same back event is sent twice. The first only shows the onair_close toast and keeps
        // the screen open, and the second finishes it. The main pager is then on top, and no
        // intent has left the app.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        onair.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.onair_close), ShadowToast.getTextOfLatestToast());
        assertFalse(onair.isFinishing());
        onair.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(onair.isFinishing());
        host.run(100);
        assertTrue(host.top() instanceof MainPagerActivity);
        assertTrue(host.outside().isEmpty());
    }

    @Test
    public void aBadOrMissingChannelAnswerSaysSoAndCloses() throws Exception {
        // With nothing served for the channel, the screen toasts err_fail_onair_parse and
        // finishes.
        OnairActivity missing = host.start(new Intent(app, OnairActivity.class));
        assertTrue(host.runUntil(missing::isFinishing, 10000));
        assertEquals(app.getString(R.string.err_fail_onair_parse), ShadowToast.getTextOfLatestToast());

        // A channel answer with only a title is treated as bad as well, which makes the second
        // toast of this test.
        serve(CHANNEL, "{\"title\":\"생방송\"}");
        OnairActivity onair = host.start(new Intent(app, OnairActivity.class));
        assertTrue(host.runUntil(onair::isFinishing, 10000));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Runs the main looper alone, without the host's steps, which would create the video surface.
     */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a main-looper idle followed by a 50 ms real sleep, about ten seconds
        // in total. The sleeps give the connect thread time to move. The condition is read once
        // more after the loop, so its last state is returned.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static long threadsWaitingOn(Object monitor) {
        // dumpAllThreads(true, false) includes monitor information, and a thread is counted when
        // the lock it is blocked or waiting on has the monitor's identity hash code.
        return Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(true, false))
                .filter(t -> t.getLockInfo() != null && t.getLockInfo().getIdentityHashCode() == System.identityHashCode(monitor)).count();
    }

    /**
     * The newest connect waits for the surface, and no other connect does.
     */
    private static boolean onlyTheNewestConnectWaits(Object fragment) {
        // True only when a helper exists, its thread field is in WAITING, and exactly one thread
        // waits on the fragment's monitor.
        Object helper = ReflectionHelpers.getField(fragment, "helper");
        return helper != null && ((Thread) ReflectionHelpers.getField(helper, "thread")).getState() == Thread.State.WAITING
                && threadsWaitingOn(fragment) == 1;
    }

    @Test
    public void connectsReplacedOrStoppedBeforeTheSurfaceExistsEndQuietly() throws Exception {
        // No ad fields, so the fragment goes straight to connecting the live stream.
        serve(CHANNEL, "{\"title\":\"생방송\",\"index\":1,\"vodUrl\":\"http://live.golfcast.example/sd\",\"vodHDUrl\":\"http://live.golfcast.example/hd\"}");
        OnairActivity onair = host.start(new Intent(app, OnairActivity.class));
        Object fragment = onair.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The connect blocks because idleUntil never runs the host steps that would create the
        // surface.
        assertTrue(idleUntil(() -> onlyTheNewestConnectWaits(fragment)));
        // HD, a touch and HD again each start a new connect, yet afterwards only the newest one
        // may still be waiting.
        onair.findViewById(R.id.btnHD).performClick();
        long now = SystemClock.uptimeMillis();
        onair.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        onair.findViewById(R.id.btnHD).performClick();
        assertTrue(idleUntil(() -> onlyTheNewestConnectWaits(fragment)));

        TelephonyManager phone = (TelephonyManager) onair.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call drops the player. Host steps then clear the helper, no thread is left
        // waiting on the fragment, and the screen stays open.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0212345678");
        assertTrue(idleUntil(() -> ReflectionHelpers.getField(fragment, "mPlayer") == null));
        assertTrue(host.runUntil(() -> ReflectionHelpers.getField(fragment, "helper") == null, 5000));
        assertEquals(0, threadsWaitingOn(fragment));
        assertFalse(onair.isFinishing());
    }
}
