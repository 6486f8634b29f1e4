/*
 * Shows a pushed message in a full-screen, undimmed window with a close icon and a logo. The text
 * comes from the "message" intent extra; the logo restarts the app at the splash screen.
 */
package com.bramerel.payism;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class DialogActivity extends AppCompatActivity {
    private ImageView close,logo;
    private TextView msg;
    private String message;
    private String TAG="DialogActivity ";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this call and setUpWindow
        // both run before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setUpWindow();
        setContentView(R.layout.activity_dialog);


        close = (ImageView) findViewById(R.id.noti_close);

        logo = (ImageView) findViewById(R.id.noti_logo);

        msg = (TextView) findViewById(R.id.noti_msg);
        if(getIntent().getStringExtra("message")!=null){
            message  = getIntent().getStringExtra("message");
        }else{
            // finish() only schedules closing; onCreate still goes on to setUpMessage, which then
            // sets a null message.
            finish();
        }

        setUpMessage();
    }


    public void setUpWindow() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // FLAG_DIM_BEHIND is set, but dimAmount 0 leaves the content behind undimmed, and alpha 1
        // keeps this window fully opaque.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Both branches give MATCH_PARENT on both sides, so the window fills the screen in either
        // orientation.
        if (height > width) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }


    private void setUpMessage(){
        // Close only ends this activity; the logo first opens SplashScreenActivity and then
        // finishes this one.
        close.setOnClickListener(view -> finish());
        logo.setOnClickListener(view->{
           startActivity(new Intent(DialogActivity.this, SplashScreenActivity.class));
            finish();
        });
        msg.setText(message);
    }
}
