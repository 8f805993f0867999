/*
 * Binds ProdInfo records to rows of R.layout.prod_ham_list, where position 0 is laid out
 * differently from every later row. There is one constructor per host type, and num tells getView
 * which host supplies the inflater. getView recycles rows through a ViewHolder and loads each
 * product image through the shared Universal Image Loader, with a progress bar. It then switches
 * view visibility between the two row modes, fills in name and id, and wires a shared click
 * listener to the row's layout and buttons.
 */
package com.melviro.yespp.List.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melviro.yespp.List.model.ProdInfo;
import com.melviro.yespp.R;
import com.melviro.yespp.src.Prod.ProdHamList;

import java.util.List;

public class ProdHamAdapter extends ArrayAdapter<ProdInfo> {


    static String[] IMAGE_URLS = null;
    private DisplayImageOptions options;
    private FragmentActivity fact;
    private LayoutInflater inflater;

    private View.OnClickListener mOnClickListener = null;
    // 1: created with a ProdHamList, 2: created with a FragmentActivity
    int num = 0;
    /**
     * Display options give loading, empty-URI and failure placeholders, memory and disk caching,
     * EXIF-aware orientation and RGB_565 decoding. RGB_565 halves bitmap memory against ARGB_8888,
     * for example 80,000 instead of 160,000 bytes at 200x200.
     */
    public ProdHamAdapter(FragmentActivity fact, int viewId, List<ProdInfo> products, Context context, View.OnClickListener listener) {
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
     * Same setup as the FragmentActivity constructor, but stores the ProdHamList in activity and
     * sets num to 1.
     */
    public ProdHamAdapter(ProdHamList activity, int viewId, List<ProdInfo> products, Context context, View.OnClickListener listener) {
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
        LayoutInflater inflater;
        // num selects the host stored by the constructor that ran; the other host field is null.
        if(num == 1) {
             inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }else{
            inflater = (LayoutInflater) fact.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;
        // A null view means a new row is inflated and given a holder in its tag. A recycled row
        // reuses its stored holder and skips the findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.prod_ham_list, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProdInfo prod = getItem(position);


        // Sizing with Math.max keeps index position in range for any non-negative position:
        // position 0 gives 100 slots and position 120 gives 121. A new array is built on each
        // call, and only this slot is filled before it is handed to displayImage.
        IMAGE_URLS = new String[Math.max(100, position + 1)];
        IMAGE_URLS[position] = prod.getUrl();

        // Anonymous listeners need a final reference, so the holder is copied here for their
        // progress-bar updates.
        final ViewHolder loadingHolder = holder;
        // The image loads asynchronously into ProdImage. The listener resets the bar to 0 and
        // shows it at start, then hides it on completion or failure.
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
                // Float math keeps fractions before rounding: 1 of 3 bytes gives 33.33, which
                // rounds to 33. It also avoids the int overflow that 100 * current would reach
                // past about 21 million bytes.
                loadingHolder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });

        // the first row is the "add product" entry
        if(position==0){
            // Both branches set every toggled view explicitly because rows are recycled. A view
            // first bound at position 0 may later show position 3, and without these resets its
            // hidden buttons and visible add button would carry over.
            holder.direct_deal_btn.setVisibility(LinearLayout.GONE);
            holder.delete_prod_btn.setVisibility(LinearLayout.GONE);


            holder.goods_goaddbtn.setVisibility(LinearLayout.VISIBLE);
            holder.goods_list.setVisibility(LinearLayout.GONE);

            holder.good_binlist.setVisibility(LinearLayout.VISIBLE);

        }else{
            holder.goods_goaddbtn.setVisibility(LinearLayout.GONE);


            holder.direct_deal_btn.setVisibility(LinearLayout.VISIBLE);
            holder.delete_prod_btn.setVisibility(LinearLayout.VISIBLE);
            holder.goods_list.setVisibility(LinearLayout.VISIBLE);

            holder.good_binlist.setVisibility(LinearLayout.GONE);
        }
        holder.ProdName.setText(prod.getName());
        holder.ProdGB.setText(prod.getId());

        if (mOnClickListener != null) {
            // The deal button, layout and delete button carry the product code under the shared
            // key. goods_goaddbtn receives the same listener, but no tag is set on it here.
            holder.direct_deal_btn.setTag(R.string.msg_tag_contents_seq, prod.getCode());
            holder.prod_list_layout.setTag(R.string.msg_tag_contents_seq, prod.getCode());
            holder.delete_prod_btn.setTag(R.string.msg_tag_contents_seq, prod.getCode());

            holder.prod_list_layout.setOnClickListener(mOnClickListener);
            holder.direct_deal_btn.setOnClickListener(mOnClickListener);
            holder.delete_prod_btn.setOnClickListener(mOnClickListener);
            holder.goods_goaddbtn.setOnClickListener(mOnClickListener);

        }

        return view;
    }

    /**
     * Looks up the row's views once per inflated row. The holder then travels with the view
     * through its tag, so recycled rows skip these lookups.
     */
    static class ViewHolder {
        private TextView ProdName;
        private TextView ProdGB;
        private ImageView ProdImage;
        private ProgressBar progressBar;
        private Button delete_prod_btn;
        private Button goods_goaddbtn;
        private LinearLayout prod_list_layout;
        private LinearLayout prod_list_layout2;
        private Button direct_deal_btn;
        private LinearLayout goods_list;
        private LinearLayout good_binlist;

        public ViewHolder(View v) {
            ProdName = (TextView) v.findViewById(R.id.mText);
            ProdGB = (TextView) v.findViewById(R.id.mDate);
            ProdImage = (ImageView) v.findViewById(R.id.mImage);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);

            goods_goaddbtn = (Button) v.findViewById(R.id.goods_goaddbtn);

            direct_deal_btn =  (Button)v.findViewById(R.id.direct_deal_btn);
            delete_prod_btn =  (Button)v.findViewById(R.id.delete_prod_btn);
            prod_list_layout = (LinearLayout) v.findViewById(R.id.prod_list_layout);
            prod_list_layout2 = (LinearLayout) v.findViewById(R.id.prod_list_layout2);
            goods_list = (LinearLayout) v.findViewById(R.id.goods_list);
            good_binlist = (LinearLayout) v.findViewById(R.id.good_binlist);
        }
    }
}
