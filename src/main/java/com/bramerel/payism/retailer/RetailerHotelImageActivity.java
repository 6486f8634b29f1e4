/*
 * Lists a hotel's photos, one per row, from the "hotelDetails" string array and the "hotelName"
 * string in the launching intent. If the array is missing or empty, the activity finishes instead
 * of showing anything.
 */
package com.bramerel.payism.retailer;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.R;
import com.bramerel.payism.apiutilities.HotelItemModel;
import com.bramerel.payism.apiutilities.HotelsImageListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RetailerHotelImageActivity extends AppCompatActivity {


    public HotelsImageListAdapter mAdapter;
    RecyclerView rv;
    String HotelID;
    TextView hotelID;
    Toolbar myToolbar;
    private List<HotelItemModel> hotelItemModelList;
    HotelItemModel hotelItemModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityhotel_image);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
    }

    private void initViews() {
        rv = findViewById(R.id.main_recycler);
        TextView hotelNameView = myToolbar.findViewById(R.id.hotel_name);
        // The list's size does not change with its content, so RecyclerView can skip re-measuring
        // itself when items update.
        rv.setHasFixedSize(true);
        // A span count of 1 makes the grid a single column, one image per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        rv.setLayoutManager(layoutManager);
        // Here the extra is an array of image links, not a parcel.
        String[] hotelDetails = getIntent().getStringArrayExtra("hotelDetails");
        String hotelName = getIntent().getStringExtra("hotelName");
        if (hotelDetails != null && hotelDetails.length > 0) {
                hotelNameView.setText(String.format("%s Photos", hotelName));
                // The array is copied into a new ArrayList because the adapter is given a list
                // rather than an array.
                ArrayList<String> imageList = new ArrayList<>(Arrays.asList(hotelDetails));
                mAdapter = new HotelsImageListAdapter(getApplicationContext(), imageList);
            rv.setAdapter(mAdapter);
        } else finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow just closes this screen and returns to the hotel details.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
