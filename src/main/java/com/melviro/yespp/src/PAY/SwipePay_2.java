package com.melviro.yespp.src.PAY;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.Event.PayStep2_Event;

/** 카드 읽기 결과: SwipePay_1이 넘긴 카드 번호와 유효기간 */
public class SwipePay_2 extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_result);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.swipe_cardnum)).setText(intent.getStringExtra("cardnum"));
        ((TextView) findViewById(R.id.swipe_expire)).setText(
                intent.getStringExtra("expiremon") + "/" + intent.getStringExtra("expireyear"));

        //이벤트 리스너 클래스 등록
        PayStep2_Event event = new PayStep2_Event(this, "swipe2");

        //이벤트 등록
        Yes.clickv(getWindow().getDecorView(), event, R.id.tryCard);
        Yes.clickv(getWindow().getDecorView(), event, R.id.approvecancel);
        Yes.clickv(getWindow().getDecorView(), event, R.id.payagain);
        Yes.clickv(getWindow().getDecorView(), event, R.id.payresultclose);
    }
}
