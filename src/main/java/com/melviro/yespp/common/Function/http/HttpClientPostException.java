package com.melviro.yespp.common.Function.http;

/**
 * HttpClientPost 사용 오류
 */
public class HttpClientPostException extends Exception {

	public HttpClientPostException(String message) {
		super(message);
	}
}
