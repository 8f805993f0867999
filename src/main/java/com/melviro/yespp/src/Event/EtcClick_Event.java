/*
 * Routes clicks to navigation or sharing according to the mode string fixed at construction: "tab"
 * swaps the main content fragment, while "share" and "sharedeal" open a share-target list for the
 * send and share views and otherwise handle close and update buttons. The tab path uses the
 * FragmentActivity field, while sharing, closing and the store link use the Activity field set
 * only by the three-argument AppCompatActivity constructor. Fragments go through gopage to the
 * static switching methods of MainActivity.
 */
package com.melviro.yespp.src.Event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.utils.Utils;
import com.melviro.yespp.src.ETCVIEW.PP_WEB;
import com.melviro.yespp.src.PAY.PP_CAL;
import com.melviro.yespp.src.Prod.Goods_List;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class EtcClick_Event extends Fragment implements View.OnClickListener {
	
	Fragment newContent = null;
	Bundle bundle = new Bundle();
	String classnm = null;
	CustomDialog customDialog;
	Dialog dialog = null;
	String sharetxt = null ;
	String paysend_val = "N";
    ListView align_list;
    FragmentActivity activity;
    Activity act;
    
	public EtcClick_Event(FragmentActivity activity, String classnms) {
		this.activity = activity;
		this.classnm = classnms;
	}
	
    @SuppressLint("ValidFragment")
	public EtcClick_Event(FragmentActivity activity,String share, String classnms) {
	      this.activity = activity;
	      this.classnm = classnms;
	  }
    
	public EtcClick_Event(AppCompatActivity activity, String classnms,String sharetxt ) {
	      this.act = activity;
	      this.classnm = classnms;
	      this.sharetxt= sharetxt;
	}

	@Override
	public void onClick(View v) {
		
        // Switching on a String throws NullPointerException when classnm is null, and an unknown
        // mode ignores the click.
        switch (classnm) {
        case "tab":
    	  	tabevent(v.getId());
           break;
        case "share":
      	 	// customDialog must be built before shareevent runs, because shareevent builds its
      	 	// list dialog from it.
      	 	if(v.getId() == R.id.sendorder || v.getId() == R.id.nav_share) {
      	 		customDialog = new CustomDialog(act);
      	 		dialog = customDialog.onCreateDialog2(act);
      	 		shareevent(sharetxt);
      	 	} else {
      	 		etcclick(v.getId());
      	 	}
     		break;
        case "sharedeal":
	       	 if(v.getId() == R.id.sendorder || v.getId() == R.id.nav_share) {
	      		 customDialog = new CustomDialog(act);
	   	     	 dialog = customDialog.onCreateDialog2(act);
	   	    	 shareevent(sharetxt);
	       	 } else {
	       		etcclick(v.getId());
	       	 }
        	break;
        default:
       	 break;
	    }
		
	}
	
	/**
	 * Only the three ids below act; any other id is ignored.
	 */
	private void etcclick(int viewid) {
	  	
		switch (viewid) {
		case R.id.back_act:
			act.finish();
			break;
		case R.id.yesclose:
			act.finish();
			break;
		case R.id.updateGo :
		      final Intent intent = new Intent(Intent.ACTION_VIEW);
		      // The market scheme opens the store listing for this app's own package name.
		      intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
		      act.startActivity(intent);
		      break;  
		}
	}
	
	/**
	 * Shows a three-row list; the clicked row position picks the target: 0 and 1 restrict a text
	 * SEND intent to one app package, and 2 opens the messaging app instead.
	 */
	private void shareevent(final String message) {
	  	Dialog dialog1 = customDialog.ListAlignDialog(act);
		TextView dialogTitle = (TextView)dialog1.findViewById(R.id.tvmessagedialogtitle);
		dialogTitle.setText("다른 어플로 공유");
		final ArrayList<String> arGeneral = new ArrayList<String>();
	 	arGeneral.add("카카오톡");
		arGeneral.add("LINE");
		arGeneral.add("메시지");
		// Final alias so the anonymous listener can dismiss the dialog after launching.
		final Dialog dialog2 = dialog1;
		ArrayAdapter<String> Adapter = new ArrayAdapter<String>(act,
						android.R.layout.simple_list_item_1, arGeneral);
		align_list = (ListView) dialog1.findViewById(R.id.align_list);
		align_list.setAdapter(Adapter);
		align_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
 				@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
					Intent msg = new Intent(Intent.ACTION_SEND);
           		// Position 2 replaces the SEND intent with a VIEW intent of the mms-sms type,
           		// prefilling sms_body with the message and leaving the recipient empty.
           		if(position == 2) {
           			msg = new Intent(Intent.ACTION_VIEW);
           			msg.putExtra("sms_body", message);
                	msg.putExtra("address", "");
                	msg.setType("vnd.android-dir/mms-sms");
           		} else {
           			
           			if(position == 0) {
           				msg.setPackage("com.kakao.talk"); //카카오톡
           			} else if(position == 1) {
           				msg.setPackage("jp.naver.line.android"); //라인메신저
           			}
           			msg.addCategory(Intent.CATEGORY_DEFAULT); 
                    msg.putExtra(Intent.EXTRA_TEXT,  message);         
                    msg.setType("text/plain"); //메시지 형태 설정      
           		}
                	// The chosen intent is wrapped in a chooser, and the list dialog closes right
                	// after launch.
                	Intent chooser = Intent.createChooser(msg,"다른 어플로  공유");
                 act.startActivity(chooser);   
                 dialog2.dismiss();
            	
              }
          });
		dialog1.show();
	 }

	/**
	 * Both stored values are blanked before the switch, so this happens even for an unrecognised
	 * id.
	 */
	private void tabevent(int v) {
		Utils.setAppPreferences(activity,"YESPP_Data", "strBase64", "");
		Utils.setAppPreferences(activity,"YESPP_Data", "reqKeyVal", "");
		SharedPreferences pref = null; 
		switch (v) {
		case R.id.tab1:
			pref = activity.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);
			newContent = new PP_WEB();
			// loginId defaults to "", which gives "pp_deal_list_view?ds=1&US_ID=" when no login is
			// stored.
			bundle.putString("page", "pp_deal_list_view?ds=1&US_ID="+pref.getString("loginId",""));
			// bundle is a shared field, so a "page" set by tab1 or tab4 stays in it when a later
			// tab2 or tab3 click passes it on.
			gopage(newContent, bundle, "0");
			break;
		case R.id.tab2:
			newContent = new Goods_List();
			gopage(newContent, bundle, "0");
			break;
		case R.id.tab3:
			newContent = new PP_CAL();
			gopage(newContent, bundle, "0");
			break;
		case R.id.tab4:
			pref = activity.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);
			newContent = new PP_WEB();
			bundle.putString("page", "pp_paylist_view?ds=2&US_ID="+pref.getString("loginId",""));
			gopage(newContent, bundle, "0");
			break;

		default:
			break;
		}
	}

	/**
	 * Null content is ignored; viewcnt "1" calls switchFragment2, and every other value, including
	 * the "0" used here, calls historyclearFragment.
	 */
	public void gopage(Fragment newcontent, Bundle bundle, String viewcnt) {
		if (newcontent != null) {
			newcontent.setArguments(bundle);
			if (viewcnt.equals("1")) {
				MainActivity.switchFragment2(newcontent);
			} else {
				MainActivity.historyclearFragment(newcontent);
			}
		}
	}
	
}
