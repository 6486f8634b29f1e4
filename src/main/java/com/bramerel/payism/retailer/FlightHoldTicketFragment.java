/*
 * Shows a scrolling list of flight hold-ticket entries built from ten generated sample records,
 * with a floating filter button that hides while scrolling down and returns while scrolling up.
 * onAttach stores the context, then onCreateView inflates the layout, looks up the views, fills
 * two lists and attaches the adapter. The inner adapter binds rows straight from the fragment's
 * ticketHoldModelList, so filter narrows the display by rebuilding that list in place from the
 * full copy in sTicketHoldModelList. A bottom-sheet search dialog with a search-type spinner and
 * three date fields routes its clicks to onClick, which opens date pickers that write dd/MM/yyyy
 * text.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.app.FooterLoaderAdapter;
import com.bramerel.payism.app.RecyclerViewScrollListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FlightHoldTicketFragment extends Fragment implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Creates the fragment with no arguments bundle, so nothing from the caller survives a
     * recreation of the fragment.
     */
    public static FlightHoldTicketFragment newInstance(String identify) {
        return new FlightHoldTicketFragment();
    }

    private RecyclerView mRecyclerView;
    Activity activity;
    /**
     * Set in onAttach, which runs before onCreateView, so InIt and SetHoldTicketAdapter can use
     * it.
     */
    Context mContext;

    /**
     * ticketHoldModelList is the list the adapter reads and filter rewrites; sTicketHoldModelList
     * keeps every entry so each filter pass starts from the full set.
     */
    public ArrayList<TicketHoldModel> ticketHoldModelList, sTicketHoldModelList;

    private AppManager appManager;

    FloatingActionButton fabFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_hold_ticket_fragment, container, false);
        // InIt must run first, because SetHoldTicketAdapter calls setLayoutManager on
        // mRecyclerView, which is null until InIt finds it.
        InIt(view);
        SetHoldTicketAdapter();

        // Both directions go to AddFloatVisibility, which decides from the sign of dy; onLoadMore
        // does nothing, so no further rows are appended.
        mRecyclerView.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onScrollUp(RecyclerView recyclerView, int dx, int dy) {
                AddFloatVisibility(dx, dy);
            }

            @Override
            public void onScrollDown(RecyclerView recyclerView, int dx, int dy) {
                AddFloatVisibility(dx, dy);
            }

            @Override
            public void onLoadMore() {

            }
        });

        return view;
    }

    /**
     * Public so filter can notify it; calling filter before onCreateView throws on the null lists,
     * and the catch there only prints it.
     */
    public FlightHoldAdapter adapter;

    private void SetHoldTicketAdapter() {

        // New lists on each view creation, so a recreated view starts unfiltered with all ten
        // entries.
        ticketHoldModelList = new ArrayList<>();
        sTicketHoldModelList = new ArrayList<>();

        String[] person = {"Anil", "Kiran Rao", "Deepak"};

        // Builds sample hold-ticket entries
        for (int i = 0; i < 10; i++) {
            // Calendar is lenient, so day 0 rolls back to the last day of the previous month; i =
            // 3 gives a request date on the 3rd and a journey date on the 4th.
            Calendar date = Calendar.getInstance();
            date.set(Calendar.DAY_OF_MONTH, i);
            Calendar date1 = Calendar.getInstance();
            date1.set(Calendar.DAY_OF_MONTH, i + 1);

            // Arguments follow the constructor order (requestedOn, names, pnr, referenceNo, route,
            // journey, status); i = 2 gives PNR "TRTHV3" and reference "29496028", while every
            // entry shares the route, status and three names.
            TicketHoldModel ticketHoldModel = new TicketHoldModel(
                    date.getTime().toString(),
                    Arrays.asList(person),
                    String.valueOf("TRTHV" + (i + 1)),
                    String.valueOf(29496008 + (i * 10)),
                    "BLR-HYD",
                    date1.getTime().toString(),
                    "Ticketed");
            ticketHoldModelList.add(ticketHoldModel);

        }
        // Copies the same model objects, not clones, so edits to a model show in both lists.
        sTicketHoldModelList.addAll(ticketHoldModelList);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new FlightHoldAdapter(mContext);
        // Stable ids come from getYourItemId, which returns the position, so after filtering an id
        // names whatever entry now sits at that position.
        adapter.setHasStableIds(true);
        adapter.setItems(ticketHoldModelList);
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Positive dy means scrolling toward later rows; the visibility checks stop hide or show from
     * being repeated on every scroll event, and dy of 0 changes nothing.
     */
    private void AddFloatVisibility(int dx, int dy) {
        if (dy > 0 && fabFilter.getVisibility() == View.VISIBLE) {
            fabFilter.hide();
        } else if (dy < 0 && fabFilter.getVisibility() != View.VISIBLE) {
            fabFilter.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // activity stays null for a non-Activity context, and bottomSearchDialogLayout passes it
        // to BottomSheetDialog and ArrayAdapter.
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }
    }

    private void InIt(View view) {

        mRecyclerView = view.findViewById(R.id.main_recycler);
        fabFilter = view.findViewById(R.id.fab_filter);

        // The adapter uses this instance to build the coloured "Route: " and "PNR: " labels.
        appManager = new AppManager(mContext);
    }

    /**
     * Case-insensitive substring match on PNR, with both sides lowered in the default locale;
     * "thv1" keeps TRTHV1 and TRTHV10, and an empty string restores all ten.
     */
    public void filter(String name) {

        try {
            // A null name throws here, before the clear, so the shown list stays as it was and the
            // exception is printed.
            String charText = name.toLowerCase(Locale.getDefault());

            // Cleared in place rather than replaced, because the adapter was given this same list
            // object and reads this field directly.
            ticketHoldModelList.clear();

            if (charText.length() == 0) {
                ticketHoldModelList.addAll(sTicketHoldModelList);

            } else {
                for (TicketHoldModel item : sTicketHoldModelList) {
                    if (item.getPnr().toLowerCase(Locale.getDefault()).contains(charText)) {
                        ticketHoldModelList.add(item);
                    }
                }
            }
            // A full refresh, since any number of rows may have been added or removed.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Root view of the bottom sheet, inflated in bottomSearchDialogLayout.
     */
    View bottomDialogInflate;

    @Override
    public void onClick(View view) {
        // Clicks reach here from the views wired in bottomSearchDialogLayout; each date field
        // opens its own picker.
        switch (view.getId()) {

            case R.id.dialog_from_date_view:
                setFromDate();
                break;
            case R.id.dialog_to_date_view:
                setEndDate();
                break;

            case R.id.dialog_travel_date_view:
                setTravelDate();
                break;
            case R.id.dialog_cancel_bt:
                if (!bottomSearchDialog.isShowing()) {
                    bottomSearchDialog.show();
                }
                break;
            case R.id.dialog_search_bt:

                // Position 0 is "PNR" in searchTypes, so a PNR search clears all three date
                // fields.
                if ((searchTypeSpinner.getSelectedItemPosition() == 0)) {

                    fromDateView.setText("");
                    toDateView.setText("");
                    travelDateView.setText("");
                }

                if (!bottomSearchDialog.isShowing()) {
                    bottomSearchDialog.dismiss();
                }

                break;

        }
    }

    /**
     * These dialog views stay null until bottomSearchDialogLayout runs.
     */
    BottomSheetDialog bottomSearchDialog;
    AppCompatSpinner searchTypeSpinner;
    EditText dialogRefNoEdit, fromDateView, toDateView, travelDateView;

    /**
     * Last picked values per field, passed back to newInstance so a reopened picker starts at the
     * previous choice; all are 0 before the first pick.
     */
    int startDay, startMonth, startYear,
            endDay, endMonth, endYear, travelDay, travelMonth, travelYear;
    /**
     * Holds "0" until a date is chosen, then the dd/MM/yyyy text from makeDate.
     */
    private String startDateString = "0", endDateString = "0", travelDateString = "0";

    /**
     * The callback updates the end-date string, the saved day, month and year, and the visible
     * field together, so they stay in step.
     */
    private void setEndDate() {
        try {

            DatePickerFragmentDialog picker = DatePickerFragmentDialog.newInstance(
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        String date = makeDate(dayOfMonth, monthOfYear, year);

                        endDateString = date;

                        endYear = year;
                        endMonth = monthOfYear;
                        endDay = dayOfMonth;

                        toDateView.setText(date);
                    },
                    endYear,
                    endMonth,
                    endDay);

            // Caps the choice at the current day, so no future date can be picked.
            picker.setMaxDate(Calendar.getInstance());
            picker.autoDismiss(true);
            picker.show(getChildFragmentManager(), "tag");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as setEndDate for the start date, also capped at today.
     */
    private void setFromDate() {
        try {

            DatePickerFragmentDialog picker = DatePickerFragmentDialog.newInstance(
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        String date = makeDate(dayOfMonth, monthOfYear, year);

                        startDateString = date;

                        startYear = year;
                        startMonth = monthOfYear;
                        startDay = dayOfMonth;

                        fromDateView.setText(date);
                    },
                    startYear,
                    startMonth,
                    startDay);

            picker.setMaxDate(Calendar.getInstance());
            picker.autoDismiss(true);
            picker.show(getChildFragmentManager(), "tag");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern for the travel date, which is likewise capped at today.
     */
    private void setTravelDate() {
        try {

            DatePickerFragmentDialog picker = DatePickerFragmentDialog.newInstance(
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        String date = makeDate(dayOfMonth, monthOfYear, year);

                        travelDateString = date;

                        travelYear = year;
                        travelMonth = monthOfYear;
                        travelDay = dayOfMonth;

                        travelDateView.setText(date);
                    },
                    travelYear,
                    travelMonth,
                    travelDay);

            picker.setMaxDate(Calendar.getInstance());
            picker.autoDismiss(true);
            picker.show(getChildFragmentManager(), "tag");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * monthOfYear is zero-based as in Calendar, hence the +1; day 5 and month 0 give "05/01/"
     * followed by the year, and %02d only pads values below 10, so a four-digit year is unchanged.
     */
    private String makeDate(int dayOfMonth, int monthOfYear, int year) {

        String d = String.format("%02d", (dayOfMonth)) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", (year));
        return d;
    }

    /**
     * Order matters: onClick treats index 0 as the PNR search.
     */
    String[] searchTypes = {"PNR", "Reference Number", "Request Date", "Travel Date"};

    /**
     * Builds the bottom sheet, finds its fields and buttons, and sends all their clicks to this
     * fragment; it needs activity, set in onAttach.
     */
    private void bottomSearchDialogLayout() {
        try {
            bottomDialogInflate = getLayoutInflater().inflate(R.layout.flight_bottom_hold_ticket_dialog, null);
            bottomSearchDialog = new BottomSheetDialog(activity);
            bottomSearchDialog.setContentView(bottomDialogInflate);

            searchTypeSpinner = bottomDialogInflate.findViewById(R.id.search_type_spinner);
            fromDateView = bottomDialogInflate.findViewById(R.id.dialog_from_date_view);
            toDateView = bottomDialogInflate.findViewById(R.id.dialog_to_date_view);
            travelDateView = bottomDialogInflate.findViewById(R.id.dialog_travel_date_view);
            dialogRefNoEdit = bottomDialogInflate.findViewById(R.id.dialog_ref_number_view);

            ImageView close = bottomDialogInflate.findViewById(R.id.dialog_close_hold_dialog);
            ImageView cancel = bottomDialogInflate.findViewById(R.id.dialog_cancel_bt);
            ImageView search = bottomDialogInflate.findViewById(R.id.dialog_search_bt);

            fromDateView.setOnClickListener(this);
            toDateView.setOnClickListener(this);
            travelDateView.setOnClickListener(this);

            close.setOnClickListener(this);
            cancel.setOnClickListener(this);
            search.setOnClickListener(this);

            // The overrides only defer to ArrayAdapter, so the spinner shows the plain strings of
            // searchTypes.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (activity, android.R.layout.simple_spinner_item) {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    return super.getView(position, convertView, parent);
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }
            };

            adapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);

            // The adapter is attached while empty, then filled with the four search types.
            searchTypeSpinner.setAdapter(adapter);
            adapter.addAll(searchTypes);
            adapter.notifyDataSetChanged();

            // Selection changes have no effect; onClick reads the spinner position when search is
            // pressed.
            searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    /**
     * Plain holder for one hold-ticket row; the names list is stored as passed, so every sample
     * entry shares one list.
     */
    public static class TicketHoldModel {
        String requestedOn, pnr, referenceNo, route, dateOfJourney, ticketStatus;
        List<String> requesteNames;

        TicketHoldModel(String requestedOn, List<String> requesteNames, String pnr, String referenceNo, String route, String dateOfJourney, String ticketStatus) {
            this.requestedOn = requestedOn;
            this.requesteNames = requesteNames;
            this.pnr = pnr;
            this.referenceNo = referenceNo;
            this.route = route;
            this.dateOfJourney = dateOfJourney;
            this.ticketStatus = ticketStatus;
        }

        public String getRequestedOn() {
            return requestedOn;
        }

        public void setRequestedOn(String requestedOn) {
            this.requestedOn = requestedOn;
        }

        public List<String> getRequesteNames() {
            return requesteNames;
        }

        public void setRequesteNames(List<String> requesteNames) {
            this.requesteNames = requesteNames;
        }

        public String getPnr() {
            return pnr;
        }

        public void setPnr(String pnr) {
            this.pnr = pnr;
        }

        public String getReferenceNo() {
            return referenceNo;
        }

        public void setReferenceNo(String referenceNo) {
            this.referenceNo = referenceNo;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public String getDateOfJourney() {
            return dateOfJourney;
        }

        public void setDateOfJourney(String dateOfJourney) {
            this.dateOfJourney = dateOfJourney;
        }

        public String getTicketStatus() {
            return ticketStatus;
        }

        public void setTicketStatus(String ticketStatus) {
            this.ticketStatus = ticketStatus;
        }
    }

    /**
     * An inner class, so binding reads the fragment's ticketHoldModelList and appManager directly
     * rather than the items given to setItems.
     */
    public class FlightHoldAdapter extends FooterLoaderAdapter<TicketHoldModel> implements View.OnClickListener {

        FlightHoldAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
            // Each row comes from flight_hold_item_list, using the inflater the base adapter
            // provides.
            return new FlightHoldAdapter.DemoViewHolder(mInflater.inflate(R.layout.flight_hold_item_list, parent, false));
        }

        @Override
        public void bindYourViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Holders of any other type are left untouched.
            if (viewHolder instanceof FlightHoldAdapter.DemoViewHolder) {
                FlightHoldAdapter.DemoViewHolder demoVi = (FlightHoldAdapter.DemoViewHolder) viewHolder;

                // The size check stops get(position) from running on a list that filter has
                // emptied.
                if (ticketHoldModelList.size() > 0) {
                    final TicketHoldModel ticketHoldModel = ticketHoldModelList.get(position);

                    // The model is stored as the tag so the click listeners can read it back from
                    // the view.
                    demoVi.flightCardView.setTag(ticketHoldModel);
                    demoVi.noOfPassenger.setTag(ticketHoldModel);

                    demoVi.noOfPassenger.setOnClickListener(this);

                    demoVi.requestDate.setText(ticketHoldModel.getRequestedOn());
                    demoVi.refNumberView.setText(ticketHoldModel.getReferenceNo());
                    demoVi.dateOfJourney.setText(ticketHoldModel.getDateOfJourney());

                    // Html.fromHtml turns the coloured label markup plus the raw route into styled
                    // text in the row.
                    demoVi.routeView.setText(Html.fromHtml(appManager.getColoredSpanned("Route: ",
                            "#212121") + ticketHoldModel.getRoute()));

                    demoVi.statusView.setText(ticketHoldModel.getTicketStatus());

                    demoVi.pnrView.setText(Html.fromHtml(appManager.getColoredSpanned("PNR: ",
                            "#212121") + ticketHoldModel.getPnr()));


                    if (ticketHoldModel.getRequesteNames().size() > 0) {

                        // Two names per line: a space after even positions, a line break after odd ones
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < ticketHoldModel.getRequesteNames().size(); i++) {
                            // Entries are numbered from 1, and no separator follows the last.
                            // Three names give "1.a&#160;2.b<br/>3.c", which Html.fromHtml shows
                            // as two on the first line and one on the next.
                            stringBuilder.append(i + 1).append(".").append(ticketHoldModel.getRequesteNames().get(i));
                            if (i != ticketHoldModel.getRequesteNames().size() - 1) {
                                if (i % 2 == 0)
                                    stringBuilder.append("&#160;");
                                else
                                    stringBuilder.append("<br/>");
                            }
                        }


                        // Html.fromHtml turns the markup into a non-breaking space between names
                        // and a line break after each pair.
                        demoVi.passengerNames.setText(Html.fromHtml(stringBuilder.toString()));
                    }

                    // The listener reads the row's model back from the tag set above.
                    demoVi.flightCardView.setOnClickListener(view1 -> {
                        final TicketHoldModel ticketHoldModelD = (TicketHoldModel) view1.getTag();
                    });
                }

            }
        }

        @Override
        public long getYourItemId(int position) {
            // Ids equal positions, which fits the stable-ids setting made in SetHoldTicketAdapter.
            return position;
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Finds each row's views once when the row is inflated, so binding only sets text, tags
         * and listeners.
         */
        class DemoViewHolder extends RecyclerView.ViewHolder {
            private TextView requestDate;
            private TextView dateOfJourney;
            private CardView flightCardView;
            private TextView pnrView;
            private TextView routeView;
            private TextView statusView;
            private TextView refNumberView;
            private TextView passengerNames;
            private TextView noOfPassenger;

            DemoViewHolder(View itemView) {
                super(itemView);
                requestDate = itemView.findViewById(R.id.requestDate);
                dateOfJourney = itemView.findViewById(R.id.date_of_journey);

                flightCardView = itemView.findViewById(R.id.flight_card_view);
                pnrView = itemView.findViewById(R.id.pnr_view);
                routeView = itemView.findViewById(R.id.route_view);

                statusView = itemView.findViewById(R.id.status_view);
                refNumberView = itemView.findViewById(R.id.ref_number);

                passengerNames = itemView.findViewById(R.id.passenger_names);
                noOfPassenger = itemView.findViewById(R.id.no_of_Passenger);
            }
        }
    }
}
