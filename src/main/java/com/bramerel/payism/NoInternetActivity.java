/*
 * Shows a no-connection screen whose reload button closes it and opens the main screen for the
 * role that AppManager stores. The toolbar's up arrow only closes the screen. The role decides
 * which of three main activities opens, and any other role opens nothing.
 */
package com.bramerel.payism;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.retailer.RetailerMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;

public class NoInternetActivity extends AppCompatActivity {

    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        appManager = new AppManager(getApplicationContext());

        final Button btnReload = findViewById(R.id.button_noInternet);
        btnReload.setOnClickListener(view -> {
            finish();
            // finish() only marks this activity to close, so the following startActivity still
            // runs. If the role matches no case below, only this screen closes.
            switchActivity(appManager.getUserRole());
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void switchActivity(String userType) {
        // Lowercasing makes the match case-insensitive, so "SuperDistributor" opens
        // SuperDistMainActivity. A null role throws NullPointerException here.
        switch (userType.toLowerCase()) {

            case "retailer":
                startActivity(new Intent(this, RetailerMainActivity.class));
                break;

            case "distributor":
                startActivity(new Intent(this, DistMainActivity.class));
                break;

            case "superdistributor":
                startActivity(new Intent(this, SuperDistMainActivity.class));
                break;
        }
    }
}
