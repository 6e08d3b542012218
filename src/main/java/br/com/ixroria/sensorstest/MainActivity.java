/*
 * Fills a list from the string array R.array.screens and, on each tap, starts the activity class
 * found at the tapped position in SCREENS.
 */
package br.com.ixroria.sensorstest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: one entry a sensor screen, in the order of R.array.screens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Looked up by list position alone, so its order and length have to match R.array.screens;
     * tapping the third entry, position 2, opens GRVActivity.
     */
    private static final Class<?>[] SCREENS = {AccActivity.class, AtmPActivity.class, GRVActivity.class,
            GyroUncActivity.class, LinActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ListView entries = (ListView) findViewById(R.id.entries);
        entries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.screens)));
        entries.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, SCREENS[position])));
    }
}
