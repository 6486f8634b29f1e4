package com.bramerel.payism;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A small centred spinner shown while a server call runs. It cannot be cancelled by the user;
 * the screen that shows it dismisses it when the call ends, or, if the screen is destroyed first
 * (left or rotated), when the screen is destroyed.
 */
public class LoadingDialog extends Dialog {

    private static final String TAG = LoadingDialog.class.getSimpleName();

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Some screens build this dialog with the application context, which has no window token.
     * Showing it there fails with BadTokenException; the call then goes on without a spinner.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "show: no window to show the loading dialog in", e);
        }
    }
}
