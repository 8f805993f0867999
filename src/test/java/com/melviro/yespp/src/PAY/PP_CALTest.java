/*
 * Exercises the home screen's settlements tab against StubServer. Setup stores seller01's login in
 * the shared preferences the app reads, builds MainActivity, waits for the tab bar, clicks tab3
 * and waits until the settlement list has rows. Date fields start a picker activity. The tests
 * either run Pay_CAL for real or hand back a chosen "result" date, then wait for the list to
 * re-query and compare the settlement codes in display order. One test also checks that a row
 * opens a detail web page tied to the logged-in seller.
 */
package com.melviro.yespp.src.PAY;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.yespp.List.model.CalCulInfo;
import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.melviro.yespp.callendar.CalendarView;
import com.melviro.yespp.callendar.MonthItem;
import com.melviro.yespp.src.ETCVIEW.PP_Shareweb2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PP_CALTest {

    private MainActivity main;

    /** The logged-in seller01 (a seller in service, so the home page has tabs) presses the settlements tab (tab3) on the home page. */
    @Before
    public void openSettlementsTab() {
        StubServer.start();
        // commit() writes synchronously, so the login is already stored when MainActivity is built
        // on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).edit()
                .putString("loginId", "seller01").putString("servicenum", "Y").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar only appears once the home page has loaded. Clicking before then would hit a
        // null view.
        TestUtil.waitUntil(() -> main.findViewById(R.id.tab3) != null);
        main.findViewById(R.id.tab3).performClick();
        // The list is looked up again on every poll, because the view only exists once the tab's
        // content is in place.
        TestUtil.waitUntil(() -> list() != null && list().getCount() > 0);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.calcul_list);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Collects each item's CALC_CD in adapter position order, so comparisons check order as well
     * as membership.
     */
    private List<String> codes() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            out.add(((CalCulInfo) list().getItemAtPosition(i)).getCALC_CD());
        }
        return out;
    }

    /** Taps a date field, returns date from the picker it starts and waits for the list to show expected. */
    private void pick(int field, String date, List<String> expected) {
        main.findViewById(field).performClick();
        Intent asked = TestUtil.nextStarted(main);
        // Delivers the picker's answer the way the system returns an activity result, without
        // running the picker.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", date));
        // Waits for the exact list, because the old rows stay in place until the new query's
        // answer arrives.
        TestUtil.waitUntil(() -> codes().equals(expected));
        // The field shows the returned date exactly as given.
        assertEquals(date, text(field));
    }

    /** Taps day of the month shown in the picker. */
    static void tapDay(Pay_CAL cal, int day) {
        // Scans the grid cells for the first one whose day equals day. Blank cells before the 1st
        // carry day 0, so day must be at least 1. The method throws if the shown month has no such
        // day, for example 31 in a 30-day month.
        CalendarView grid = (CalendarView) cal.findViewById(R.id.monthView);
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (((MonthItem) grid.getAdapter().getItem(p)).getDay() == day) {
                // The view is null and the position doubles as the row id, which is enough to fire
                // the grid's item-click listener.
                grid.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void todaysSettlementsThenAPickedFromDateThenADetailPage() {
        String today = LocalDate.now().toString();
        assertEquals(today, text(R.id.etxt_fromdate));
        assertEquals(today, text(R.id.etxt_todate));
        // seller02 also has a settlement today: only the logged-in seller's shows
        assertEquals(List.of("C2401"), codes());

        main.findViewById(R.id.etxt_fromdate).performClick();
        Intent asked = TestUtil.nextStarted(main);
        assertEquals(Pay_CAL.class.getName(), asked.getComponent().getClassName());
        Pay_CAL cal = Robolectric.buildActivity(Pay_CAL.class, asked).setup().get();
        // Going back one month and tapping day 1 must yield the first day of last month as
        // yyyy-MM-dd.
        cal.findViewById(R.id.monthPrevious).performClick();
        tapDay(cal, 1);
        String first = LocalDate.now().minusMonths(1).withDayOfMonth(1).toString();
        assertEquals(first, shadowOf(cal).getResultIntent().getStringExtra("result"));
        // Tapping a day finishes the picker at once; no confirm step follows.
        assertEquals(true, cal.isFinishing());

        // Forwards the picker's real result code and intent to the home screen, as the system
        // would.
        shadowOf(main).receiveResult(asked, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
        TestUtil.waitUntil(() -> codes().contains("C2405"));
        assertEquals(first, text(R.id.etxt_fromdate));
        // oldest first, ending with today's
        List<String> shown = codes();
        // Only the last five rows are pinned, because other settlements in the wider range may
        // come before them.
        assertEquals(List.of("C2405", "C2404", "C2403", "C2402", "C2401"), shown.subList(shown.size() - 5, shown.size()));

        // Measuring and laying out give the ListView child views. Without this, getChildAt(0)
        // would return null.
        list().measure(0, 0);
        list().layout(0, 0, 480, 800);
        list().getChildAt(0).performClick();
        Intent detail = TestUtil.nextStarted(main);
        assertEquals(PP_Shareweb2.class.getName(), detail.getComponent().getClassName());
        // The detail page path carries the first shown row's code and the logged-in seller's id.
        assertEquals("new/cal_detail_list?calc_cd=" + shown.get(0) + "&US_ID=seller01", detail.getStringExtra("page"));
    }

    @Test
    public void rangeIncludesBothEndDatesAndACancelledPickKeepsIt() {
        // The to-date is still today here. With from set to the 15th, C2301 is listed; with from
        // set to the 16th it drops out, so the from bound includes its own day.
        pick(R.id.etxt_fromdate, "2024-01-15", List.of("C2301", "C2302", "C2406", "C2405", "C2404", "C2403", "C2402", "C2401"));
        pick(R.id.etxt_todate, "2024-02-20", List.of("C2301", "C2302"));
        pick(R.id.etxt_fromdate, "2024-01-16", List.of("C2302"));

        main.findViewById(R.id.etxt_todate).performClick();
        // A cancelled pick returns RESULT_CANCELED with null data, which must leave both the field
        // and the list unchanged.
        shadowOf(main).receiveResult(TestUtil.nextStarted(main), Activity.RESULT_CANCELED, null);
        // An always-true condition is used only to let queued work run once before checking.
        TestUtil.waitUntil(() -> true);
        assertEquals("2024-02-20", text(R.id.etxt_todate));
        assertEquals(List.of("C2302"), codes());
    }
}
