/*
 * Static helpers used across screens: they show caution and confirmation dialogs through a
 * CustomDialog, format numbers with thousands separators, replace text, read an Apache HttpClient
 * POST response into a StringBuilder, fill form fields from activity results, and wire click
 * listeners, fonts and action bars. Each helper acts only on the arguments it receives. The dialog
 * helpers configure the CustomDialog first and call show on the Dialog last, so the content is in
 * place before it appears.
 */
package com.melviro.yespp.common.Function;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melviro.yespp.common.Dialog.CustomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 공통 함수
 */
public class Yes {

	static CustomDialog customDialog;
	static DisplayImageOptions options;

	/**
	 * Shows a one-button dialog: sets a fixed title and the text, gives the yes button its normal
	 * handling, hides the no button, then shows it. It must run on the UI thread; the Activity
	 * overload below posts it there.
	 */
	public static void alertdialog(String text, CustomDialog customDialog, Dialog showdialog)
	{
		customDialog.settextNtitle("주의", text);
		customDialog.yesNormal();
		customDialog.hideNo();
		showdialog.show();
	}

	/** alertdialog for a worker thread: the dialog is shown on act's UI thread */
	public static void alertdialog(Activity act, final String text, final CustomDialog customDialog, final Dialog showdialog)
	{
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertdialog(text, customDialog, showdialog);
			}
		});
	}

	public static void alertclosedialog(String text, CustomDialog customDialog, Dialog showdialog, final AppCompatActivity act)
	{
		customDialog.settextNtitle("주의", text);
		customDialog.yesFinish(act);
		customDialog.hideNo();
		showdialog.show();
	}

	public static void okdialog(String text, CustomDialog customDialog, Dialog showdialog)
	{
		customDialog.settextNtitle("확인", text);
		customDialog.yesNormal();
		customDialog.hideNo();
		showdialog.show();
	}

	/**
	 * Groups digits by three: 1234567 becomes "1,234,567" and -1500 becomes "-1,500".
	 */
	public static String toNumFormat(int num) {
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(num);
	}

	public static String stringtoNumComma(String numstring) {
		// The input must be a plain decimal integer within int range; "12,000", "" or "3.5" throw
		// NumberFormatException.
		int num = Integer.parseInt(numstring);
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(num);
	}


	public static String ReplaceAll(String str,String replace,String replacestr)
	{
		String returnStr = "";

		// An empty str returns "" without matching; str must not be null, and replace is a regular
		// expression, so "." or "$" must be escaped.
		if (!str.isEmpty()) {
			returnStr = str.replaceAll(replace,replacestr);
		}

		return returnStr;
	}

	public static String StringReplace(String str){
		String match= "[^\uAC00-\uD7A3xfe0-9a-zA-Z\u3131-\u314E\u314F-\u3163\\s]";
		// Each character outside the listed ranges (Hangul syllables and jamo, digits, ASCII
		// letters, whitespace) is replaced by a space.
		str = str.replaceAll(match, " ");
		return str;
	}


	/**
	 * Runs the POST on the caller's client and decodes the body as EUC-KR, while getbuilderUtf8
	 * uses UTF-8; the charset must match what the server sends.
	 */
	public static StringBuilder getbuilder(HttpPost post, HttpClient client) throws IOException {
		HttpResponse response = client.execute(post);

		Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"EUC-KR"));
		StringBuilder builder = new StringBuilder();
		char[] buf = new char[1000];
		int l = 0;
		try {
			// l starts at 0, so the first pass appends nothing; each later pass appends what the
			// previous read returned, and -1 ends the loop before any append.
			while (l >= 0) {
				builder.append(buf, 0, l);
				l = in.read(buf);
			}
		} finally {
			in.close();
		}

		return builder;
	}

	public static StringBuilder getbuilderUtf8(HttpPost post, HttpClient client) throws IOException {
		HttpResponse response = client.execute(post);

		Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
		StringBuilder builder = new StringBuilder();
		char[] buf = new char[1000];
		int l = 0;
		try {
			while (l >= 0) {
				builder.append(buf, 0, l);
				l = in.read(buf);
			}
		} finally {
			in.close();
		}

		return builder;
	}

	public static List<NameValuePair> addarr(List<NameValuePair> arr,String key,String value)
	{
		arr.add(new BasicNameValuePair(key,value));
		return arr;
	}

	public static void commonActivityResult(int requestCode, int resultCode, Intent data,FragmentActivity act,EditText cname,EditText ctel,EditText agent_nameinput,EditText agentid){
		Cursor cursor;
		// Cancelled or failed results return at once without touching any field.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}

		switch (requestCode) {
			case 9910:
				// Request 9910: when an agentid extra is present, the name field shows "name(id)",
				// e.g. "Alpha" and "A7" give "Alpha(A7)", and the id field gets the bare id.
				if(!data.getStringExtra("agentid").isEmpty())
				{
					agent_nameinput.setText(data.getStringExtra("agentname")+"("+data.getStringExtra("agentid")+")");
					agentid.setText(data.getStringExtra("agentid"));
				}else{
					if(!data.getStringExtra("requestcode").isEmpty())
					{

					}
				}
				break;
			case 8852:
				if(data.getStringExtra("payamt").isEmpty())
				{
					if(!data.getStringExtra("requestcode").isEmpty())
					{

					}
				}
				break;
			case 1515 :
				// Request 1515 queries the returned URI for display name and phone number and
				// reads only the first row.
				cursor = act.getContentResolver().query(data.getData(), new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				cursor.moveToFirst();
				String name = cursor.getString(0);
				String num = cursor.getString(1);
				// Hyphens are stripped, so "010-1234-5678" is stored as "01012345678".
				num = num.replaceAll("-","");
				cursor.close();
				if (cname != null) cname.setText(name);
				if (ctel != null) ctel.setText(num);

				break;


		}
	}


	public static void clickv(View v, View.OnClickListener listener,int getid)
	{
		v.findViewById(getid).setOnClickListener(listener);
	}

	public static void clicktab(View v, View.OnClickListener listener, int getid,int getid2,int getid3,int getid4)
	{
		v.findViewById(getid).setOnClickListener(listener);
		v.findViewById(getid2).setOnClickListener(listener);
		v.findViewById(getid3).setOnClickListener(listener);
		v.findViewById(getid4).setOnClickListener(listener);
	}

	public static void txtset(View v,int getid,String text)
	{
		((TextView) v.findViewById(getid)).setText(text);
	}

	public static void setFont(FragmentActivity act, RadioButton pay_req1) {
		Typeface mTypeface = Typeface.createFromAsset(act.getAssets(),
				"NANUMGOTHICBOLD.OTF");
		pay_req1.setTypeface(mTypeface);
	}

	public static void setActionBar(Activity act, ActionBar mActionBar, int customly, int did)
	{
		LayoutInflater mInflater = LayoutInflater.from(act);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mInflater.inflate(customly, null));
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		// A drawable id of 0 keeps the current background.
		if(did!= 0)
		mActionBar.setBackgroundDrawable(act.getResources().getDrawable(did));

	}

	public static String replaceLast(String string, String toReplace, String replacement) {
		// toReplace is matched literally, not as a regex: replaceLast("a.b.c", ".", "-") finds the
		// last dot at index 3 and returns "a.b-c"; no match returns the input unchanged.
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1) {
			return string.substring(0, pos)+ replacement + string.substring(pos + toReplace.length(), string.length());
		} else {
			return string;

		}
	}

}
