package com.melviro.yespp.common.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 스토어 페이지에서 앱의 현재 버전을 읽는다. 작업 스레드에서 호출하며, 실패하면 null.
 */
public class MarketVersionChecker {

	private static final Pattern VERSION = Pattern.compile(
			"itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s][^<]*?)\\s*<");

	public static String getMarketVersion(String packageName) {
		try {
			URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				page.append(line).append('\n');
			}
			reader.close();
			Matcher m = VERSION.matcher(page);
			return m.find() ? m.group(1) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** 점으로 나눈 자리를 숫자로 비교한다 (1.10 이 1.9 보다 새 버전): 처음 다른 자리가 정한다 */
	public static boolean isNewer(String storeVersion, String deviceVersion) {
		int newer = 0;
		String[] store = ("" + storeVersion).split("\\."), device = ("" + deviceVersion).split("\\.");
		for (int i = 0; newer == 0 && i < Math.max(store.length, device.length); i++) {
			String s = i < store.length ? store[i] : "0", d = i < device.length ? device[i] : "0";
			newer = s.length() != d.length() ? s.length() - d.length() : s.compareTo(d);
		}
		return newer > 0;
	}
}
