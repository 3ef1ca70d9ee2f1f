/*
 * Shows a broadcast schedule for one day, picked from a horizontal strip of fifteen dates centred
 * on today. onCreate builds the date strip, lays a dimmed loading overlay over the whole window
 * and fetches today's schedule. Each fetch calls getSchedule, which shows the overlay and requests
 * XML for a yyyy-MM-dd date. getScheduleList parses that XML into ScheduleObject rows, and
 * ScheduleAdapter renders them. A tap on a date moves the highlight flag in aryDate to that entry
 * and fetches that day's schedule. Both adapters hold the same lists the activity mutates, so
 * notifyDataSetChanged is enough to refresh them.
 */
package com.bratevia.launcher.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.devsmart.android.ui.HorizontalListView;
import com.igaworks.IgawCommon;
import com.bratevia.launcher.R;
import com.bratevia.launcher.entity.DateObject;
import com.bratevia.launcher.entity.ScheduleObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ScheduleActivity extends AppCompatActivity {

    private HorizontalListView lvDate;
    private DateAdapter mDateAdapter;
    /**
     * Shared with mScheduleAdapter; it is cleared and refilled in place rather than replaced, so
     * the adapter keeps seeing the current rows.
     */
    private ArrayList<ScheduleObject> arySchdule = new ArrayList<>();
    /**
     * Fifteen entries, index 0 = seven days ago, index 7 = today, index 14 = seven days ahead; at
     * most one carries the isToDay flag, which marks the highlighted date.
     */
    private ArrayList<DateObject> aryDate = new ArrayList<>();
    private ListView listSchedule;
    private ScheduleAdapter mScheduleAdapter;
    private FrameLayout mLoadingLayout;
    /**
     * Index in aryDate of the currently highlighted date; starts at 7 (today).
     */
    private int lastSelectPostion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_schedule);

        TextView tvMenuTitle = findViewById(R.id.tvMenuTitle);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );

        // Full-window translucent black layer with a centred spinner; it starts visible, so the
        // screen is covered until the first fetch finishes.
        mLoadingLayout = new FrameLayout(this);
        mLoadingLayout.setLayoutParams(params);
        mLoadingLayout.setBackgroundColor(Color.BLACK);
        mLoadingLayout.setAlpha(0.7f);

        ProgressBar mProgressBar = new ProgressBar(this);

        FrameLayout.LayoutParams progressBar = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);

        mProgressBar.setIndeterminateDrawable(ContextCompat.getDrawable(this,R.drawable.custom_spinner));
        mProgressBar.setLayoutParams(progressBar);
        mLoadingLayout.addView(mProgressBar);

        // Added to the decor view rather than the content layout, so the overlay also covers the
        // title area.
        ViewGroup viewgroup = (ViewGroup) getWindow().getDecorView();
        viewgroup.addView(mLoadingLayout);


        lvDate = findViewById(R.id.lvDate);
        mDateAdapter = new DateAdapter(this, aryDate);
        lvDate.setAdapter(mDateAdapter);
        lvDate.setOnItemClickListener(onClickListItem);

        listSchedule = findViewById(R.id.listSchedule);
        mScheduleAdapter = new ScheduleAdapter(this, arySchdule);
        listSchedule.setAdapter(mScheduleAdapter);

        long nowDate = System.currentTimeMillis();

        // i runs from -7 to 7, giving 15 days. The offset is int arithmetic: 86,400,000 ms × 7 =
        // 604,800,000, which stays inside int range.
        for (int i = -7; i < 8; i++) {
            DateObject mDateObject = new DateObject();
            SimpleDateFormat leftData = new SimpleDateFormat("M/dd E", Locale.KOREA);
            SimpleDateFormat centerData = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            // Days are built by adding whole 24-hour spans to now, so each entry keeps the current
            // time of day.
            long addDate = nowDate + (24 * 60 * 60 * 1000 * i);

            mDateObject.setStrShowTime(leftData.format(new Date(addDate)));
            mDateObject.setStrDetailTime(centerData.format(new Date(addDate)));
            mDateObject.setToDay(i == 0);

            aryDate.add(mDateObject);
        }
        // Matches index 7, the entry flagged for i == 0.
        lastSelectPostion = 7;

        if (aryDate != null) {
            mDateAdapter.notifyDataSetChanged();

            // After the delay, the strip scrolls to position 5, so today's cell (index 7) shows
            // with two earlier days to its left.
            lvDate.postDelayed(new Runnable() {
                public void run() {
                    lvDate.setSelection(7 - 2);
                }
            }, 500);
        }

        SimpleDateFormat centerData = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        getSchedule(centerData.format(new Date(nowDate)));
    }

    @Override
    public void onResume(){
        super.onResume();
        // An IgawCommon session is open only while the activity is in the foreground; onPause ends
        // it before the superclass pause.
        IgawCommon.startSession(this);
    }

    @Override
    public void onPause(){
        IgawCommon.endSession();
        super.onPause();
    }

    /**
     * Moves the highlight from the old cell to the tapped one, then redraws only those two visible
     * cells instead of the whole strip.
     */
    AdapterView.OnItemClickListener onClickListItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, final int position, long id) {
            // Captured as a final local so the delayed runnable clears the cell that was
            // highlighted at tap time.
            final int previousPosition = lastSelectPostion;
            aryDate.get(previousPosition).setToDay(false);
            aryDate.get(position).setToDay(true);
            // Updated at once, so a second tap before the redraw below clears this day, not an older one.
            lastSelectPostion = position;

            getSchedule(aryDate.get(position).getStrDetailTime());
            lvDate.postDelayed(new Runnable() {
                public void run() {
                    // getChildAt takes an index among on-screen children, hence the subtraction of
                    // the first visible position. It yields null when the cell is scrolled off,
                    // and then getView rebuilds it later from the updated flag.
                    View v = lvDate.getChildAt(previousPosition - lvDate.getFirstVisiblePosition());
                    if (v != null) {
                        // getView is passed the existing child, so it restyles that view in place;
                        // its return value is not needed.
                        mDateAdapter.getView(previousPosition, v, lvDate);
                    }

                    v = lvDate.getChildAt(position - lvDate.getFirstVisiblePosition());
                    if (v != null) {
                        mDateAdapter.getView(position, v, lvDate);
                    }
                }
            }, 100);
        }
    };


    public void showLoadingbar(){
        // The Handler binds to the calling thread's Looper, so the visibility change runs as a
        // later message on that thread, not immediately.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoadingbar(){
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * nowDate must be in yyyy-MM-dd form; it is appended unencoded as the q2 query parameter.
     */
    private void getSchedule(String nowDate) {

        showLoadingbar();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://mobile.broadcaster.example/provider/golftimer.xml.asp?q2=" + nowDate, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody, 0, responseBody.length);

                // An empty body leaves the previously shown rows untouched; only a non-empty
                // response replaces the list.
                if (responseString.length() > 0) {
                    arySchdule.clear();
                    arySchdule.addAll(getScheduleList(responseString));
                    mScheduleAdapter.notifyDataSetChanged();
                }

                // Runs on both the empty and non-empty path, so the overlay never stays up after a
                // success.
                hideLoadingbar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("onFailure","test");
                hideLoadingbar();
            }
        });
    }

    /**
     * Walks the pull-parser events with a single ScheduleObject under construction. A start tag
     * named item opens it, the matching end tag appends it, and text between them is routed by the
     * most recent tag name to title, time or onair. Text outside any item is ignored because item
     * is still null. On a parse or read error the rows collected so far are returned, so a
     * truncated document yields a partial list.
     */
    public static ArrayList<ScheduleObject> getScheduleList(String xml) {

        ArrayList<ScheduleObject> items = new ArrayList<>();
        String TAG_ITEM = "item";
        ScheduleObject item = null;

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(xml));

            int eventType = parser.getEventType();
            // Holds the name of the last start or end tag seen, so text events know which field
            // they belong to.
            String tag = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    Log.d("START_TAG : ", tag);
                    if (tag.equals(TAG_ITEM)) {
                        item = new ScheduleObject();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tag = parser.getName();
                    Log.d("END_TAG : ", tag);
                    if (tag.equals(TAG_ITEM)) {
                        items.add(item);
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = parser.getText();
                    Log.d("TEXT : ", text);

                    // Skips whitespace-only text such as the indentation between elements.
                    if (text.trim().length() != 0) {
                        if (item != null) {
                            // Strips bold markup, turns newlines into spaces and collapses runs of
                            // exactly six spaces into one.
                            String value = text.replace("<b>", "").replace("</b>", "").replace("\n", " ").replace("      ", " ");

                            if (tag.equals("title")) {
                                item.setStrTitle(value);
                            } else if (tag.equals("time")) {
                                item.setStrTime(value);
                            } else if (tag.equals("onair")) {
                                // Only the exact string "1" counts as on air; any other value,
                                // including "true", is false.
                                item.setOnair(value.equals("1"));
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Renders each schedule row as a time and title, with on-air rows drawn on a blue background
     * with white text and selected icons.
     */
    private class ScheduleAdapter extends BaseAdapter {
        private Context mContext;
        private final int childLayoutResourceId;
        private ArrayList<ScheduleObject> items;
        private SimpleDateFormat sdfDataSchedule;
        private SimpleDateFormat timeSchedule;

        public ScheduleAdapter(Context mContext, ArrayList<ScheduleObject> items) {
            this.childLayoutResourceId = R.layout.cell_schdule;
            // Parses the feed's time strings, which use the locale's AM/PM marker and a 12-hour
            // hour. timeSchedule re-formats them as a 24-hour HH:mm, so a PM 3:05:00 time is shown
            // as 15:05.
            this.sdfDataSchedule = new SimpleDateFormat("yyyy-MM-dd a h:mm:ss", Locale.KOREA);
            this.timeSchedule = new SimpleDateFormat("HH:mm", Locale.KOREA);

            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHandler holder;

            // Inflates and caches child views only for a fresh row; recycled rows reuse the holder
            // stored in the tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(childLayoutResourceId, parent, false);
                holder = new ViewHandler();

                holder.linearBack = view.findViewById(R.id.linearBack);
                holder.tvTime = view.findViewById(R.id.tvTime);
                holder.ivOnAir = view.findViewById(R.id.ivOnair);
                holder.tvTitle = view.findViewById(R.id.tvTitle);
                holder.ivHd = view.findViewById(R.id.ivHd);

                view.setTag(holder);
            } else {
                holder = (ViewHandler) view.getTag();
            }

            ScheduleObject object = items.get(position);
            Date detailTime = getStringToDate(object.getStrTime());

            // An unparseable or missing time leaves the time cell blank instead of failing the
            // row.
            holder.tvTime.setText(detailTime != null ? timeSchedule.format(detailTime) : "");
            holder.tvTitle.setText(object.getStrTitle());

            // Both branches set every styled property, so a recycled view never keeps colours or
            // selection state from the row it showed before.
            if (object.isOnair()) {
                holder.linearBack.setBackgroundColor(Color.parseColor("#0973D9"));
                holder.tvTime.setTextColor(Color.WHITE);
                holder.ivOnAir.setSelected(true);
                holder.tvTitle.setTextColor(Color.WHITE);
                holder.ivHd.setSelected(true);
            } else {
                holder.linearBack.setBackgroundColor(Color.parseColor("#00000000"));
                holder.tvTime.setTextColor(Color.parseColor("#3D3D3D"));
                holder.ivOnAir.setSelected(false);
                holder.tvTitle.setTextColor(Color.parseColor("#3D3D3D"));
                holder.ivHd.setSelected(false);
            }

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Returns null when the string is missing or doesn't match sdfDataSchedule.
         */
        private Date getStringToDate(String dateString) {
            try {
                Date date = sdfDataSchedule.parse(dateString);
                System.out.println(date);
                return date;
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }

            return null;
        }

        private class ViewHandler {
            LinearLayout linearBack;
            TextView tvTime;
            ImageView ivOnAir;
            TextView tvTitle;
            ImageView ivHd;
        }
    }

    /**
     * Renders each date cell; the flagged entry gets white text and a pink underline, every other
     * entry grey text and a transparent underline.
     */
    public class DateAdapter extends BaseAdapter {
        private Context mContext;
        private final int childLayoutResourceId;
        private ArrayList<DateObject> items;

        public DateAdapter(Context mContext,  ArrayList<DateObject> items) {
            this.childLayoutResourceId = R.layout.cell_date;
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHandler holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cell_date, parent, false);
                holder = new ViewHandler();

                holder.tvDate = view.findViewById(R.id.tvDate);
                holder.linearLine = view.findViewById(R.id.linearLine);

                view.setTag(holder);
            } else {
                holder = (ViewHandler) view.getTag();
            }

            DateObject object = items.get(position);
            holder.tvDate.setText(object.getStrShowTime());

            // isToDay marks the highlighted cell; after a tap it is true for the tapped date, not
            // necessarily today.
            if(object.isToDay()) {
                holder.tvDate.setTextColor(Color.parseColor("#FFFFFF"));
                holder.linearLine.setBackgroundColor(Color.parseColor("#e61473"));
            } else {
                holder.tvDate.setTextColor(Color.parseColor("#70798F"));
                holder.linearLine.setBackgroundColor(Color.parseColor("#00000000"));
            }

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHandler {
            TextView tvDate;
            LinearLayout linearLine;
        }
    }
}
