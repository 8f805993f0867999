/*
 * Drives the amount calculator screen with Robolectric. Each arithmetic case starts it with a
 * "prod_amt" extra, presses keypad buttons by id and then the OK key, and reads the "payamt" extra
 * the activity sets as its result. Another case checks that clicking the pay step's amount field
 * starts the calculator with that field's digits, commas removed. The last checks that a total
 * under 1000 is refused with a dialog.
 */
package com.melviro.yespp.src.PAY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.melviro.yespp.R;
import com.melviro.yespp.src.Event.PayStep1_Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculActTest {

    /**
     * Builds a fresh activity on every call, so no keypad state carries over between assertions.
     * The ids are clicked in the given order, and OK is always clicked last.
     */
    private static CalculAct press(String amt, int... ids) {
        CalculAct c = Robolectric.buildActivity(CalculAct.class, new Intent().putExtra("prod_amt", amt)).setup().get();
        for (int id : ids) {
            c.findViewById(id).performClick();
        }
        c.findViewById(R.id.okaction).performClick();
        return c;
    }

    private static String payamt(CalculAct c) {
        // Reads the intent the activity set for its caller. If OK never set a result, this intent
        // is null and the call throws.
        return shadowOf(c).getResultIntent().getStringExtra("payamt");
    }

    @Test
    public void arithmeticAndKeys() {
        // With no keys pressed, the starting amount comes back unchanged, so the display starts
        // out holding prod_amt.
        assertEquals("5000", payamt(press("5000")));
        // (5000 - 2000) x 3
        assertEquals("9000", payamt(press("5000", R.id.btn_ma, R.id.digit2, R.id.digit00, R.id.digit0, R.id.btn_gop, R.id.digit3, R.id.btn_nn)));
        // C, 15 x100 = 1500, + 9 DEL 250 = 1750
        assertEquals("1750", payamt(press("5000", R.id.btn_c, R.id.digit1, R.id.digit5, R.id.btn_bakgop, R.id.btn_add, R.id.digit9,
                R.id.btn_dell, R.id.digit2, R.id.digit5, R.id.digit0, R.id.btn_nn)));
    }

    @Test
    public void amountFieldOpensCalculatorWithItsAmount() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditText amt = new EditText(a);
        amt.setId(R.id.prod_amt);
        // The text has a thousands comma, and the extra checked below must arrive without it.
        amt.setText("12,000");
        a.setContentView(amt);
        new PayStep1_Event(a, "req1").onClick(amt);
        Intent calc = shadowOf(a).getNextStartedActivity();
        assertEquals(CalculAct.class.getName(), calc.getComponent().getClassName());
        assertEquals("12000", calc.getStringExtra("prod_amt"));
    }

    @Test
    public void underThousandIsRefused() {
        // Starts from "0" and keys 9, 9, 9 for 999, one short of the 1000 floor.
        CalculAct c = press("0", R.id.digit9, R.id.digit9, R.id.digit9);
        assertEquals("1000 원이상부터입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused amount leaves the calculator open instead of finishing with a result.
        assertFalse(c.isFinishing());
    }
}
