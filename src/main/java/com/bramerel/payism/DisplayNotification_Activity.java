/*
 * Displays a notification's title, message and optional image, all taken from the launching
 * intent's extras. The image is loaded with Glide, and the progress bar is hidden once loading
 * ends either way. A submit button, hidden at start, opens this app's store listing.
 */
package com.bramerel.payism;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DisplayNotification_Activity extends AppCompatActivity implements View.OnClickListener {
   Button submitButton;
   TextView lblTitle, lblMessage;
   ImageView lblImage;
   String TAG = this.getClass().getSimpleName();
   ProgressBar mProgress;

    String mTitle, mMessage, mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_notification);
        lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblMessage = (TextView) findViewById(R.id.lbl_message);
        mProgress = (ProgressBar) findViewById(R.id.movie_progress);

        lblImage = (ImageView) findViewById(R.id.lbl_image);

        submitButton=(Button)findViewById(R.id.submitButton);
        // The button is hidden at start, so payismNotify runs only if something makes it visible
        // again.
        submitButton.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMessage = extras.getString("message");
            mTitle = extras.getString("title");
            mImageUrl = extras.getString("imageUrl");
        }
        lblMessage.setText(mMessage);
        lblTitle.setText(mTitle);

        // With a null or empty imageUrl nothing is loaded and the progress bar keeps its layout
        // state.
        if (mImageUrl != null && !mImageUrl.isEmpty()) {
            loadImageUrl(mImageUrl);
        }
        submitButton.setOnClickListener(this);
    }
    private  void loadImageUrl(String url)
    {
       loadImage(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Both callbacks return false, so Glide still applies its default result to the
                // target; they only hide the progress bar on failure or success.
                mProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                mProgress.setVisibility(View.GONE);
                return false;
            }
        }).into(lblImage);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.submitButton){
            payismNotify();
        }
    }

    /**
     * Tries the market: scheme first; if no app can handle it, ActivityNotFoundException falls
     * back to the web store page for the same package.
     */
    private void payismNotify() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The store opens in its own task and document and is kept out of history, so pressing
        // Back leaves it instead of returning into it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }
    private DrawableRequestBuilder<String> loadImage(String url) {
        // Glide.with(this) ties the request to this activity's lifecycle; DiskCacheStrategy.ALL
        // caches both the downloaded and the center-cropped image, with the app icon as
        // placeholder and a cross-fade on load.
        RequestManager requestManager = Glide.with(this);
        DrawableTypeRequest<String> bm = requestManager.load(url);
        DrawableRequestBuilder<String> drawableTypeRequest = bm.diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop().placeholder(R.drawable.ic_action_payism).crossFade();
        return drawableTypeRequest;

    }
}
