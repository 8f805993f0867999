package com.melviro.yespp.common.Function;

import android.os.SystemClock;
import android.view.View;

/**
 * 연속 클릭을 한 번으로 처리하는 클릭 리스너
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 600;
	private long lastClickTime;

	public abstract void onSingleClick(View v);

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		lastClickTime = now;
		onSingleClick(v);
	}
}
