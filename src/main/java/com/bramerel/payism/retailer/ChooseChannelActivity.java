package com.bramerel.payism.retailer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.google.android.material.snackbar.Snackbar;

/*
 * This class allows to choose Maxima, Prime, Ultima or Nano
 *
 * */
public class ChooseChannelActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    private String TAG = "ChooseChannelActivity ";
    //Main activity
    private LinearLayout maximaLayout;
    private LinearLayout primeLayout;
    private LinearLayout ultimaLayout;
    private LinearLayout nanoLayout;
    private EditText remitterMobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_channel);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        maximaLayout = findViewById(R.id.layout_maxima);
        primeLayout = findViewById(R.id.layout_prime);
        ultimaLayout = findViewById(R.id.layout_ultima);
        nanoLayout = findViewById(R.id.layout_nano);
        remitterMobile = findViewById(R.id.remitterMobileNumber);

        // Each option starts its first screen and finishes this chooser, so Back from that screen
        // skips the chooser. Maxima, Prime and Ultima get the remitter mobile typed here.
        maximaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseChannelActivity.this, MaximaCheckRemitterActivity.class);
                openCheckScreen(intent);
            }
        });

        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prime opens a wallet-existence check. The other three open a remitter check.
                Intent intent = new Intent(ChooseChannelActivity.this, PWCheckWalletExistActivity.class);
                openCheckScreen(intent);
            }
        });

        ultimaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseChannelActivity.this, UltimaCheckRemitterExistActivity.class);
                openCheckScreen(intent);
            }
        });

        /*
         *Nano
         * */
        nanoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nano looks the remitter up on its own screen.
                Intent intent = new Intent(ChooseChannelActivity.this, NanoCheckRemitterActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }


    /**
     * Opens a remitter check screen with the typed mobile as "SenderMobile" (Maxima also reads
     * "remitterNumberStatus": "1" is a new remitter) and finishes; an invalid mobile is refused.
     */
    private void openCheckScreen(Intent intent) {
        String mobile = remitterMobile.getText().toString();
        if (!new AppManager(getApplicationContext()).MobileValidate(mobile)) {
            Snackbar.make(remitterMobile, getString(R.string.number_begin_with), Snackbar.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent.putExtra("SenderMobile", mobile).putExtra("remitterNumberStatus", "1"));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen and starts nothing.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
