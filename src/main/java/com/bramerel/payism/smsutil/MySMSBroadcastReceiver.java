/*
 * Receives the SMS Retriever broadcast from Google Play services and turns its status into calls
 * on one registered OTPReceiveListener. The caller must register this receiver for
 * SMS_RETRIEVED_ACTION and call setOTPListener; without a listener every outcome is silently
 * dropped. A success passes on the message text, a timeout has its own callback, and three error
 * codes each send a fixed error string.
 */
package com.bramerel.payism.smsutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = MySMSBroadcastReceiver.class.getSimpleName();

    /**
     * Only one listener is held: a later setOTPListener call replaces the earlier one, and passing
     * null turns delivery off.
     */
    private OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status codes other than these five cases fall through the switch with no callback.
            switch (smsRetrieverStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String otp = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // The whole message text is passed on as the OTP; no code is extracted here,
                    // so the listener has to parse it.
                    if (otpListener != null) {
                        otpListener.onOTPReceived(otp);
                    }
                    break;

                case CommonStatusCodes.TIMEOUT:
                    // Time out occurred, handle the error.
                    if (otpListener != null) {
                        otpListener.onOTPTimeOut();
                    }
                    break;

                case CommonStatusCodes.API_NOT_CONNECTED:
                    if (otpListener != null) {
                        otpListener.onOTPReceivedError("API NOT CONNECTED");
                    }
                    break;

                case CommonStatusCodes.NETWORK_ERROR:
                    if (otpListener != null) {
                        otpListener.onOTPReceivedError("NETWORK ERROR");
                    }
                    break;

                case CommonStatusCodes.ERROR:
                    if (otpListener != null) {
                        otpListener.onOTPReceivedError("SOME THING WENT WRONG");
                    }
                    break;
            }
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();

        void onOTPReceivedError(String error);
    }
}
