/*
 * Binds ProdInfo records to rows of R.layout.deal_prod_list_layout, showing a product's name, id
 * and image, with a progress bar tracking the image download. There is one constructor per host
 * type (FragmentActivity or ProdHamList), and num records which was used so getView can choose the
 * host that supplies the inflater. Each getView call hands the product URL to the shared Universal
 * Image Loader instance, whose listeners show, advance and hide the row's progress bar. When a
 * click listener is supplied, two layouts and the delete image receive it, each tagged with the
 * product code.
 */
package com.melviro.yespp.List.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melviro.yespp.List.model.ProdInfo;
import com.melviro.yespp.R;
import com.melviro.yespp.src.Prod.ProdHamList;

import java.util.List;

public class DealProdAdapter extends ArrayAdapter<ProdInfo> {


    static String[] IMAGE_URLS = null;
    private DisplayImageOptions options;
    private FragmentActivity fact;
    private LayoutInflater inflater;

    private View.OnClickListener mOnClickListener = null;
    // 1: created with a ProdHamList, 2: created with a FragmentActivity
    int num = 0;
    /**
     * Image options show placeholders while loading, for an empty URI and on failure, and cache in
     * memory and on disk. They honor EXIF orientation and decode as RGB_565 at 2 bytes per pixel,
     * so a 300x300 image takes 180,000 bytes instead of 360,000.
     */
    public DealProdAdapter(FragmentActivity fact, int viewId, List<ProdInfo> products, Context context, View.OnClickListener listener) {
        super(fact, viewId, products);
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
        System.out.println("여기야?");
        num = 2;
    }
    private ProdHamList activity;
    /**
     * Mirrors the FragmentActivity constructor, but keeps the host in activity and sets num to 1.
     */
    public DealProdAdapter(ProdHamList activity, int viewId, List<ProdInfo> products, Context context, View.OnClickListener listener) {
        super(activity, viewId, products);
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
        // num decides which stored host supplies the inflater. The host field not set by the
        // chosen constructor stays null.
        if(num == 1) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }else{
            inflater = (LayoutInflater) fact.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;
        // A null view means no recycled row exists, so a new one is inflated and its holder is
        // stored in its tag. Otherwise the earlier holder is reused without repeating the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.deal_prod_list_layout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProdInfo Prod = getItem(position);

        holder.ProdName.setText(Prod.getName());
        holder.ProdGB.setText(Prod.getId());

        // The static array is sized at least 100, or position + 1 when that is larger, so index
        // position is always in range: position 5 gives 100 slots and position 150 gives 151. It
        // is reallocated on every call, and the URL stored at position is the one passed to
        // displayImage.
        IMAGE_URLS = new String[Math.max(100, position + 1)];
        IMAGE_URLS[position] = Prod.getUrl();

        // The holder is copied to a final local so the anonymous listeners below can reach its
        // progress bar after getView returns.
        final ViewHolder loadingHolder = holder;
        // displayImage loads asynchronously into ProdImage using options. The callbacks show the
        // bar at 0 when loading starts and hide it on success or failure.
        ImageLoader.getInstance().displayImage(IMAGE_URLS[position], holder.ProdImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingHolder.progressBar.setProgress(0);
                loadingHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingHolder.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Multiplying by 100.0f makes the percentage a float. For example, current 1 of
                // total 3 gives 33.33, which rounds to 33. Float arithmetic also avoids the int
                // overflow that 100 * current would hit above about 21 million bytes.
                loadingHolder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });


        // All three clickable parts get the same listener and the same product code under the same
        // key, so whichever part is tapped, the listener can read the product code from it.
        if (mOnClickListener != null) {
            holder.prod_list_layout.setTag(R.string.msg_tag_contents_seq, Prod.getCode());
            holder.delete_prod_btn.setTag(R.string.msg_tag_contents_seq, Prod.getCode());
            holder.prod_list_layout2.setTag(R.string.msg_tag_contents_seq, Prod.getCode());

            holder.prod_list_layout.setOnClickListener(mOnClickListener);
            holder.prod_list_layout2.setOnClickListener(mOnClickListener);
            holder.delete_prod_btn.setOnClickListener(mOnClickListener);

        }

        return view;
    }

    static class ViewHolder {
        private TextView ProdName;
        private TextView ProdGB;
        private ImageView ProdImage;
        private ProgressBar progressBar;
        private ImageView delete_prod_btn;
        private LinearLayout prod_list_layout;
        private LinearLayout prod_list_layout2;
        private BootstrapButton direct_deal_btn;

        public ViewHolder(View v) {
            ProdName = (TextView) v.findViewById(R.id.mText);
            ProdGB = (TextView) v.findViewById(R.id.mDate);
            ProdImage = (ImageView) v.findViewById(R.id.mImage);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);
            delete_prod_btn = (ImageView) v.findViewById(R.id.delete_prod_btn);
            prod_list_layout = (LinearLayout) v.findViewById(R.id.prod_list_layout);
            prod_list_layout2 = (LinearLayout) v.findViewById(R.id.prod_list_layout2);
        }
    }
}
