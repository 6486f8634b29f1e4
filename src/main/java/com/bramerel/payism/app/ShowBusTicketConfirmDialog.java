/*
 * Reads six booking strings from the fragment arguments in onCreate, puts them into the layout's
 * text views in onCreateView, and takes the host activity as its BusConfirmListener in onAttach.
 * Android runs onAttach before onCreate and onCreateView, so the listener is set before either
 * button exists.
 */
package com.bramerel.payism.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

/**
 * Summary of a bus booking (seats, travels, date, contact details and amount) shown before the
 * ticket is booked. Confirm reports back to the host activity through BusConfirmListener; Cancel
 * only closes the dialog.
 */
public class ShowBusTicketConfirmDialog extends DialogFragment {

    /**
     * Set in onAttach from the host context; it stays unset when the host does not implement
     * BusConfirmListener, because the cast failure is caught there.
     */
    BusConfirmListener busConfirmListener;

    private String seatNumbers, travelers, journeyDate, email, amount, mobile;

    public interface BusConfirmListener {
        void OnBusConfirmListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and only drops the title bar.
        setStyle(STYLE_NO_TITLE, 0);
        try {
            // Without arguments this is null, so the first getString throws; the catch then
            // dismisses the dialog.
            Bundle mArgs = getArguments();
            // A missing key gives null, which setText shows as empty text.
            seatNumbers = mArgs.getString("seatNumbers");
            travelers = mArgs.getString("travelers");
            journeyDate = mArgs.getString("journeyDate");
            email = mArgs.getString("email");
            amount = mArgs.getString("amount");
            mobile = mArgs.getString("mobile");
        } catch (Exception e) {
            dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_bus_ticket_confirm_dialog, container, false);

        ((TextView) view.findViewById(R.id.bus_confirm_seats)).setText(seatNumbers);
        ((TextView) view.findViewById(R.id.bus_confirm_travels)).setText(travelers);
        ((TextView) view.findViewById(R.id.bus_confirm_journey_date)).setText(journeyDate);
        ((TextView) view.findViewById(R.id.bus_confirm_email)).setText(email);
        ((TextView) view.findViewById(R.id.bus_confirm_mobile)).setText(mobile);
        ((TextView) view.findViewById(R.id.bus_confirm_amount)).setText(amount);

        Button cancel = view.findViewById(R.id.cancel);
        Button confirm = view.findViewById(R.id.confirm);

        // Cancel closes the dialog without calling the host.
        cancel.setOnClickListener(v -> dismiss());
        // The host books the ticket in its callback, so the dialog closes right after.
        confirm.setOnClickListener(v -> {
            busConfirmListener.OnBusConfirmListener();
            dismiss();
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            busConfirmListener = (BusConfirmListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
