package com.bramerel.payism.retailer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.R;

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

        // Each option starts its first screen and finishes this chooser, so Back from that screen
        // skips the chooser.
        maximaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseChannelActivity.this, MaximaCheckRemitterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prime opens a wallet-existence check. The other three open a remitter check.
                Intent intent = new Intent(ChooseChannelActivity.this, PWCheckWalletExistActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ultimaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseChannelActivity.this, UltimaCheckRemitterExistActivity.class);
                startActivity(intent);
                finish();
            }
        });

        /*
         *Nano
         * */
        nanoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nano leads to the Itz remitter check.
                Intent intent = new Intent(ChooseChannelActivity.this, ItzCheckRemitterActivity.class);
                startActivity(intent);
                finish();
            }
        });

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
