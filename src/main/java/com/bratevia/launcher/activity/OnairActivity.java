/*
 * Plays a single live channel in a landscape player fragment, with tappable overlay controls and a
 * back-press guard. onCreate builds the views and starts getChannel, which fetches JSON over HTTP.
 * That JSON is parsed into one ChannelObject, and playChannel hands it to MPPlayerFragment. The
 * fragment state (isAd, isHD, getAdLink) decides how taps and button clicks behave. The show/hide
 * methods and the auto-hide timer share the button views, and touch and key handlers cancel the
 * pending auto-hide before they act.
 */
package com.bratevia.launcher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.igaworks.IgawCommon;
import com.bratevia.launcher.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telnovex.player.MPPlayerFragment;
import com.telnovex.player.entity.ChannelObject;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnairActivity extends AppCompatActivity implements View.OnClickListener
{
	private AudioManager am = null;
	/**
	 * Set by the first Back press and cleared by message 0 on handler two seconds later; a second
	 * press while it is true closes the screen.
	 */
	boolean mBackPressedOnce = false;
	private static final String SHOPPING_LINK = "https://goo.gl/bnLrHb";
	private static final String BOOKING_LINK = "https://goo.gl/WU80h0";
	private Button btnShoppingLink;
	private Button btnBookingLink;
	private Button btnHD;
	/**
	 * Replaced wholesale by the parse result, so it may become null after a failed parse.
	 */
	private ArrayList<ChannelObject> aryChannel = new ArrayList<ChannelObject>();
	private MPPlayerFragment mMPPlayerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_onair);
		// Locks the screen to landscape, following the sensor between the two landscape sides.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		FrameLayout.LayoutParams llparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Full-screen overlay with a centred spinner. It is added straight to the decor view above
		// the content, is visible by default, and stays until hideLoadingbar runs.
		mLoadingLayout = new FrameLayout(this);
		mLoadingLayout.setLayoutParams(llparam);

		ProgressBar pg = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		pg.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.custom_spinner));
		pg.setLayoutParams(params);
		mLoadingLayout.addView(pg);
		((ViewGroup)this.getWindow().getDecorView()).addView(mLoadingLayout);

		btnShoppingLink = findViewById(R.id.btnShoppingLink);
		btnShoppingLink.setOnClickListener(this);
		btnBookingLink = findViewById(R.id.btnBookingLink);
		btnBookingLink.setOnClickListener(this);
		btnHD = findViewById(R.id.btnHD);
		btnHD.setOnClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The fragment is attached here, but it gets no channel until the asynchronous request
		// started by getChannel succeeds.
		mMPPlayerFragment = new MPPlayerFragment();
		fragmentTransaction.replace(R.id.fragment_container, mMPPlayerFragment);
		fragmentTransaction.commit();

		ivAdLink = findViewById(R.id.ivAdLink);
		ivAdLink.setOnClickListener(this);

		getChannel();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IgawCommon.startSession(this);
	}

	@Override
	public void onPause()
	{
		// Ends the session begun in onResume before the superclass pause, so each resume/pause
		// pair brackets one session.
		IgawCommon.endSession();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private void playChannel()
	{
		// Precondition: aryChannel holds at least one entry; the parser yields at most one, and
		// the success callback only calls this when the size is above zero.
		ChannelObject channel = aryChannel.get(0);
		mMPPlayerFragment.setChannel(channel);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnShoppingLink:
		{
			Uri uri = Uri.parse(SHOPPING_LINK);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
		case R.id.btnBookingLink:
		{
			// Returns RESULT_OK to the starting activity and closes this screen without opening
			// any link.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
		case R.id.btnHD:
		{
			// Toggles HD in the player, mirrors the new state in the button's selected flag, then
			// hides the button. A later tap therefore finds btnHD gone and shows the controls
			// again.
			mMPPlayerFragment.changeHD();
			btnHD.setSelected(mMPPlayerFragment.isHD());
			btnHD.setVisibility(View.GONE);
			break;
		}
		case R.id.ivAdLink:
		{
			// Does nothing when the player reports no ad link.
			if(mMPPlayerFragment.getAdLink() != null)
			{
				Uri uri = Uri.parse(mMPPlayerFragment.getAdLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
		}
	}

	private FrameLayout mLoadingLayout;

	public void showLoadingbar()
	{
		// new Handler() binds to the calling thread's Looper, so these helpers must be called from
		// a thread that has one. On the main thread the visibility change runs as a later message.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideLoadingbar()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				mLoadingLayout.setVisibility(View.GONE);
			}
		});
	}

	private ImageView ivAdLink;

	public void hideAdLink()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				ivAdLink.setVisibility(View.GONE);
			}
		});
	}

	public void showAdLink()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				ivAdLink.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideControl()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				btnShoppingLink.setVisibility(View.GONE);
				btnBookingLink.setVisibility(View.GONE);
				btnHD.setVisibility(View.GONE);
			}
		});
	}

	public void showControl()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				btnShoppingLink.setVisibility(View.VISIBLE);
				btnBookingLink.setVisibility(View.VISIBLE);
				btnHD.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Created lazily on the first autoHideControl call and then reused, so removeCallbacks always
	 * targets the same Runnable.
	 */
	private Handler handleHideControlTimer = null;
	private Runnable runHideControlTimer = null;

	public void autoHideControl()
	{
		// Cancelling first means each call restarts the countdown, e.g. calls at 0 s and 3 s hide
		// the controls at 8 s, not 5 s.
		removeCallbackAutoHideControl();
		if(handleHideControlTimer == null)
		{
			handleHideControlTimer = new Handler();
			runHideControlTimer = new Runnable()
			{
				@Override
				public void run()
				{
					hideControl();
				}
			};
		}
		handleHideControlTimer.postDelayed(runHideControlTimer, 5000);
	}

	public void removeCallbackAutoHideControl()
	{
		if(handleHideControlTimer != null && runHideControlTimer != null)
			handleHideControlTimer.removeCallbacks(runHideControlTimer);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP: //음량 Up
			// Volume up is handled on key release and volume down on key press. Each step changes
			// the music stream by one unit with no flags, so no system volume UI is shown.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN: //음량 Down
			am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
			return true;
		case KeyEvent.KEYCODE_BACK:
			if(mBackPressedOnce == false)
			{
				String strMsg = getResources().getString(R.string.onair_close);
				showToast(strMsg);
				mBackPressedOnce = true;

				// After 2000 ms, message 0 resets the flag, so the second press must come within
				// that window.
				handler.sendEmptyMessageDelayed(0, 2000);
			}
			else
			{
				// Stops the player and cancels the pending auto-hide before leaving, so
				// hideControl cannot fire on a closing activity.
				mMPPlayerFragment.destroy();
				removeCallbackAutoHideControl();
				onBackPressed();
			}
			return true;
		}

		return false;
	}

	/**
	 * Handler bound to the main looper at construction. Message 0 only clears the back-press flag.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what)
			{
			case 0:
				mBackPressedOnce = false;
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int nAction = event.getAction();
		switch(nAction)
		{
		case MotionEvent.ACTION_UP:
		{
			// Taps are ignored while an ad plays. Otherwise the controls toggle, using btnHD's
			// visibility as the marker for whether they are currently shown.
			if(!mMPPlayerFragment.isAd())
			{
				removeCallbackAutoHideControl();
				if(btnHD.getVisibility() == View.VISIBLE)
					hideControl();
				else
					showControl();
			}
			break;
		}
		default:
			break;
		}

		// Returning true consumes every touch action so that ACTION_UP reaches this handler.
		return true;
	}

	private void getChannel()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://mobile.golfcast.example//golf_live_android.asp", new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// An empty body leaves the screen as is, with no toast and no finish.
				String serverResp = new String(responseBody, 0, responseBody.length);
				if(serverResp.length() > 0)
				{
					// The parser returns null on any JSON error, which leads to the
					// toast-and-finish branch below.
					aryChannel = getChannel(serverResp);
					if(aryChannel != null && aryChannel.size() > 0)
						playChannel();
					else if(aryChannel == null)
					{
						// Posted so the toast and finish run as a separate message on this
						// thread's looper.
						new Handler().post(new Runnable()
						{
							@Override
							public void run()
							{
								showToast(getResources().getString(R.string.err_fail_onair_parse));
								finish();
							}
						});
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				Log.d("onFailure", "test");
				// Network or HTTP errors use the same message and close the screen, like a parse
				// failure.
				showToast(getResources().getString(R.string.err_fail_onair_parse));
				finish();
			}
		});
	}

	/**
	 * Builds exactly one channel from the top-level object. title, vodUrl, vodHDUrl and index are
	 * required, while adUrls and adLinks are optional arrays of objects. For example,
	 * {"title":"A","vodUrl":"u","vodHDUrl":"h","index":3} gives one channel with empty ad lists.
	 */
	private ArrayList<ChannelObject> getChannel(String strJson)
	{
		// JSON Parsing
		ArrayList<ChannelObject> items = new ArrayList<ChannelObject>();

		try
		{
			JSONObject jsonAllObject = new JSONObject(strJson);

			ArrayList<String> adUrls = new ArrayList<String>();
			ArrayList<String> adLinks = new ArrayList<String>();

			if(jsonAllObject.has("adUrls"))
			{
				JSONArray jsonAdUrls = jsonAllObject.getJSONArray("adUrls");
				for(int i = 0; i < jsonAdUrls.length(); i++)
				{
					JSONObject jsonAdUrl = jsonAdUrls.getJSONObject(i);
					adUrls.add(jsonAdUrl.getString("adUrl"));
				}
			}
			if(jsonAllObject.has("adLinks"))
			{
				JSONArray jsonAdLinks = jsonAllObject.getJSONArray("adLinks");
				for(int i = 0; i < jsonAdLinks.length(); i++)
				{
					JSONObject jsonAdLink = jsonAdLinks.getJSONObject(i);
					adLinks.add(jsonAdLink.getString("adLink"));
				}
			}
			items.add(new ChannelObject(jsonAllObject.getString("title"), jsonAllObject.getString("vodUrl"), jsonAllObject.getString("vodHDUrl"), jsonAllObject.getInt("index"), adUrls, adLinks));
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			// Any failure, including a missing required key, discards partial results and returns
			// null instead of an empty list.
			items = null;
		}

		return items;
	}

	public void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
