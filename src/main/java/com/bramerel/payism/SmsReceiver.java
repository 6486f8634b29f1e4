/*
 * Handles incoming SMS broadcasts only while AppManager.RecieveSMS is set. It decodes each PDU and
 * stops on a sender that does not contain AppManager.SMS_Origin, compared without case. It then
 * pulls a five-digit code from the body and sends it again inside the app package. The action is
 * ForgotPasswordActivity's when the body mentions "forgot password", and SignUpActivity's
 * otherwise.
 */
package com.bramerel.payism;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    private String TAG="SmsReceiver ";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle myBundle = intent.getExtras();
        // A broadcast with no extras is ignored.
        if (myBundle == null) {
            return;
        }

        try {
            if (!AppManager.RecieveSMS){
                Log.i(TAG,"User key not available");
                return;
            }
            Object[] pdus = (Object[]) myBundle.get("pdus");
            // Each PDU is decoded and handled separately.
            for(Object pdu: pdus)
            {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                String sender = message.getDisplayOriginatingAddress();

                String messageBody = message.getDisplayMessageBody();
                Log.e(TAG, "Received SMS from: " + sender);

                // Only messages from the expected sender are handled
                if (!sender.toLowerCase().contains(AppManager.SMS_Origin.toLowerCase())) {
                    // This returns rather than skipping, so the first PDU from another sender ends
                    // handling of all the ones after it.
                    return;
                }
                if (messageBody.toLowerCase().trim().contains("forgot password")){
                    String forgotOTP = fetchForgotOTP(messageBody);
                    Log.i(TAG,"OTP received");
                    Intent intent1=new Intent(ForgotPasswordActivity.BroadCastAction);
                    // Setting the package limits delivery to this app's own receivers.
                    intent1.setPackage(context.getPackageName());
                    intent1.putExtra("otp",forgotOTP);
                    context.sendBroadcast(intent1);
                }else {
                    // Both branches use the same five-digit extractor; a message with no code
                    // sends "".
                    String signUpOTP = fetchForgotOTP(messageBody);
                    Log.i(TAG,"OTP received");
                    Intent intent1=new Intent(SignUpActivity.BroadCastAction);
                    intent1.setPackage(context.getPackageName());
                    intent1.putExtra("otp",signUpOTP);
                    context.sendBroadcast(intent1);
                }
            }

        } catch (Exception e) {
            // Any error, such as a missing "pdus" extra giving a null array, is only logged.
            Log.e(TAG,"On SMS Recieve "+e.toString());
        }
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    // Returns the first standalone five-digit number in the message, or "" if none
    private String fetchForgotOTP(String Sms) {
        // Word boundaries reject longer runs. For example, "code 123456" gives no match, while
        // "code 48213." gives "48213".
        String regEx="(\\b\\d{5}\\b)";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(Sms);
        boolean b = m.find();

        String result="";

        if (b)
            result=m.group(1);

        return result;
    }
}
