/*
 * Binds CalCulInfo records to rows of R.layout.calcal_listlayout, showing a date and three
 * amounts, each formatted by Yes.toNumFormat with the won unit appended. Two constructors accept
 * either a FragmentActivity or a ProdHamList and store it in a separate field, recording which one
 * in num. getView reads num to pick the host it asks for a LayoutInflater. Rows are recycled
 * through a ViewHolder kept in the view's tag. A supplied click listener is attached to each row's
 * layout, with the row's CALC_CD in a keyed tag.
 */
package com.melviro.yespp.List.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melviro.yespp.List.model.CalCulInfo;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.Prod.ProdHamList;

import java.util.List;

public class CalCulAdapter extends ArrayAdapter<CalCulInfo> {


    static String[] IMAGE_URLS = null;
    private DisplayImageOptions options;
    private FragmentActivity fact;
    private LayoutInflater inflater;

    private View.OnClickListener mOnClickListener = null;
    // 1: created with a ProdHamList, 2: created with a FragmentActivity
    int num = 0;
    /**
     * Builds the image display options: placeholders while loading, for an empty URI and on
     * failure; caching in memory and on disk; EXIF orientation honored; and RGB_565 decoding.
     * RGB_565 takes 2 bytes per pixel instead of 4, so a 200x200 bitmap needs 80,000 bytes rather
     * than 160,000.
     */
    public CalCulAdapter(FragmentActivity fact, int viewId, List<CalCulInfo> calcul_list, Context context, View.OnClickListener listener) {
        super(fact, viewId, calcul_list);
        this.fact = fact;
        this.mOnClickListener = listener;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_img_loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.prodbox) // resource or drawable
                .showImageOnFail(R.drawable.bg_img_notfound) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        num = 2;
    }
    private ProdHamList activity;
    /**
     * Sets up the same options as the FragmentActivity constructor, but keeps the host in activity
     * and sets num to 1.
     */
    public CalCulAdapter(ProdHamList activity, int viewId, List<CalCulInfo> calcul_list, Context context, View.OnClickListener listener) {
        super(activity, viewId, calcul_list);
        this.activity = activity;
        this.mOnClickListener = listener;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_img_loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.prodbox) // resource or drawable
                .showImageOnFail(R.drawable.bg_img_notfound) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        num = 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        System.out.println("gh?"+position);
        LayoutInflater inflater;
        // num is 1 only after the ProdHamList constructor. The FragmentActivity constructor leaves
        // activity null, so its path takes the else branch and uses fact.
        if(num == 1) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }else{
            inflater = (LayoutInflater) fact.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;
        // A null view means a new row must be inflated and given a holder in its tag. A recycled
        // row reuses the holder already attached to it.
        if (view == null) {
            view = inflater.inflate(R.layout.calcal_listlayout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CalCulInfo calcul = getItem(position);

        holder.total.setText(Yes.toNumFormat(calcul.gettotal())+"원");
        // CALC_AMT and CALC_CHARGESUM arrive as strings and are parsed with Integer.parseInt. It
        // throws NumberFormatException for null, empty or non-numeric text, and for values beyond
        // int range such as "3000000000".
        holder.CALC_AMT.setText(Yes.toNumFormat(Integer.parseInt(calcul.getCALC_AMT()))+"원");
        holder.CALC_DATE.setText(calcul.getCALC_DATE());
        holder.CALC_CHARGESUM.setText(Yes.toNumFormat(Integer.parseInt(calcul.getCALC_CHARGESUM()))+"원");

        if (mOnClickListener != null) {
            // The settlement code goes under the R.string.msg_tag_contents_seq key, so the shared
            // listener can identify the tapped row from the clicked layout.
            holder.calc_list_layout.setTag(R.string.msg_tag_contents_seq, calcul.getCALC_CD());
            holder.calc_list_layout.setOnClickListener(mOnClickListener);

        }

        return view;
    }

    static class ViewHolder {
        private TextView CALC_DATE;
        private TextView total;
        private TextView CALC_CHARGESUM;
        private TextView CALC_AMT;
        private LinearLayout calc_list_layout;

        public ViewHolder(View v) {
            CALC_DATE = (TextView) v.findViewById(R.id.mText1);
            total = (TextView) v.findViewById(R.id.mText2);
            CALC_CHARGESUM = (TextView) v.findViewById(R.id.mText3);
            CALC_AMT = (TextView) v.findViewById(R.id.mText4);

            calc_list_layout = (LinearLayout) v.findViewById(R.id.calc_list_layout);
        }
    }

}
