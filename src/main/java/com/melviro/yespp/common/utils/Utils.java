package com.melviro.yespp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

	public static void setAppPreferences(Context context, String file, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
	}
}
