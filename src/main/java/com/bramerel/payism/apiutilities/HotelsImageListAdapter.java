/*
 * Binds a list of image paths to RecyclerView cards, one card per path. Each card shows a progress
 * bar until Glide either loads the image or fails, and both outcomes hide the bar. The adapter
 * keeps the list it is given, so its size sets the item count.
 */
package com.bramerel.payism.apiutilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class HotelsImageListAdapter extends RecyclerView.Adapter<HotelsImageListAdapter.MyViewHolder> {

    private List<String> images;
    private Context mContext;

    /**
     * The list is stored by reference, not copied, so later changes to it show only after the
     * adapter is notified.
     */
    public HotelsImageListAdapter(Context context, List<String> imageList) {
        this.images = imageList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hotelimage_slide, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder hotelVH, final int position) {


        final String imagepath = images.get(position);

        // The card carries its image path as a tag, so the path can be read back from the view.
        hotelVH.mHotelCardView.setTag(imagepath);



        // A new AppManager is created on every bind, and its loadImage supplies the Glide request
        // used here.
        AppManager appManager = new AppManager(mContext);
        appManager.loadImage(imagepath)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false leaves Glide's own error handling in place, while the
                    // progress bar is still hidden.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // the load failed, so hide the progress
                        hotelVH.mProgress.setVisibility(View.GONE);
                        // Returning false leaves Glide's own failure
                        // handling in place.
                        return false;

                    }


                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable into mPosterImg
                        // itself.
                        hotelVH.mProgress.setVisibility(View.GONE);
                        return false;
                    }
                })

                .into(hotelVH.mPosterImg);


    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPosterImg;
        private ProgressBar mProgress;
        private CardView mHotelCardView;

        /**
         * The three child views are looked up once per inflated row and reused on every rebind.
         */
        MyViewHolder(View view) {
            super(view);
            mPosterImg = itemView.findViewById(R.id.hotel_Listimage);
            mProgress = itemView.findViewById(R.id.movie_progress);
            mHotelCardView = itemView.findViewById(R.id.hotel_card_view);
        }
    }
}
