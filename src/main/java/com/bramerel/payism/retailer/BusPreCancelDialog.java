/*
 * Shows a bus ticket cancellation summary as a frameless dialog built from up to four string
 * arguments. onAttach stores the context. onCreate copies the arguments into fields. onCreateView
 * then turns each non-null field into a label/value row appended to the fare_details container,
 * always in the same order: fare, refund percentage, cancellation charge, return amount. The OK
 * button and the close image both only dismiss the dialog.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

/**
 * Callers pass the values as strings in the arguments bundle under the keys canRetAmtPercentage,
 * CollectAmt, cancellationCharges and returnAmount. They are shown as given, with no arithmetic on
 * them.
 */
public class BusPreCancelDialog extends DialogFragment {
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate and onCreateView, so the
     * rows built in onCreateView have a context.
     */
    Context mContext;
    Activity activity;
    String TAG = getClass().getSimpleName();
    /**
     * The empty-string defaults matter only when there is no arguments bundle. They are non-null,
     * so each row would still be built with an empty value. With a bundle, a missing key makes
     * getString return null and that row is skipped.
     */
    String canRetAmtPercentage = "", CollectAmt = "", cancellationCharges = "", returnAmount = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the standard dialog frame, so the layout and DialogTheme draw the
        // whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        Bundle args = getArguments();

        try {
            if (args != null) {
                canRetAmtPercentage = args.getString("canRetAmtPercentage");
                CollectAmt = args.getString("CollectAmt");
                cancellationCharges = args.getString("cancellationCharges");
                returnAmount = args.getString("returnAmount");
            } else {

                dismiss();
            }

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Inflated with attachToRoot false, so the returned view is the dialog content itself
            // and the fragment manager attaches it.
            View view = inflater.inflate(R.layout.bus_ticket_refund_dialog, container, false);

            LinearLayout linearLayout = view.findViewById(R.id.fare_details);
            ImageView cross_button = view.findViewById(R.id.dialog_close);
            Button button = view.findViewById(R.id.button_ok);


            // A null check per field decides whether its row appears. Rows are appended to the
            // container in the order of these blocks.
            if (CollectAmt != null) {

                LinearLayout CollectAmttableRow = new LinearLayout(mContext);
                TextView tableLabel = new TextView(mContext);
                TextView tableValue = new TextView(mContext);

                CollectAmttableRow.setOrientation(LinearLayout.HORIZONTAL);
                tableLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                tableValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                // With zero widths, the weights 0.5 and 1.0 give the label one third of the row
                // and the value two thirds. LinearLayout.LayoutParams keeps the zero width, so
                // the weight applies in this horizontal LinearLayout.
                tableLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
                tableValue.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                tableLabel.setText("Fare Amount:");
                // The R.string.rs text goes directly before the raw amount, so an amount of "250"
                // shows as that text followed by 250.
                tableValue.setText(String.format("%s%s", getString(R.string.rs), CollectAmt));
                CollectAmttableRow.addView(tableLabel);
                CollectAmttableRow.addView(tableValue);
                linearLayout.addView(CollectAmttableRow);
            }

            if (canRetAmtPercentage != null) {

                LinearLayout RetAmtPercentagetableRow = new LinearLayout(mContext);
                TextView tableLabel = new TextView(mContext);
                TextView tableValue = new TextView(mContext);

                RetAmtPercentagetableRow.setOrientation(LinearLayout.HORIZONTAL);
                tableLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                tableValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                // Same one-third/two-thirds split as the fare row.
                tableLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
                tableValue.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                tableLabel.setText("Refund (%):");
                // %% prints a literal percent sign, so "75" displays as "75%". Unlike the other
                // rows, this one has no rs prefix.
                tableValue.setText(String.format("%s%%", canRetAmtPercentage));
                RetAmtPercentagetableRow.addView(tableLabel);
                RetAmtPercentagetableRow.addView(tableValue);
                linearLayout.addView(RetAmtPercentagetableRow);
            }



            if (cancellationCharges != null) {

                LinearLayout cancellationChargestableRow = new LinearLayout(mContext);
                TextView tableLabel = new TextView(mContext);
                TextView tableValue = new TextView(mContext);

                cancellationChargestableRow.setOrientation(LinearLayout.HORIZONTAL);
                tableLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                tableValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                tableLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
                tableValue.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                tableLabel.setText("Cancellation Amount: ");
                tableValue.setText(String.format("%s%s", getString(R.string.rs), cancellationCharges));
                cancellationChargestableRow.addView(tableLabel);
                cancellationChargestableRow.addView(tableValue);
                linearLayout.addView(cancellationChargestableRow);
            }


            if (returnAmount != null) {

                LinearLayout returnAmounttableRow = new LinearLayout(mContext);
                TextView tableLabel = new TextView(mContext);
                TextView tableValue = new TextView(mContext);

                returnAmounttableRow.setOrientation(LinearLayout.HORIZONTAL);
                tableLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                tableValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                tableLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
                tableValue.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                tableLabel.setText("Return Amount: ");
                tableValue.setText(String.format("%s%s", getString(R.string.rs), returnAmount));
                returnAmounttableRow.addView(tableLabel);
                returnAmounttableRow.addView(tableValue);
                linearLayout.addView(returnAmounttableRow);
            }


            // Both controls only dismiss; nothing is returned to the caller.
            button.setOnClickListener(v -> dismiss());
            cross_button.setOnClickListener(v -> dismiss());

            return view;
        } catch (Exception e) {
            // Any failure while building the rows is logged here. The method then falls back to
            // the superclass view instead of the inflated layout.
            Log.e(getClass().getSimpleName(), " RechargeStatus Dialog Box : " + e.toString());
        }

        // Reached only after an exception, so the partly built layout is discarded.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // activity is set only when the context is an Activity; otherwise it stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
