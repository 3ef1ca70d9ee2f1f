/*
 * Checks the schedule screen. It shows a strip of 15 days with today selected and a programme list
 * for the chosen day, fetched from the XML address with the date appended. It also checks
 * getScheduleList on its own. day gives today plus an offset as yyyy-MM-dd, used both in the
 * served addresses and in the time texts. item builds one <item> element.
 */
package com.bratevia.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;
import com.bratevia.launcher.entity.ScheduleObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScheduleActivityTest extends AppTest {
    /**
     * Each day's address is this prefix followed by its yyyy-MM-dd date after q2=.
     */
    private static final String XML = "mobile.broadcaster.example/provider/golftimer.xml.asp@q2=";

    private static String day(int offset) {
        // The offset is multiplied by a long count of milliseconds per day, so day(1) is the same
        // moment tomorrow.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static String item(String title, String time, String onair) {
        return "<item><title>" + title + "</title>\n  <time>" + time + "</time><onair>" + onair + "</onair></item>";
    }

    private static int lineColor(View cell) {
        return ((ColorDrawable) cell.findViewById(R.id.linearLine).getBackground()).getColor();
    }

    @Test
    public void fifteenDaysWithTodaySelectedAndTodaysProgrammes() throws Exception {
        // The title carries escaped <b> markup that the list shows stripped, as "LPGA 생중계". A
        // 12-hour time with its afternoon marker shows as 15:05, and the morning one as 09:00, in
        // served order.
        serve(XML + day(0), "<items>" + item("&lt;b&gt;LPGA&lt;/b&gt; 생중계", day(0) + " 오후 3:05:00", "1")
                + item("골프 레슨", day(0) + " 오전 9:00:00", "0") + "</items>");
        serve(XML + day(1), "<items>" + item("내일의 골프", day(1) + " 오전 7:30:00", "0")
                + "<item><title>시간 미정</title><onair>0</onair></item></items>");
        ScheduleActivity schedule = host.start(new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class));
        ListView list = schedule.findViewById(R.id.listSchedule);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 2, 10000));
        host.run(600);

        AdapterView<?> days = schedule.findViewById(R.id.lvDate);
        // The 15 days start at position 5 on screen, so today, at adapter position 7, is child
        // 7-5=2, underlined in #e61473.
        assertEquals(15, days.getAdapter().getCount());
        assertEquals(5, days.getFirstVisiblePosition());
        View today = days.getChildAt(7 - 5);
        assertEquals(Color.parseColor("#e61473"), lineColor(today));

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("15:05", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("LPGA 생중계", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(first.findViewById(R.id.ivOnair).isSelected());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("09:00", ((TextView) second.findViewById(R.id.tvTime)).getText().toString());
        assertFalse(second.findViewById(R.id.ivOnair).isSelected());

        // Choosing tomorrow (position 8, child 3) loads its list and moves the colour there,
        // leaving today's line transparent.
        days.performItemClick(days.getChildAt(8 - 5), 8, 0);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 2, 10000));
        host.run(200);
        assertEquals(Color.parseColor("#e61473"), lineColor(days.getChildAt(8 - 5)));
        assertEquals(Color.parseColor("#00000000"), lineColor(days.getChildAt(7 - 5)));
        assertEquals("내일의 골프", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void scheduleXmlKeepsTheItemsReadBeforeAnError() {
        // Parsing stops at the broken tail but keeps the two items already read. onair "1" reads
        // as true, while "true" reads as false.
        ArrayList<ScheduleObject> items = ScheduleActivity.getScheduleList("<items>" + item("첫 방송", "t1", "1")
                + item("둘째 방송", "t2", "true") + "<item><title>깨진");
        assertEquals(2, items.size());
        assertEquals("첫 방송", items.get(0).getStrTitle());
        assertTrue(items.get(0).isOnair());
        assertFalse(items.get(1).isOnair());
        assertEquals("t2", items.get(1).getStrTime());
    }
}
