package com.jaltetec.ru;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Edits one operation: key 1/2 expense or income, 3 transfer, 4 exchange (as DB.addHistory
 * numbers them); the page gets id_db (the operation's row) and id_h_db (its history row).
 */
public class zapis_edit extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zapis_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.main_title_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null) return;
        Intent in = getIntent();
        Fragment fragment;
        switch (in.getIntExtra("key", 1)) {
            case 3:
                fragment = new zapis_fr_move();
                break;
            case 4:
                fragment = new zapis_fr_change();
                break;
            default:
                fragment = new zapis_fr_rashodi();
                break;
        }
        Bundle args = new Bundle();
        args.putInt("id_db", in.getIntExtra("id_db", 0));
        args.putInt("id_h_db", in.getIntExtra("id_h_db", 0));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_zapis, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
