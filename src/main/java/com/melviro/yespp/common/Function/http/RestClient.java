package com.melviro.yespp.common.Function.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 폼 파라미터를 모아 POST로 요청하고 응답 코드와 본문을 돌려준다.
 */
public class RestClient {

	private final String url;
	private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private DefaultHttpClient httpClient;
	private int responseCode;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void execute(RequestMethod method, String charset) throws Exception {
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(params, charset));
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HttpResponse httpResponse = httpClient.execute(request);
		responseCode = httpResponse.getStatusLine().getStatusCode();
		StringBuilder builder = new StringBuilder();
		if (httpResponse.getEntity() != null) {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent(), charset));
			char[] buf = new char[1000];
			int l;
			while ((l = reader.read(buf)) >= 0) {
				builder.append(buf, 0, l);
			}
			reader.close();
		}
		response = builder.toString();
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}
}
