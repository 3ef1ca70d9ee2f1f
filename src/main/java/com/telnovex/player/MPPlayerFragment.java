/*
 * Plays a channel's optional ad clip in a VideoView, then its live stream on a SurfaceView,
 * through the platform MediaPlayer when Util.isICSOrLater holds and through LibVLC otherwise.
 * setChannel and onResume begin with adPlay, which falls through to livePlay when there is no ad,
 * and the end of the ad, the end of the stream and a stalled connect all lead back to livePlay.
 * livePlay interrupts any earlier VideoPlayerStartStopHelper and starts a new one, whose worker
 * thread runs VideoPlay and waits on the fragment's monitor until surfaceCreated reports a
 * surface, while a watcher thread limits the attempt to 30 seconds. onPause, screen-off, a ringing
 * call and onDestroy stop playback, and VideoStop releases the player on the UI thread. The
 * loading bar, ad link and controls are driven through the host OnairActivity.
 */
package com.telnovex.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.OnairActivity;
import com.telnovex.player.entity.ChannelObject;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own surface-holder callback, so surface creation and destruction drive the
 * wait inside VideoPlay.
 */
public class MPPlayerFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = "bratevia_live_player";
    /**
     * Message code that setSurfaceSize posts to mHandler; VideoPlayerHandler resizes on any
     * message it receives, whatever its code.
     */
    static final int SURFACE_SIZE = 3;
    private String adLink;
    /**
     * Set and cleared by the surface callbacks on the ICS path and read by VideoPlay's worker
     * thread under the fragment's monitor; VideoPlay attaches no display until it is true.
     */
    private boolean hasActiveHolder = false;

    private LibVLC mLibVLC;

    /**
     * Replaced by each VideoPlay and set to null by VideoStop on the UI thread, so other threads
     * compare their own player against it to learn whether it is still current.
     */
    private MediaPlayer mPlayer;
    private AudioManager am = null;
    /**
     * Picks the HD URL when the connect task runs; setChannel resets it and changeHD toggles it.
     */
    boolean isHD = false;
    /**
     * True while the ad path is chosen; onPause clears it, so onResume returns to live unless
     * adPlay has set it again in between.
     */
    private boolean isAd = false;
    /**
     * A handle to the hosting activity.
     */
    private Context _ctx;

    private SurfaceView mSurface;
    private FrameLayout mFrameLayout;
    private SurfaceHolder mSurfaceHolder;
    private VideoView videoView;
    /**
     * Zero until setSurfaceSize reports a size, and changeSurfaceSize assumes 1280 by 720 while it
     * is zero.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mSarNum;
    private int mSarDen;
    /**
     * Gate in the live player's prepared listener: only a prepare that finds it false schedules
     * showAD.
     */
    private boolean isRunningVRAD = false;
    private ChannelObject channel;
    private AlertDialog alertDialog;

    /**
     * Playback handler control
     */
    private VideoPlayerStartStopHelper helper;

    /**
     * Receives message 1 from the connect watcher when a start has not finished in 30 seconds, and
     * retries through livePlay.
     */
    private final Handler networkHandler = new NetworkHandler(this);
    private final Handler mHandler = new VideoPlayerHandler(this);
    /**
     * Registered with the EventHandler singleton in onCreate and removed in onDestroy.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    private static class NetworkHandler extends WeakHandler<MPPlayerFragment> {
        public NetworkHandler(MPPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MPPlayerFragment fragment = getOwner();
            // Only message 1, sent by the connect watcher, is acted on.
            if (msg.what == 1)
                fragment.livePlay();
        }
    }


    public MPPlayerFragment() {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        _ctx = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The ICS path creates a platform MediaPlayer; the other path sets up LibVLC and, if that
        // throws, returns before any receiver or listener is registered, which is why
        // unregisterBroadcast ignores failures.
        if(Util.isICSOrLater())
        {
            Log.d(TAG, "onCreate() new MediaPlayer();");
            mPlayer = new MediaPlayer();
        }
        else
        {
            try
            {
                Log.d(TAG, "onCreate() mLibVLC = Util.getLibVlcInstance(_ctx);");
                LibVLC.useIOMX(_ctx);
                mLibVLC = LibVLC.getInstance();
            } catch (LibVlcException e)
            {
                Log.d(TAG, "LibVLC initialisation failed");
                return;
            }
        }

        IntentFilter iff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Screen-off broadcasts stop playback through screenoff.
        getActivity().registerReceiver(screenoff, iff);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EventHandler em = EventHandler.getInstance();
        em.addHandler(eventHandler);

        // A ringing call stops playback; onDestroy turns the listener off again with LISTEN_NONE.
        TelephonyManager callCenter = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (callCenter != null) {
            callCenter.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFrameLayout = new FrameLayout(_ctx);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFrameLayout.setLayoutParams(layout);

        // The surface starts gone and outside the layout; livePlay adds it at child index 0, so
        // surfaceCreated fires only after the first live start.
        mSurface = new SurfaceView(_ctx);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mSurface.setLayoutParams(lp);
        mSurface.setVisibility(View.GONE);
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder.addCallback(this);

        // The ad clip plays here, and it is the frame's only child until livePlay adds the
        // surface.
        videoView = new VideoView(_ctx);
        FrameLayout.LayoutParams videoViewparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoViewparams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoViewparams);

        mFrameLayout.addView(videoView);
        return mFrameLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading bar is shown before stopping so it covers the gap until the next start hides
        // it.
        showLoadingbar();
        VideoStop();
        isAd = false;
    }

    @Override
    public void onResume() {
        // Nothing plays before setChannel has supplied a channel.
        if (channel != null) {
            if(isAd) {
                adPlay();
            }
            else {
                livePlay();
            }
        }

        super.onResume();
    }

    /**
     * Point of video playback destruction.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy");
        unregisterBroadcast();
        shutdownHelper();

        // The stop runs on a helper thread; if it has not finished within 30 seconds, its watcher
        // ends the process.
        helper = new VideoPlayerStartStopHelper(this, false);

        EventHandler em = EventHandler.getInstance();
        em.removeHandler(eventHandler);

        TelephonyManager callCenter = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (callCenter != null) {
            callCenter.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        super.onDestroy();
    }

    /**
     * Call LibVLC library to render the video.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // Only LibVLC needs the surface on each change, along with the new size; the MediaPlayer
        // path receives its surface through setDisplay in VideoPlay.
        if (!Util.isICSOrLater()) {
            Log.d(TAG, "surfaceChanged() mLibVLC.attachSurface();");
            mLibVLC.attachSurface(surfaceholder.getSurface(), this, width, height);
        }
    }

    /**
     * Sets the surface and ready for the player.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (Util.isICSOrLater()) {
            Log.d(TAG, "surfaceCreated()");
            // Wakes VideoPlay's worker thread, which waits on this same monitor until
            // hasActiveHolder is true.
            hasActiveHolder = true;
            synchronized (this) {
                notifyAll();
            }
        }

    }

    /**
     * Will detach the surface from its current source.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (Util.isICSOrLater()) {
            Log.d(TAG, "surfaceDestroyed()");
            hasActiveHolder = false;
            synchronized (this) {
                notifyAll();
            }
        } else {
            Log.d(TAG, "surfaceDestroyed() mLibVLC.detachSurface();");
            mLibVLC.detachSurface();
        }
    }

    public void destroy() {
    }

    /**
     * Resets HD and starts with the ad only when the player for the current path exists; on the
     * ICS path mPlayer is set by onCreate and VideoPlay and cleared by VideoStop, so after a stop
     * the channel is only stored until onResume starts it.
     */
    public void setChannel(ChannelObject channel) {
        this.channel = channel;
        isHD = false;
        if ((Util.isICSOrLater() && mPlayer != null) || (!Util.isICSOrLater() && mLibVLC != null)) {
            // adPlay plays only while the video view is visible, so it is made visible first.
            videoView.setVisibility(View.VISIBLE);
            adPlay();
        }
    }

    /**
     * Opens path with .png appended from the app assets; any failure is printed and null is
     * returned.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap result = null;
        AssetManager am = getResources().getAssets();
        try {
            result = BitmapFactory.decodeStream(am.open(path + ".png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static class VideoPlayerEventHandler extends WeakHandler<MPPlayerFragment> {

        private boolean retry = false;

        public VideoPlayerEventHandler(MPPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MPPlayerFragment fragment = getOwner();
            if (fragment == null) // WeakReference could be GC'ed early
                return;

            // Event codes arrive in the message bundle under the key event; the log text beside
            // each code gives its name.
            int event = msg.getData().getInt("event");
            if (event == 260) {
                Log.i("VLC_android", "MediaPlayerPlaying");
                // Playback has begun, so the loading bar is removed.
                fragment.hideLoadingbar();
                retry = false;
            } else if (event == 261) {
                Log.i("VLC_android", "MediaPlayerPaused");
            } else if (event == 262) {
                Log.i("VLC_android", "MediaPlayerStopped");
            } else if (event == 265) {
                Log.i("VLC_android", "MediaPlayerEndReached");
                // End of the stream reconnects by starting the live stream again.
                fragment.livePlay();
            } else if (event == 274) {
                Log.i("VLC_android", "MediaPlayerVout");
            } else if (event == 259) {
                Log.i("VLC_android", "MediaPlayerBuffering");
            } else if (event != 268) {
                // event 268 is silently ignored
                Log.e("VLC_android", "MediaPlayer Event not handled:"
                        + msg.getData().getInt("event"));
            }

        }
    }

    private static class VideoPlayerHandler extends WeakHandler<MPPlayerFragment> {
        public VideoPlayerHandler(MPPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MPPlayerFragment fragment = getOwner();
            if (fragment == null) // WeakReference could be GC'ed early
                return;
            // Every message recomputes the surface size on this handler's thread.
            fragment.changeSurfaceSize();
        }
    }

    public boolean isHD() {
        return isHD;
    }

    public boolean isAd() {
        return isAd;
    }

    public String getAdLink() {
        return adLink;
    }

    /**
     * Switches quality only while the ad view is gone and the channel offers HD, then reconnects;
     * channel must be set whenever the ad view is gone. It returns the resulting flag, unchanged
     * when no switch happened.
     */
    public boolean changeHD() {
        if (videoView.getVisibility() == View.GONE && channel.hasHD()) {
            isHD = !isHD;
            livePlay();
        }
        return isHD;
    }

    private void changeSurfaceSize() {
        // fit the video into the window, keeping its aspect ratio
        try {
            float sw = getActivity().getWindow().getDecorView().getWidth();
            float sh = getActivity().getWindow().getDecorView().getHeight();

            float videoWidth;
            float videoHeight;
            if (mVideoWidth == 0) {
                // assume 720p until the video size is known
                videoWidth = 1280.0f;
                videoHeight = 720.0f;
            } else {
                videoWidth = mVideoWidth;
                videoHeight = mVideoHeight;
            }

            // Fits the height first and then narrows if the width overflows: in a 1920 by 1080
            // window with an unknown size, 1080 times 1280 over 720 gives 1920, which fits; in a
            // 1280 by 1024 window it gives 1820, too wide, so the surface becomes 1280 by 1280
            // times 720 over 1280, which is 720.
            int surfaceWidth = (int) (sh * videoWidth / videoHeight);
            int surfaceHeight = (int) sh;
            if (surfaceWidth > sw) {
                surfaceWidth = (int) sw;
                surfaceHeight = (int) (sw * videoHeight / videoWidth);
            }

            // Both the buffer size and the view's layout size are set, so the view matches the
            // buffer at the computed aspect.
            mSurfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);

            ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
            lp.width = surfaceWidth;
            lp.height = surfaceHeight;
            mSurface.setLayoutParams(lp);
            mSurface.invalidate();
        } catch (Exception e) {

        }
    }

    /**
     * Stores the reported size and aspect numbers, then posts SURFACE_SIZE so that the resize runs
     * on mHandler's thread and not on the caller's.
     */
    private void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }

    /**
     * One start or stop attempt: a worker thread runs VideoPlay or VideoStop and counts down a
     * latch when done, while a watcher thread waits up to 30 seconds on that latch.
     */
    private static class VideoPlayerStartStopHelper {
        /**
         * The worker thread, which shutdown interrupts so that a VideoPlay blocked waiting for the
         * surface returns.
         */
        Thread thread = null;

        public VideoPlayerStartStopHelper(final MPPlayerFragment fragment, final boolean start) {
            final CountDownLatch latch = new CountDownLatch(1);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (start) {
                        if (fragment.channel != null) {
                            // The URL is read when the worker runs, so an isHD change made before
                            // then takes effect.
                            fragment.VideoPlay(fragment.isHD ? fragment.channel.getVodHDUrl() : fragment.channel.getVodUrl());
                        }
                    } else {
                        Log.d(TAG, "MediaPlayer run : end / activity.mLibVLC.stop();");
                        fragment.VideoStop();
                    }

                    // Cleared when the task finishes, so a later shutdownHelper has nothing to
                    // interrupt, unless a newer helper has replaced this one meanwhile.
                    if (fragment.helper == VideoPlayerStartStopHelper.this) {
                        fragment.helper = null;
                    }
                    // Reached once VideoPlay or VideoStop returns, including VideoPlay's
                    // caught-error and interrupted paths, so the watcher sees completion.
                    latch.countDown();
                }
            };
            thread = new Thread(task);
            String action = start ? "->CONNECT" : "->DISCONNECT";
            thread.setName(TAG + action);
            thread.start();
            if (start) {
                // start=>connect watcher
                Runnable watcherTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A connect that is not done in 30 seconds is interrupted and retried
                            // through networkHandler's message 1, whose livePlay replaces this
                            // helper.
                            if (latch.await(30, TimeUnit.SECONDS)) {
                                Log.v(TAG, "got latch, not killing");
                            } else {
                                Log.v(TAG, "done in watcher");
                                thread.interrupt();
                                fragment.networkHandler.sendEmptyMessage(1);
                            }
                        } catch (InterruptedException e) {
                            // Reached when the watcher thread itself is interrupted, and handled
                            // the same as a timeout.
                            Log.v(TAG, "done in watcher");
                            thread.interrupt();
                            fragment.networkHandler.sendEmptyMessage(1);
                        }
                    }
                };
                Thread watcher = new Thread(watcherTask);
                watcher.setName("Watcher" + (start ? "->CONNECT" : "->DISCONNECT"));
                watcher.start();
            } else {
                Runnable watcherTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A stop that is not done in 30 seconds interrupts the worker and then
                            // ends the whole process with status 1.
                            if (latch.await(30, TimeUnit.SECONDS)) {
                                Log.v(TAG, "got latch, not killing");
                            } else {
                                Log.v(TAG, "done in watcher");
                                thread.interrupt();
                                System.exit(1);
                            }
                        } catch (InterruptedException e) {
                            Log.v(TAG, "done in watcher");
                            thread.interrupt();
                            System.exit(1);
                        }
                    }
                };
                Thread watcher = new Thread(watcherTask);
                watcher.setName("Watcher" + (start ? "->CONNECT" : "->DISCONNECT"));
                watcher.start();
            }
        }

        /**
         * Interrupts the worker only; if that ends VideoPlay's wait, the latch is still counted
         * down and the watcher takes no action.
         */
        void shutdown() {
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /**
     * Interrupts the current attempt, if there is one, before the caller assigns a new helper.
     */
    private void shutdownHelper() {
        if (helper != null) {
            Log.e(TAG, "helper shutdown");
            helper.shutdown();
        }
    }

    /**
     * Registered in onCreate for screen-off only; the action check ignores any other intent.
     */
    private BroadcastReceiver screenoff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                return;

            VideoStop();
        }
    };

    /**
     * Failures are ignored, for example when onCreate returned before registering the receiver.
     */
    private void unregisterBroadcast() {
        try {
            getActivity().unregisterReceiver(screenoff);
        } catch (Exception ex) {
        }
    }

    /**
     * These host calls work only when the host is OnairActivity; any exception, including a failed
     * cast, is ignored.
     */
    private void showLoadingbar() {
        try {
            ((OnairActivity) _ctx).showLoadingbar();
        } catch (Exception e) {
        }
    }

    private void hideLoadingbar() {
        try {
            ((OnairActivity) _ctx).hideLoadingbar();
        } catch (Exception e) {
        }
    }

    private void hideAdLink() {
        try {
            ((OnairActivity) _ctx).hideAdLink();
        } catch (Exception e) {
        }
    }

    private void showAdLink() {
        try {
            // The link is shown only after adPlay has stored one.
            if (adLink != null) {
                ((OnairActivity) _ctx).showAdLink();
            }
        } catch (Exception e) {
        }
    }

    private void hideControl() {
        try {
            ((OnairActivity) _ctx).hideControl();
        } catch (Exception e) {
        }
    }

    private void showControl() {
        try {
            ((OnairActivity) _ctx).showControl();
        } catch (Exception e) {
        }
    }

    private void autoHideControl() {
        try {
            ((OnairActivity) _ctx).autoHideControl();
        } catch (Exception e) {
        }
    }

    /**
     * Switches from the ad view to the surface and starts a fresh connect attempt; it can be
     * called repeatedly, because the surface joins the layout only once.
     */
    private void livePlay() {
        isAd = false;
        videoView.setVisibility(View.GONE);
        showLoadingbar();
        hideAdLink();
        showControl();
        autoHideControl();
        // The first time the surface is added, surfaceCreated follows, and VideoPlay waits for
        // that.
        if (mSurface.getParent() == null) {
            mFrameLayout.addView(mSurface, 0);
        }
        mSurface.setVisibility(View.VISIBLE);
        mSurface.setKeepScreenOn(true);
        // The previous attempt is interrupted before the new helper takes its place in helper.
        shutdownHelper();
        helper = new VideoPlayerStartStopHelper(this, true);
    }

    /**
     * Plays the channel's ad clip when the ad view is visible and an ad URL exists, otherwise goes
     * straight to live; argument, security and state errors show a message and finish the host
     * activity.
     */
    private void adPlay() {
        try {
            hideAdLink();
            showLoadingbar();
            String adUrl = channel.getAdUrl();

            isAd = true;
            // isAd has just been set, so visibility and the URL decide.
            if (videoView.getVisibility() == View.VISIBLE && adUrl != null && isAd) {
                // Live playback is stopped and its surface hidden before the ad starts.
                VideoStop();
                mSurface.setVisibility(View.GONE);
                videoView.setVideoPath(channel.getAdUrl());
                adLink = channel.getAdLink();
                videoView.requestFocus();
                // Rendering start and prepare both hide the loading bar and show the ad link;
                // whichever arrives first does it, and the other repeats it.
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            hideLoadingbar();
                            hideADLoadingbar();
                            showAdLink();
                        }
                        return false;
                    }
                });
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        hideLoadingbar();
                        hideADLoadingbar();
                        showAdLink();
                    }
                });
                // The end of the ad hands over to the live stream.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        livePlay();
                    }
                });
                videoView.start();
            } else {
                // Without an ad the flag is cleared and the view hidden, so later checks such as
                // changeHD see live playback.
                isAd = false;
                videoView.setVisibility(View.GONE);
                livePlay();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.err_fail_onair_parse, Toast.LENGTH_SHORT).show();
            getActivity().finish();

        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.err_fail_onair_parse, Toast.LENGTH_SHORT).show();
            getActivity().finish();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.err_fail_onair_parse, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    private void setLastAdChannel() {
    }

    /**
     * True for the large and extra-large screen size buckets, since the masked size value is
     * compared by order.
     */
    private boolean isTablet() {
        return (_ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Pauses the ad view on the calling thread, then stops the live player on the UI thread by way
     * of a short-lived thread; a detached fragment is left alone at both points.
     */
    private void VideoStop() {
        if (getActivity() == null) return;

        if (videoView != null)
            videoView.pause();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the ICS path the player is released and nulled, so the next start
                        // builds a new one.
                        if (Util.isICSOrLater()) {
                            Log.d(TAG, "VideoReset() mPlayer.stop();");
                            if (mPlayer != null) {
                                mPlayer.stop();
                                mPlayer.release();
                                mPlayer = null;
                            }
                        } else {
                            Log.d(TAG, "VideoReset() mLibVLC.stop();");
                            mLibVLC.stop();
                        }
                        mSurface.setKeepScreenOn(false);
                    }
                });
            }
        }).start();

    }

    /**
     * Runs on a helper worker thread. On the ICS path it releases the prior player, builds a new
     * one for path, waits for the surface, then prepares synchronously and starts; on the LibVLC
     * path it passes path to readMedia.
     */
    private void VideoPlay(String path) {
        if (Util.isICSOrLater()) {
            Log.d(TAG, "VideoPlay() mPlayer.reset();");
            if (mPlayer != null) {
                mPlayer.release();
            }
            // This thread keeps to the player it made: a stop on the UI thread may release it and
            // set mPlayer to null, or a newer start may replace it, at any time.
            final MediaPlayer player = new MediaPlayer();
            mPlayer = player;

            try {
                Log.d(TAG, "VideoPlay() mPlayer.setDataSource();");
                player.setDataSource(path);

                mSurfaceHolder = mSurface.getHolder();
                mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
                mSurfaceHolder.addCallback(this);

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.d(TAG, "VideoPlay() onPrepared();");
                        hideLoadingbar();
                        // Only a prepare that finds isRunningVRAD false schedules showAD for 60000
                        // ms later.
                        if (!isRunningVRAD) {
                            isRunningVRAD = true;

                            hideADLoadingbar();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAD();
                                }
                            }, 60000);

                        }
                    }
                });

                // The end of the live stream reconnects.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    private boolean retry = false;

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        livePlay();
                    }
                });

                // Runs on the helper's worker thread and blocks until surfaceCreated sets
                // hasActiveHolder. surfaceCreated and surfaceDestroyed call notifyAll on this same
                // fragment monitor to wake it. An interrupt (a newer start, the fragment's
                // destruction or the connect watcher) ends this attempt.
                synchronized (this) {
                    // block until the surface exists
                    while (!hasActiveHolder) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // The monitor is released before prepare, so the surface callbacks on the UI
                // thread don't wait for a slow stream.
                Log.d(TAG, "VideoPlay() mPlayer.setDisplay();");
                player.setDisplay(mSurfaceHolder);
                Log.d(TAG, "VideoPlay() mPlayer.prepare();");
                // prepare blocks this worker until the stream is ready, which is why it runs off
                // the UI thread under the connect watcher's 30-second limit.
                player.prepare();
                Log.d(TAG, "VideoPlay() mPlayer.start();");
                player.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // This runs on the helper thread, so the error is shown on the UI thread, which
                // then finishes the host activity. Nothing is shown once the fragment has left its
                // activity, or when a stop or a newer start has released this player on purpose.
                final Activity activity = getActivity();
                if (activity == null || player != mPlayer) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.err_fail_onair_parse, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });
            } catch (SecurityException e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity == null || player != mPlayer) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.err_fail_onair_parse, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity == null || player != mPlayer) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.err_fail_onair_parse, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity == null || player != mPlayer) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.err_fail_onair_parse, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });
            }
        } else {
            // The LibVLC path skips the surface wait; the surface is attached separately in
            // surfaceChanged.
            Log.d(TAG, "VideoPlay() mLibVLC.readMedia();");
            mLibVLC.readMedia(path, false);
        }
    }

    /**
     * Clears isRunningVRAD so the next prepare schedules showAD again.
     */
    private void showADLoadingbar() {
        isRunningVRAD = false;
    }

    private void showAD() {
        isRunningVRAD = true;
    }

    private void hideADLoadingbar() {

    }

    /**
     * Only the ringing state stops playback; other call states are passed on with no action.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                VideoStop();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
