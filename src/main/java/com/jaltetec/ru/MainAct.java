package com.jaltetec.ru;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Main screen: one section at a time in R.id.container, chosen from a navigation drawer whose
 * items follow R.array.razdel_array_pref, and a last item that opens the settings.
 */
public class MainAct extends ActionBarActivity implements dialogs.onSomeEventListener {

    static boolean exit = false;
    static int id_razdel = 0;
    static Pro pro;

    static final int REQUEST_FIRST_SCHET = 1;
    static final int REQUEST_SETTINGS = 2;

    String[] razdels;
    DrawerLayout mDrawer;
    ActionBarDrawerToggle mToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pro = new Pro(this);
        exit = false;

        razdels = getResources().getStringArray(R.array.razdel_array_pref);
        ArrayList<String> items = new ArrayList<String>(Arrays.asList(razdels));
        items.add(getString(R.string.main_settings));
        ListView list = (ListView) findViewById(R.id.drawerList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawer.closeDrawers();
                if (position < razdels.length) showRazdel(position);
                else startActivityForResult(new Intent(MainAct.this, PreferencesAct.class), REQUEST_SETTINGS);
            }
        });
        mDrawer = (DrawerLayout) findViewById(R.id.drawer);
        mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.main_drawer_open, R.string.main_drawer_close);
        mDrawer.setDrawerListener(mToggle);
        mToggle.syncState();

        if (savedInstanceState != null) {
            // Recreated: the section and any open screen or dialog come back by themselves.
            id_razdel = savedInstanceState.getInt("id_razdel");
            getSupportActionBar().setTitle(razdels[id_razdel]);
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        showRazdel(sp.getInt("start_razdel", 0));

        DB db = new DB(this);
        db.open();
        if (!db.checkSchet()) {
            // No account yet: the first one is made before anything else.
            Intent i = new Intent(this, schet_new.class);
            i.putExtra("key", 2);
            i.putExtra("first", true);
            startActivityForResult(i, REQUEST_FIRST_SCHET);
        } else if (db.checkForOtziv() && !sp.getBoolean("otziv", false)) {
            new dialogOtziv().show(getSupportFragmentManager(), "otziv");
        }
        db.close();
    }

    /** Shows section i; the action bar is reset before the section sets its own. */
    void showRazdel(int i) {
        id_razdel = i;
        ActionBar bar = getSupportActionBar();
        bar.setTitle(razdels[i]);
        bar.setDisplayShowCustomEnabled(false);
        bar.setCustomView(null);
        Fragment fragment;
        Bundle args = new Bundle();
        switch (i) {
            case 1:
            case 2:
                fragment = new rashodi_main();
                args.putInt("key_rashodi", i - 1);
                break;
            case 3:
                fragment = new history_main();
                break;
            case 4:
                fragment = new otcheti_main();
                args.putInt("key_rashodi", 0);
                break;
            case 5:
                fragment = new categoryMain();
                break;
            case 6:
                fragment = new budget();
                break;
            default:
                fragment = new balans();
                break;
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id_razdel", id_razdel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // schet_new sets exit when its first-account mode is left with two backs.
        if (exit) finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first account is shown once saved; settings may change what the section shows.
        if ((requestCode == REQUEST_FIRST_SCHET || requestCode == REQUEST_SETTINGS) && resultCode == RESULT_OK) showRazdel(id_razdel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        DialogFragment dlg = new dialogs();
        Bundle args = new Bundle();
        args.putInt("who", 8);
        dlg.setArguments(args);
        dlg.show(getSupportFragmentManager(), "dlg_exit");
    }

    @Override
    public void someEventRemove(int i) {
        if (i == 8) finish();
    }
}
