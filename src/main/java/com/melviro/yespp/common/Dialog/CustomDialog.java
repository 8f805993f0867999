/*
 * Builds dialogs from layouts and keeps the latest dialog and its views in fields that the setter
 * methods and the click handler then use. A caller builds first, then sets text with
 * settextNtitle, hides buttons with hideNo or sethideYes, wires the positive button with yesNormal
 * or yesFinish, and finally shows the returned dialog. Each build replaces the stored dialog and
 * views, so later setters and clicks act only on the most recent dialog.
 */
package com.melviro.yespp.common.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.yespp.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
	
	ImageView close_align_dialog;
	WebView webview;
	/**
	 * Most recently built dialog. onClick dismisses this one, whichever dialog the clicked view
	 * came from.
	 */
	Dialog dialog=null;
	TextView messagetxt=null,messagetitle=null;
	Button hideNo=null,hideYes=null;
	AppCompatActivity act=null;
	/**
	 * Set by yesFinish and cleared when the positive button finishes the activity, so one
	 * yesFinish call leads to at most one finish.
	 */
	boolean yesfininshfn=false;
	
	public CustomDialog(Context context) {
		super(context);
	}

	//해당 다이얼 제목 리스트뷰
	public Dialog ListAlignDialog(Context con){
		// Only the close icon is looked up and wired here. The text and button fields keep
		// whatever an earlier build left in them.
		dialog=new Dialog(con,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);
		close_align_dialog=(ImageView)dialog.findViewById(R.id.close_align_dialog);
		close_align_dialog.setOnClickListener(this);
		return dialog;
		
	}
	
	//화면안에 텍스트와 버튼이있는 커스텀 다이얼
	public Dialog onCreateDialog2(Context con){
		dialog=new Dialog(con,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.custom_dialogx);
        dialog.setCancelable(true);
        // Clears the default window background so that only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		messagetxt=(TextView)dialog.findViewById(R.id.mmessage);
		messagetitle=(TextView)dialog.findViewById(R.id.mtitle);
		hideYes=(Button)dialog.findViewById(R.id.positive_button);
		hideNo=(Button)dialog.findViewById(R.id.close_button);
        // Only the close button is wired at build time. The positive button does nothing until
        // yesNormal or yesFinish registers this handler.
        hideNo.setOnClickListener(this);
		return dialog;
		
	}
	//화면안에 텍스트와 버튼이있는 커스텀 다이얼
		public Dialog onCreateDialog3(Context con){
			dialog=new Dialog(con,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.custom_dialogx);
	        dialog.setCancelable(true);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			messagetxt=(TextView)dialog.findViewById(R.id.mmessage);
			messagetitle=(TextView)dialog.findViewById(R.id.mtitle);
			hideYes=(Button)dialog.findViewById(R.id.positive_button);
			hideNo=(Button)dialog.findViewById(R.id.close_button);
	        hideNo.setOnClickListener(this);
			return dialog;
			
		}
		
		public Dialog picturedialog(Context con){
			dialog=new Dialog(con,R.style.FullHeightDialog);
			// Uses the same view lookups as onCreateDialog2 on the web layout, and also fetches
			// the WebView.
			dialog.setContentView(R.layout.custom_dialog_web);
	        dialog.setCancelable(true);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        webview=(WebView)dialog.findViewById(R.id.agree_webview);
			messagetxt=(TextView)dialog.findViewById(R.id.mmessage);
			messagetitle=(TextView)dialog.findViewById(R.id.mtitle);
			hideYes=(Button)dialog.findViewById(R.id.positive_button);
			hideNo=(Button)dialog.findViewById(R.id.close_button);
	        hideNo.setOnClickListener(this);
			return dialog;
			
		}
		
	/**
	 * Requires an earlier build that looked up the title and message views; otherwise these fields
	 * are still null.
	 */
	public void settextNtitle(String title,String message){
		messagetitle.setText(title);
		messagetxt.setText(message);
		
	}
	public void hideNo(){
		hideNo.setVisibility(View.GONE);
	}
	
	public void sethideYes(){
		hideYes.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case  R.id.close_align_dialog:
		dialog.dismiss();
		break;
	case R.id.close_button:
		dialog.dismiss();
		break;
		
	// The dialog is dismissed first, and then the stored activity is finished only if yesFinish
	// armed the flag.
	case R.id.positive_button:
		dialog.dismiss();
		if(yesfininshfn==true){
			yesfininshfn=false;
			act.finish();
		}
	break;
	}
		
	}

	public void yesNormal() {
		hideYes.setOnClickListener(this);
	}
	/**
	 * Stores the activity and arms the flag so that pressing the positive button dismisses the
	 * dialog and then finishes this activity.
	 */
	public void yesFinish(AppCompatActivity act) {
		this.act=act;
		yesfininshfn=true;
		hideYes.setOnClickListener(this);
	}
	
	
	
}
