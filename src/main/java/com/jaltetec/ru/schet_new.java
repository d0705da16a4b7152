/*
 * Shows a form that creates a record through DB or, when the intent's key is 1, edits the record
 * given by id_schet: a name, a colour index and a list of per-currency balances. On a fresh start,
 * onCreate rebuilds a temporary balance table in DB from id_schet and then inflates one row per
 * temporary balance. Tapping a row opens dialog_balans_new_calc, and its someEvent callback writes
 * the amount back through setBal to both the temporary table and that row's TextView. The field
 * id_bal carries the tapped row from openDialog to that callback. Colour picks come back through
 * someColorEvent, and Save passes everything to db.addSchet before finishing with RESULT_OK.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class schet_new extends ActionBarActivity implements dialog_balans_new_calc.onSomeBalansListener, dialogs.onSomeEventListener, DialogColor.onSomeColorListener {
    /**
     * Mode from the intent: 1 loads an existing record, 2 removes the delete menu item, and the
     * value is also handed to db.addSchet.
     */
    private int key = 0;
    /**
     * Stays 0 unless key is 1; it seeds the temporary balances and is passed to addSchet and
     * delSchet.
     */
    private int id_schet = 0;
    /**
     * Position in listId of the row whose dialog is open; it is saved in the bundle so a result
     * arriving after recreation still reaches the right row.
     */
    private int id_bal;
    private DB db;
    private MY my = new MY();
    private DialogFragment dlg2;
    private boolean first = false;
    /**
     * Time of the previous back press in milliseconds, used only in first-run mode.
     */
    private long back_pressed;

    private int mColorSchet;
    /**
     * Index into R.array.colors_array; this index, not the colour value, is what gets stored and
     * saved.
     */
    private int mColorNumber = 0;
    private boolean ok = false;
    /**
     * View ids given to each row's amount TextView, in cursor order, so a list index equals a row
     * position.
     */
    private ArrayList<Integer> listId;
    /**
     * Last id handed out by findId; it starts at 0, so the first probe is 1.
     */
    private int fID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schet_new_or_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);

        Tracker t = ((MyApplication) this.getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
        Intent in = getIntent();
        my.initInt(this);
        // Requires extras on the intent; a missing "key" reads as 0.
        key = in.getExtras().getInt("key");

        if (in.getBooleanExtra("first", false)) {
            first = true;
            findViewById(R.id.tvSchetNewFirst).setVisibility(View.VISIBLE);
            t.setScreenName("\u043d\u043e\u0432\u044b\u0439 \u043f\u0435\u0440\u0432\u044b\u0439 \u0441\u0447\u0435\u0442 ");
        }

        db = new DB(this);
        db.open();
        // After recreation the name EditText keeps its restored text and the colour index comes
        // from the bundle, so DbRead runs only on a fresh start.
        if (key == 1) { // режим UPDATE
            id_schet = in.getExtras().getInt("id_schet");
            if (savedInstanceState == null) DbRead();
            t.setScreenName("\u043d\u043e\u0432\u044b\u0439 \u0441\u0447\u0435\u0442, \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435");
        } else {
            t.setScreenName("\u043d\u043e\u0432\u044b\u0439 \u0441\u0447\u0435\u0442");
        }
        if (savedInstanceState != null) {
            id_bal = savedInstanceState.getInt("id_bal");
            mColorNumber = savedInstanceState.getInt("colorNumber");
        } else {
            // Only a fresh start drops and refills the working copy of the balances, so amounts
            // edited before a rotation survive in the table.
            db.dropAndCreate();
            db.fillBalansTemp(id_schet);
        }
        // Order matters: the balance rows need the temporary table filled, and formSpinColor needs
        // mColorNumber already set by DbRead or the bundle.
        formListBalans();

        formSpinColor();

        findViewById(R.id.butSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is saved before the database is closed and the activity finishes.
                saveSchet();
                setResult(Activity.RESULT_OK);
                ok = true;
                db.close();
                finish();
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Each row's amount TextView gets a fresh unique id from findId, so setBal can later find it
     * with findViewById. The click handler maps a tapped row back to its position by comparing the
     * id of the layout's first child with listId. For example, if ids 1 to 3 are free, the rows
     * get 1, 2 and 3, and tapping the second row finds id 2 at index 1 and calls openDialog(1).
     */
    public void formListBalans() {
        LinearLayout linMainBal = (LinearLayout) findViewById(R.id.linForNewBalans);
        View mView;
        LayoutInflater inflater = getLayoutInflater();
        Cursor c = db.getBalansTemp();
        listId = new ArrayList<Integer>();

        // An empty cursor adds no rows and leaves listId empty.
        if (c.moveToFirst()) {
            do {
                int id_text = findId();
                listId.add(id_text);

                mView = inflater.inflate(R.layout.item_balans_schet_new, linMainBal, false);
                TextView tv = (TextView) mView.findViewById(R.id.tvSumma);
                tv.setText(my.formatSumma(c.getFloat(c.getColumnIndex("summa"))));
                // This replaces the layout id R.id.tvSumma, so later lookups must go through
                // listId.
                tv.setId(id_text);
                mView.findViewById(R.id.linBalansItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = 0;
                        for (int i = 0; i < listId.size(); i++) {
                            // Relies on the amount TextView being child 0 of linBalansItem.
                            if (listId.get(i) == ((LinearLayout) v).getChildAt(0).getId()) id = i;
                        }
                        openDialog(id);
                    }
                });
                TextView tv1 = (TextView) mView.findViewById(R.id.tvVal);
                tv1.setText(c.getString(c.getColumnIndex("valName")));
                linMainBal.addView(mView);
            } while (c.moveToNext());
        }
        c.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("id_bal", id_bal);
        outState.putInt("colorNumber", mColorNumber);
        Log.d("asd", "onSaveInstanceState");
    }

    /**
     * Resolves the colour resource whose name is colors[mColorNumber], so mColorNumber must be
     * within the array. Tapping the swatch opens DialogColor, whose pick returns through
     * someColorEvent.
     */
    private void formSpinColor() {
        final String[] colors = getResources().getStringArray(R.array.colors_array);
        mColorSchet = getResources().getColor(getResources()
                .getIdentifier(colors[mColorNumber], "color", getPackageName()));

        DrawColor mDrCol = (DrawColor) findViewById(R.id.drColor);
        mDrCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dlg2 = new DialogColor();
                Bundle bun = new Bundle();
                bun.putBoolean("fragment", false);
                dlg2.setArguments(bun);
                FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                fr.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
                fr.add(dlg2, "dlgCol");
                fr.commit();
            }
        });
        mDrCol.setColor(mColorSchet);
    }


    @Override
    public void someColorEvent(int color, int colorNumber) {
        DrawColor mDrCol = (DrawColor) findViewById(R.id.drColor);
        mDrCol.setColor(color);
        mDrCol.invalidate();

        mColorSchet = color;
        mColorNumber = colorNumber;
    }

    /**
     * Assumes getSchetEditData returns at least one row for id_schet.
     */
    private void DbRead() {

        Cursor dbCur = db.getSchetEditData(id_schet);
        dbCur.moveToFirst();
        EditText edit = (EditText) findViewById(R.id.editName);
        edit.setText(dbCur.getString(dbCur.getColumnIndex("name")));
        mColorNumber = dbCur.getInt(dbCur.getColumnIndex("color"));
        dbCur.close();
    }

    /**
     * Here id_bal is a position in listId, not a database id. The amount is written to the
     * temporary table and then shown formatted in that row.
     */
    private void setBal(float summa, Integer id_val, Integer id_bal) {
        TextView tv = (TextView) findViewById(listId.get(id_bal));
        db.updStr(summa, id_val, id_bal);
        tv.setText(my.formatSumma(summa));
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }


    /**
     * In first-run mode, two presses within 2000 ms set MainAct.exit and go back. The timestamp is
     * updated on every press: a press at 0 shows the message, a press at 1500 exits, and a press
     * at 2500 instead would show the message again.
     */
    @Override
    public void onBackPressed() {
        if (first) {
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                MainAct.exit = true;
                super.onBackPressed();
            } else {
                new SnackBar.Builder(this)
                        .withMessageId(R.string.schet_new_exit)
                        .withTextColorId(R.color.pindigo)
                        .withDuration((short) 3500).show();
            }
            back_pressed = System.currentTimeMillis();
        } else super.onBackPressed();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schet_new, menu);
        // With key 2 the delete action is dropped; every other key shows the edit title.
        if (key == 2) {
            menu.removeItem(R.id.ab_remove);
            getSupportActionBar().setTitle(R.string.titles_schet_new);
        } else getSupportActionBar().setTitle(R.string.titles_schet_edit);

        // A first-run screen hides the up arrow, so the only way out is the double back press.
        if (!getIntent().getBooleanExtra("first", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_remove:
                // Opens the confirmation dialog with who=2; confirming arrives in someEventRemove.
                DialogFragment dlg1 = new dialogs();
                Bundle args = new Bundle();
                args.putInt("who", 2);
                dlg1.setArguments(args);
                FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                fr.setTransition(FragmentTransaction.TRANSIT_NONE);
                fr.add(dlg1, "dlg1");
                fr.commit();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveSchet() {
        String editName = ((EditText) findViewById(R.id.editName)).getText().toString();
        // key and id_schet go to addSchet with the name and colour index, and the empty second
        // argument is passed as is.
        db.addSchet(editName, "", key, id_schet, mColorNumber);
    }

    private void openDialog(int i) {
        dlg2 = new dialog_balans_new_calc();
        Bundle args = new Bundle();
        // Stores the row position before the dialog opens so someEvent updates that row.
        id_bal = i;
        args.putInt("id_used", id_bal);
        args.putInt("who", 1);
        dlg2.setArguments(args);
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.setTransition(FragmentTransaction.TRANSIT_NONE);
        fr.add(dlg2, "dlg2");
        fr.commit();
    }

    @Override
    public void someEvent(String s, Integer i, String valName) {
        // Accepts a comma as the decimal mark, so "12,50" becomes 12.5f; text that is not a number
        // makes parseFloat throw.
        setBal(Float.parseFloat(s.replace(",", ".")), i, id_bal);
    }

    @Override
    public void someEventRemove(int who) {
        // Deletes the record, ignoring who, and closes the database before finishing.
        db.delSchet(id_schet);
        db.close();
        finish();
    }

    // Finds the next view id not yet used in the layout
    private int findId() {
        while (findViewById(++fID) != null) ;
        // Ids already used in the layout are skipped, and fID keeps growing across calls, so each
        // row gets a distinct id.
        return fID;
    }

}
