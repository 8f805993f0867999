/*
 * Checks the Pay_CAL month picker. The label and grid must follow the shown month as the previous
 * and next buttons cross a year boundary. Tapping a day must set a "result" extra in yyyy-MM-dd
 * form with the month and day zero-padded.
 */
package com.melviro.yespp.src.PAY;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.callendar.MonthItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;

@RunWith(RobolectricTestRunner.class)
public class Pay_CALTest {

    /** The grid and label show month ym: blank cells for the weekdays before the 1st (weeks start on Sunday), then every day. */
    private static void assertShows(Pay_CAL cal, YearMonth ym) {
        assertEquals(ym.getYear() + "년" + ym.getMonthValue() + "월",
                ((TextView) cal.findViewById(R.id.monthText)).getText().toString());
        BaseAdapter grid = (BaseAdapter) ((GridView) cal.findViewById(R.id.monthView)).getAdapter();
        // getValue runs from Monday = 1 to Sunday = 7, and % 7 turns Sunday into 0. A month
        // starting on a Wednesday (3) therefore gets three blank cells.
        int before = ym.atDay(1).getDayOfWeek().getValue() % 7;
        // The grid holds the blanks plus the month's days, with no trailing padding; for example,
        // 3 + 31 = 34 cells.
        assertEquals(before + ym.lengthOfMonth(), grid.getCount());
        for (int p = 0; p < grid.getCount(); p++) {
            assertEquals(p < before ? 0 : p - before + 1, ((MonthItem) grid.getItem(p)).getDay());
        }
    }

    @Test
    public void previousAndNextMonthCrossTheYearAndATappedDayComesBackPadded() {
        YearMonth now = YearMonth.now();
        Pay_CAL back = Robolectric.buildActivity(Pay_CAL.class).setup().get();
        assertShows(back, now);
        // Pressing back once per elapsed month lands on the previous December. From month 3, for
        // example, the steps are 2, 1, 12.
        for (int i = 0; i < now.getMonthValue(); i++) {
            back.findViewById(R.id.monthPrevious).performClick();
        }
        assertShows(back, YearMonth.of(now.getYear() - 1, 12));
        PP_CALTest.tapDay(back, 31);
        assertEquals((now.getYear() - 1) + "-12-31", shadowOf(back).getResultIntent().getStringExtra("result"));

        Pay_CAL ahead = Robolectric.buildActivity(Pay_CAL.class).setup().get();
        // The loop runs 13 − m times from month m to reach next January; in December it runs once.
        for (int i = now.getMonthValue(); i <= 12; i++) {
            ahead.findViewById(R.id.monthNext).performClick();
        }
        assertShows(ahead, YearMonth.of(now.getYear() + 1, 1));
        ahead.findViewById(R.id.monthNext).performClick();
        assertShows(ahead, YearMonth.of(now.getYear() + 1, 2));
        // Day 9 of February must come back as "-02-09", with both fields padded.
        PP_CALTest.tapDay(ahead, 9);
        assertEquals((now.getYear() + 1) + "-02-09", shadowOf(ahead).getResultIntent().getStringExtra("result"));
    }
}
