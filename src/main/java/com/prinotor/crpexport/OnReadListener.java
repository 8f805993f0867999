package com.prinotor.crpexport;

/**
 * 카드 리더 이벤트를 받는 쪽
 */
public interface OnReadListener {

	/** 트랙 데이터(시작/끝 표시 사이의 문자)를 읽었을 때 */
	void onMRRead(char[] result, short len);

	void onMRStatusChanged(int oldStatus, int newStatus);

	void onMRStop();
}
