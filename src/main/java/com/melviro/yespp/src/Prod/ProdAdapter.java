/*
 * Binds a list of ProdInfor items to rows of prod_listview_layout and recycles row views through a
 * ViewHolder stored in each view's tag. For each row, getView fills in the name, the amount with
 * commas and a 원 suffix, and the id. It then asks the Universal Image Loader singleton to load the
 * item's URL into the row image, and the loader's callbacks drive the row's progress bar. When a
 * click listener was passed in, the row layout carries the item's code under the
 * msg_tag_contents_seq tag key, so one shared listener can tell which product was tapped.
 */
package com.melviro.yespp.src.Prod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.Yes;

import java.util.List;

/**
 * 프로덕 리스트 뿌려주는 어댑터.
 */
public class ProdAdapter extends ArrayAdapter<ProdInfor> {

    /**
     * Built from the constructor's context; getView gets its own inflater from the activity
     * instead.
     */
    private LayoutInflater inflater;
    private DisplayImageOptions options; //이미지 로딩 옵션 및 웹상 이미지를 콘텐츠와 연결
    /**
     * Static and reassigned on every getView call, so it holds only the URL of the row bound most
     * recently.
     */
    static String[] IMAGE_URLS = null;
    private Activity activity;
    /**
     * May be null; rows then get no click handler and no code tag.
     */
    private View.OnClickListener mOnClickListener = null;

    public ProdAdapter(Activity activity, int resource, List<ProdInfor> objects, Context context , View.OnClickListener mOnClickListener ) {
        super(activity, resource, objects);
        this.activity = activity;
        this.mOnClickListener = mOnClickListener;
        inflater = LayoutInflater.from(context);

        // The placeholder drawables cover loading, an empty URI and failure. RGB_565 takes 2 bytes
        // per pixel where ARGB_8888 takes 4, which halves decoded bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_img_loading)
                .showImageForEmptyUri(R.drawable.prodbox)
                .showImageOnFail(R.drawable.bg_img_notfound)
                .cacheInMemory(true)    //메모리에 이미지 보관
                .cacheOnDisk(true)        //디스크에 이미지 보관
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)    //이미지 데코딩할 Bitmap config
                .build();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        // A row is inflated only when the list offers no recycled view; otherwise the holder saved
        // in the tag is reused, so the findViewById lookups run once per row view.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.prod_listview_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProdInfor data = getItem(position);
        System.out.println("prod.getName()="+data.getName() +",position="+position );
        holder.ProdName.setText(data.getName());
        // getAmt() must be non-null here, since toString is called on it before
        // Yes.stringtoNumComma formats it.
        holder.ProdAmt.setText(Yes.stringtoNumComma(data.getAmt().toString())+"원");
        holder.ProdGB.setText(data.getId());
        // Final copy, so the anonymous loader listeners below can reach this row's holder.
        final ProdAdapter.ViewHolder holder1 = holder;

        // The length is at least 100 and at least position+1. For position 150 the length is 151,
        // so the index on the next line is always in range.
        IMAGE_URLS = new String[Math.max(100, position + 1)];

        IMAGE_URLS[position] = data.getUrl();

        ImageLoader.getInstance().displayImage(IMAGE_URLS[position], holder.ProdImage, options, new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The bar is reset and shown before any bytes arrive, so a recycled row does not
                // show the previous image's progress.
                holder1.progressBar.setProgress(0);
                holder1.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder1.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                holder1.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener()
        {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total)
            {
                // Converts bytes to a percentage. For example, current 512 of total 2048 gives
                // round(25.0) = 25.
                holder1.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });

        if(mOnClickListener != null) {
            System.out.println(" prod.getCode()="+data.getCode());
            // The code is stored under a resource-id key, so it cannot clash with the ViewHolder
            // kept in the plain tag.
            holder.prod_list_layout.setTag(R.string.msg_tag_contents_seq ,data.getCode());
            holder.prod_list_layout.setOnClickListener(mOnClickListener);
        }

        return convertView;
    }


    /**
     * Caches the child views of one row layout so that rebinding a recycled row needs no further
     * lookups.
     */
    static class ViewHolder {
        private TextView ProdName;
        private TextView ProdGB;
        private ImageView ProdImage;
        private ProgressBar progressBar;
        private TextView ProdAmt;
        private LinearLayout prod_list_layout;

        public ViewHolder(View v) {

            ProdName = (TextView) v.findViewById(R.id.mText);
            ProdGB = (TextView) v.findViewById(R.id.mDate);
            ProdImage = (ImageView) v.findViewById(R.id.mImage);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);
            ProdAmt = (TextView)v.findViewById(R.id.mamt);
            prod_list_layout = (LinearLayout) v.findViewById(R.id.prod_list_layout);
        }
    }
}
