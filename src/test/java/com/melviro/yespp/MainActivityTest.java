/*
 * Robolectric tests of how MainActivity picks and swaps the fragment in main_frame: the starting
 * page extra, a re-delivered intent, each tab bar, an agent chosen for sign-up and the options
 * menu. Before each test, setUp starts StubServer and stores loginId "web1", which the expected
 * list URLs carry as US_ID. start builds the activity and polls until a fragment is present. shown
 * drains the main looper before every lookup so pending fragment transactions are applied, and
 * loadedUrl reads the last URL loaded into that fragment's payhistoryweb WebView.
 */
package com.melviro.yespp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.melviro.yespp.src.ETCVIEW.AppNotice;
import com.melviro.yespp.src.ETCVIEW.MyJSInterface;
import com.melviro.yespp.src.ETCVIEW.PP_MAINWEB2;
import com.melviro.yespp.src.ETCVIEW.PP_WEB;
import com.melviro.yespp.src.PAY.PP_CAL;
import com.melviro.yespp.src.Prod.Goods_List;
import com.melviro.yespp.src.Prod.ProdList;
import com.melviro.yespp.src.Seller.AgentSelect;
import com.melviro.yespp.src.Seller.PP_Profile;
import com.melviro.yespp.src.Seller.Seller_Comp;
import com.melviro.yespp.src.Seller.Seller_Info;
import com.melviro.yespp.src.Seller.Seller_Reg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
        // commit writes synchronously, so the value is in place before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).edit()
                .putString("loginId", "web1").commit();
    }

    /** MainActivity as the login screen (page=main) or sign-up (page=Seller_Reg) starts it. */
    static ActivityController<MainActivity> start(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", page);
        // setup drives the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The first fragment may be added only after posted work runs, so the test polls instead
        // of reading once.
        TestUtil.waitUntil(() -> shown(controller.get()) != null);
        return controller;
    }

    static Fragment shown(MainActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    static String loadedUrl(Fragment fragment) {
        // Only valid for fragments whose layout holds payhistoryweb; for any other fragment the
        // lookup fails.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.payhistoryweb)).getLastLoadedUrl();
    }

    @Test
    public void loginStartShowsProfilePageWithoutTabs() {
        Fragment profile = shown(start("main").get());
        assertTrue(profile instanceof PP_Profile);
        assertEquals("https://www.payservice.example/app/new/main", loadedUrl(profile));
        WebView web = (WebView) profile.getView().findViewById(R.id.payhistoryweb);
        // The same "main" interface is called directly by eachTabShowsItsFragment to reach
        // PP_MAINWEB2.
        assertNotNull(shadowOf(web).getJavascriptInterface("main"));
        // A null tab1 shows that the profile layout carries no tab bar.
        assertEquals(null, profile.getView().findViewById(R.id.tab1));
    }

    @Test
    public void signUpStartShowsSellerRegForm() {
        Fragment reg = shown(start("Seller_Reg").get());
        assertTrue(reg instanceof Seller_Reg);
        assertNotNull(reg.getView().findViewById(R.id.btnComp));
        assertNotNull(reg.getView().findViewById(R.id.select_bank));
    }

    @Test
    public void payResultCloseAgainShowsTheNamedPage() {
        ActivityController<MainActivity> controller = start("main");
        // newIntent hands the intent to the running instance, as REORDER_TO_FRONT does on a
        // device.
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("page", "smartpay")
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        TestUtil.waitUntil(() -> loadedUrl(shown(controller.get())).endsWith("/app/new/smartpay"));
        // Zero entries means the named page replaced the fragment instead of being pushed on top.
        assertEquals(0, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void eachTabShowsItsFragment() {
        // Stored before start so it is already present when the activity first reads its
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).edit()
                .putString("servicenum", "Y").commit();
        MainActivity main = start("main").get();
        tabsOpenTheirScreens(main, shown(main).getView());
        main.findViewById(R.id.tab2).performClick();
        // After tab2, the goods fragment shows its own tab bar, so the same checks run against
        // that bar.
        tabsOpenTheirScreens(main, shown(main).getView()); // the goods tab's own bar
        ((MyJSInterface) shadowOf((WebView) main.findViewById(R.id.payhistoryweb)).getJavascriptInterface("main")).newWeb2("pp_notice");
        assertTrue(shown(main) instanceof PP_MAINWEB2);
        tabsOpenTheirScreens(main, shown(main).getView());
    }

    /**
     * Clicks the four tabs of the given bar in order; the final check of zero back-stack entries
     * shows that tab switches replace fragments and never push them.
     */
    private static void tabsOpenTheirScreens(MainActivity main, View tabs) {
        tabs.findViewById(R.id.tab1).performClick();
        Fragment deals = shown(main);
        assertTrue(deals instanceof PP_WEB);
        assertEquals("https://www.paysite.example/app_mobile/new/pp_deal_list_view?ds=1&US_ID=web1", loadedUrl(deals));

        tabs.findViewById(R.id.tab2).performClick();
        assertTrue(shown(main) instanceof Goods_List);

        tabs.findViewById(R.id.tab3).performClick();
        assertTrue(shown(main) instanceof PP_CAL);

        tabs.findViewById(R.id.tab4).performClick();
        Fragment pays = shown(main);
        assertTrue(pays instanceof PP_WEB);
        assertEquals("https://www.paysite.example/app_mobile/new/pp_paylist_view?ds=2&US_ID=web1", loadedUrl(pays));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void agentChosenForSellerRegReachesTheForm() {
        MainActivity main = start("Seller_Reg").get();
        Fragment reg = shown(main);
        reg.getView().findViewById(R.id.agnet_btn).performClick();
        // The AgentSelect launch must carry request code 9910, because the result is routed back
        // by that code.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AgentSelect.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9910, started.requestCode);

        // receiveResult delivers the result to onActivityResult, as if AgentSelect had finished.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("agentid", "A01").putExtra("agentname", "본점"));
        // The display field joins name and id: agentname "본점" with agentid "A01" gives "본점(A01)",
        // while the id field holds "A01" alone.
        assertEquals("본점(A01)", ((EditText) reg.getView().findViewById(R.id.agent_nameinput)).getText().toString());
        assertEquals("A01", ((EditText) reg.getView().findViewById(R.id.agent_input)).getText().toString());
    }

    @Test
    public void optionsMenuOpensTheOtherwiseUnreachedScreens() {
        MainActivity main = start("main").get();
        shadowOf(main).clickMenuItem(1);
        assertTrue(shown(main) instanceof Seller_Info);
        shadowOf(main).clickMenuItem(2);
        assertTrue(shown(main) instanceof Seller_Comp);
        // Menu items 1 and 2 push their fragments, so two entries remain on the back stack.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        shadowOf(main).clickMenuItem(3);
        // Items 3 and 4 start activities rather than swapping fragments.
        assertEquals(AppNotice.class.getName(), TestUtil.nextStarted(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(4);
        assertEquals(ProdList.class.getName(), TestUtil.nextStarted(main).getComponent().getClassName());
    }
}
