/*
 * Runs a small integer calculator for setting a payment amount, optionally seeded from the
 * prod_amt extra, and hands the final value back to the caller with setResult. Digit presses go
 * through numberclick, operator presses through arrayadd, and the clear, delete, ×100 and equals
 * buttons go through onClick. These share one set of fields: buttonState tracks the input phase,
 * count picks the pending operation, number1_val and number2_val hold the operands, and returnamt
 * holds the running result. equal_function folds the pending operation into returnamt. The OK
 * toolbar action returns returnamt only when it is at least 1000.
 */
package com.melviro.yespp.src.PAY;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.Yes;

import java.util.ArrayList;

public class CalculAct extends AppCompatActivity implements View.OnClickListener {
    TextView tv_memo;
    ArrayList arrayList = new ArrayList();
    TextView tv_memo2 = null;
    /**
     * Pending operation code read by equal_function: 1 add, 2 subtract, 3 multiply, 0 none.
     */
    int count = 0;
    Button btn_nn = null;

    /**
     * Input phase: 1 typing the first operand, 2 operator chosen with no second digits yet, 3
     * typing the second operand, 5 a result was just computed.
     */
    int buttonState = 1;
    int number1_val = 0;
    int number2_val = 0;
    /**
     * Running result and the value the OK action returns; it follows number1_val while the first
     * operand is typed.
     */
    int returnamt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculating);

        tv_memo = (TextView) findViewById(R.id.tv_memo);
        tv_memo2 = (TextView) findViewById(R.id.tv_memo2);

        Button btn_c = (Button) findViewById(R.id.btn_c);
        Button btn_dell = (Button) findViewById(R.id.btn_dell);
        Button btn_bakgop = (Button) findViewById(R.id.btn_bakgop);
        btn_nn = (Button) findViewById(R.id.btn_nn);
        btn_c.setOnClickListener(this);
        btn_dell.setOnClickListener(this);
        btn_bakgop.setOnClickListener(this);
        btn_nn.setOnClickListener(this);

        // The amount must parse as an int. It becomes returnamt with count 1 and number2_val 0, so
        // the simulated equals below computes amount + 0 and leaves it as number1_val in state 5.
        // Because tv_memo then shows the raw digits, typing "0" after a prefill of "5000" gives
        // 50000.
        if (!getIntent().getStringExtra("prod_amt").isEmpty()) {
            arrayList.add(getIntent().getStringExtra("prod_amt"));
            count = 1;
            tv_memo2.setText( getIntent().getStringExtra("prod_amt")+"" );
            tv_memo.setText("0");
            arrayList.add("0");
            returnamt = Integer.parseInt(getIntent().getStringExtra("prod_amt"));
            // performClick runs onClick synchronously, so equal_function has finished before the
            // toolbar is set up.
            btn_nn.performClick();
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.nextappbar);
        setSupportActionBar(toolbar);
        ImageView leftmenu = (ImageView)  findViewById(R.id.back_act);
        ImageView okmenu= (ImageView)  findViewById(R.id.okaction);

        leftmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        okmenu.setOnClickListener(new View.OnClickListener() {
            String payamt = "";
            public void onClick(View view) {
                // Only returnamt is checked, so a second operand that is typed but not yet folded
                // is left out: 1000 + 500 without equals returns 1000.
                if(returnamt < 1000 ){
                    new AlertDialog.Builder(CalculAct.this)
                            .setTitle("알림")
                            .setMessage("1000 원이상부터입니다.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }else{
                    System.out.println("returnamt="+returnamt);
                    Intent returnintent = new Intent(CalculAct.this, MainActivity.class);
                    // Sent back as a plain decimal string under "payamt" with RESULT_OK.
                    returnintent.putExtra("payamt", ""+returnamt);
                    setResult(RESULT_OK, returnintent);
                    finish();
                }
            }
        });
    }


    /**
     * Rebuilds the whole number on each press: the shown text plus the button label, with commas
     * stripped, is reparsed. For example "1,23" plus "4" gives "1234". A value past
     * Integer.MAX_VALUE makes parseInt throw NumberFormatException.
     */
    public void numberclick(View v) {
        boolean numberput = true;

        if (count == 5) {
            tv_memo.setText("");
            tv_memo2.setText("");
            arrayList.clear();
            count = 0;
        }
        switch (0) {
            default:
                if (numberput == true) {
                    String number_string =  Yes.ReplaceAll( tv_memo.getText().toString() + ((Button) v).getText(), "" + ",", "" );
                    System.out.println("number_string="+number_string);
                    tv_memo.setText(""+	Yes.stringtoNumComma(number_string ) );																//화면에서 금액자리수 붙이기

                    // Phases 2 and 3 send digits to the second operand and move to 3. Phases 1 and
                    // 5 send them to the first operand and returnamt, so typing after a result
                    // extends the result's digits.
                    if (buttonState != 5 && buttonState != 1) {
                        buttonState = 3;
                        number2_val = Integer.parseInt(number_string);
                    } else {
                        number1_val = Integer.parseInt(number_string);
                        buttonState = 1;
                        returnamt = number1_val;
                    }
                }
                break;
        }
    }   //  End of public void numberclick(View v)


    /**
     * Outside phase 1, the pending operation is folded first, which allows chaining: 2 + 3 then ×
     * shows "5*" and continues from 5. Each operator sets count, moves to phase 2, clears the
     * entry line and shows the first operand with its symbol.
     */
    public void arrayadd(View v) {
        if(buttonState != 1 ){
            equal_function();
        }
        String payamt = Yes.stringtoNumComma(""+returnamt);
        switch (v.getId()) {
            case R.id.btn_gop:
                count = 3;
                buttonState = 2;
                tv_memo.setText("");
                tv_memo2.setText(Yes.toNumFormat(number1_val)+"*");
                returnamt = number1_val;
                break;
            case R.id.btn_ma:
                count = 2;
                buttonState = 2;
                tv_memo.setText("");
                tv_memo2.setText(Yes.toNumFormat(number1_val)+"-");
                returnamt = number1_val;
                break;
            case R.id.btn_add:
                count = 1;
                buttonState = 2;
                tv_memo.setText("");
                tv_memo2.setText(Yes.toNumFormat(number1_val)+"+");
                returnamt = number1_val;
                break;
        }

    }


    /**
     * Matches ASCII digits only; because * allows zero repetitions, an empty string also returns
     * true.
     */
    public boolean isNumber(String str) {
        return str.matches("^[0-9]*$");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Full reset: operands, result, pending operation, phase and both display lines.
            case R.id.btn_c:
                buttonState = 1;
                arrayList.clear();
                tv_memo.setText("");
                tv_memo2.setText("");
                count = 0;
                returnamt = 0;
                number1_val = 0;
                number2_val = 0;
                break;
            // In phase 3 this drops the second operand back to phase 2. In other phases only the
            // display is cleared and the operand values stay.
            case R.id.btn_dell:
                if (buttonState == 3) {
                    buttonState = 2;
                    number2_val = 0;
                }
                tv_memo.setText("");
                break;
            // Multiplies the current operand by 100, for example 12 becomes 1,200. In phase 1
            // returnamt follows. In phases 2 and 3 only number2_val changes. Phase 5 changes
            // nothing.
            case R.id.btn_bakgop:
                if(buttonState == 1 ){
                    number1_val =number1_val *100;
                    returnamt = number1_val;
                    tv_memo.setText("" + Yes.toNumFormat( number1_val ) );																//화면에서 금액자리수 붙이기
                }else if(buttonState == 2  | buttonState == 3 ){
                    number2_val =number2_val *100;
                    tv_memo.setText("" + Yes.toNumFormat( number2_val ) );																//화면에서 금액자리수 붙이기
                }

                System.out.println("number1_val="+number1_val);
                break;

            case R.id.btn_nn:
                equal_function();
                break;

            default:
                break;
        }
    }
    /**
     * Applies count's operation to returnamt and number2_val; int arithmetic wraps on overflow.
     * The result becomes number1_val, number2_val is cleared and the phase becomes 5. tv_memo gets
     * raw digits so that later digit presses can append to them.
     */
    private void equal_function() {
        switch (count) {
            case 0:
                break;
            case 1:
                System.out.println("returnamt="+returnamt + "+"+number2_val);
                returnamt = returnamt + number2_val;
                break;
            case 2:
                returnamt = returnamt - number2_val;
                break;
            case 3:
                returnamt = returnamt * number2_val;
                break;
        }
        tv_memo2.setText(""+ Yes.toNumFormat(returnamt)+"");
        tv_memo.setText("" + returnamt);
        number1_val = returnamt;
        number2_val = 0;
        buttonState = 5;
    }



}
