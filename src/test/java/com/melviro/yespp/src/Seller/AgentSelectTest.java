/*
 * Tests AgentSelect, the agent picker that the seller registration page opens. A tapped row hands
 * the agent's id, and a label of the name with the id, back to MainActivity's form. The list
 * arrives with one request and asks for no more when scrolled to its end. Both tests wait for the
 * same 14 rows through loaded.
 */
package com.melviro.yespp.src.Seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgentSelectTest {

    private static GridView loaded(AgentSelect agents) {
        GridView grid = agents.findViewById(R.id.prod_listview);
        TestUtil.waitUntil(() -> grid.getAdapter().getCount() == 14);
        return grid;
    }

    @Test
    public void pickedAgentFillsTheRegistrationForm() throws Exception {
        SellerFixture.signUp();
        MainActivity main = SellerFixture.main("Seller_Reg");
        main.findViewById(R.id.agnet_btn).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        // 9910 is the request code that the result must carry back to MainActivity.
        assertEquals(9910, search.requestCode);

        AgentSelect agents = Robolectric.buildActivity(AgentSelect.class, search.intent).setup().get();
        GridView grid = loaded(agents);
        // Row 2 is agent AG003, and tapping it sets the result and finishes the picker.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertTrue(agents.isFinishing());
        // Robolectric does not deliver results between activities, so the picker's code and intent
        // are passed to MainActivity by hand.
        shadowOf(main).receiveResult(search.intent, shadowOf(agents).getResultCode(), shadowOf(agents).getResultIntent());
        assertEquals("AG003", SellerFixture.text(main, R.id.agent_input));
        assertEquals("박지훈(AG003)", SellerFixture.text(main, R.id.agent_nameinput));
    }

    @Test
    public void theListLoadsRowsOneToHundredOnceAndTheEndAsksNoMore() {
        StubServer.start();
        AtomicInteger requests = new AtomicInteger();
        // Counts every AsyncTask the app starts and runs each on its own thread, so the count
        // covers the first load and any page request.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            requests.incrementAndGet();
            new Thread(r).start();
        });
        AgentSelect agents = Robolectric.buildActivity(AgentSelect.class).setup().get();
        GridView grid = loaded(agents);
        // Row 13 is the last of the 14 rows, yet the idle scroll event at the end leaves the count
        // at one request and 14 rows.
        grid.setSelection(13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, grid.getLastVisiblePosition());
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.get());
        assertEquals(14, grid.getAdapter().getCount());
    }
}
