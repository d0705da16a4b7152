/*
 * Edits or creates one expense category and returns the outcome to the calling activity through
 * setResult. onCreate reads the edit target (id_db, 0 for a new category) and key_rashodi from the
 * intent, opens DB, and restores saved state or loads the stored row. It then builds the type
 * spinner, the parent preview and the color swatch in that order. Three dialogs report back
 * through the listener methods: the parent picker through someCategoryEvent, the color picker
 * through someColorEvent, and the delete confirmation through someEventRemove. Saving from the
 * toolbar or from the button goes through checker.
 */
package com.jaltetec.ru;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class category_new extends ActionBarActivity implements
        dialogs.onSomeEventListener, DialogColor.onSomeColorListener,
        dialog_cat_zapis.onSomeCategoryListener {
    private int key_edit = 0;
    /**
     * Row id of the category being edited; 0 means a new category. It decides the toolbar title,
     * whether the remove item exists, and which branch checker takes.
     */
    private int id_db = 0;
    /**
     * Id of the selected parent category. It is restored from saved state or loaded from the row,
     * and formSpinCat sets it to the first parent row when it is still 0.
     */
    private int spId_cat = 0;

    private DB db;
    private String[] colors;
    /**
     * Passed unchanged to every DB call and to the parent dialog, and kept across recreation in
     * onSaveInstanceState.
     */
    private int key_rashodi;
    /**
     * mColorCat is the resolved color value shown in the swatch. mColorNumber is its index into
     * colors and is the value written to the database.
     */
    int mColorCat;
    int mColorNumber;


    /**
     * Cursor position of spId_cat in the parent list built by formSpinCat.
     */
    int spPosCat = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category_new, menu);
        // A new category has nothing to delete, so the remove action is dropped from the menu.
        if (id_db == 0) {

            menu.removeItem(R.id.ab_remove);
            getSupportActionBar().setTitle(R.string.titles_cat_new);
        } else
            getSupportActionBar().setTitle(R.string.titles_cat_edit);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.ab_save:

                Log.d("asd", "  category , title= " + item.getTitle()
                        + ",key_edit=" + key_edit);
                checker();
                break;
            case R.id.ab_remove:
                Log.d("asd", "  category , title= " + item.getTitle());

                // Deletion is confirmed first: dialogs gets who=3, and its answer comes back
                // through someEventRemove.
                DialogFragment dlg1 = new dialogs();
                FragmentTransaction fr = getSupportFragmentManager()
                        .beginTransaction();
                fr.setTransition(FragmentTransaction.TRANSIT_NONE);
                Bundle args = new Bundle();
                args.putInt("who", 3);
                dlg1.setArguments(args);
                fr.add(dlg1, "dlg1");
                fr.commit();

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void someEventRemove(int who) {
        // Only the confirmation tagged 3 in onOptionsItemSelected triggers a delete.
        if (who == 3) {

            Cursor c = db.getCategoryForEdit(id_db);
            c.moveToFirst();
            int id_rod = c.getInt(c.getColumnIndex("id_roditel"));
            // An id_roditel of 0 marks a top-level category, which needs updRashodiDelCat. A
            // subcategory goes through updRashodiDelPodCat instead. Both paths return RESULT_OK
            // with "category"=true.
            if (id_rod == 0) {
                db.updRashodiDelCat(id_db, key_rashodi);
                Log.d("asd_remove_cat", " , key_rashodi=" + key_rashodi
                        + ",id_db=" + id_db);
                setResult(RESULT_OK,
                        new Intent().putExtra("category", true));
                finish();
            } else {
                db.updRashodiDelPodCat(id_db, key_rashodi);
                Log.d("asd_remove_cat", " , key_rashodi=" + key_rashodi
                        + ",id_db=" + id_db);
                setResult(RESULT_OK,
                        new Intent().putExtra("category", true));
                finish();
            }
        }
    }



    /**
     * Saves the form. It reads the name and the type spinner, picks the parent and color by
     * comparing the old parent with the new one, writes through DB.addCat, and finishes with
     * RESULT_OK.
     */
    private void checker() {
        EditText editName = (EditText) findViewById(R.id.editCatName);
        String catName = editName.getText().toString();
// Spinner
        Spinner sp = (Spinner) findViewById(R.id.spinCat);
        int id_cat;
        // Position 0 means a top-level category. spId_cat alone cannot show this, because
        // formSpinCat fills it with the first parent even for a top-level category.
        if (sp.getSelectedItemPosition() == 0)
            id_cat = 0;
        else
            id_cat = spId_cat;
// цвет
        int id_color =mColorNumber;
        int id_return = 0;


        // idRodOld and id_cat split into four cases, and exactly one of them runs: same parent,
        // parent changed, subcategory promoted, or category demoted.
        if (id_db > 0) {
            // если категория уже имеет Id, то значит редактируем

            Cursor cOld = db.getCategoryForEdit(id_db);
            cOld.moveToFirst();
            int idRodOld = cOld.getInt(cOld.getColumnIndex("id_roditel"));
            cOld.close();

            if (idRodOld == id_cat) {


                // With an unchanged parent, the color the user picked (mColorNumber) is stored,
                // even for a subcategory.
                db.addCat(catName, id_cat, id_color, key_rashodi, id_db);

            } else if ((idRodOld != 0) && (id_cat != 0)) {
                // меняем родительскую категорию
                db.updRoditelCategoryNew(id_cat, id_db);
                // A subcategory takes its parent's color. The same holds for a demoted category
                // and for a new subcategory.
                id_color=db.getColorCat(id_cat);
                db.addCat(catName, id_cat, id_color, key_rashodi, id_db);
            } else if ((idRodOld != 0) && (id_cat == 0)) {
                // подкатегория становится категорией
                db.updInCatCategoryNew(id_db, key_rashodi);
                db.addCat(catName, id_cat, id_color, key_rashodi, id_db);
            } else if ((idRodOld == 0) && (id_cat != 0)) {
                // категория становится подкатегорией
                db.updOutCatCategoryNew(id_db, key_rashodi);
                id_color=db.getColorCat(id_cat);
                db.addCat(catName, id_cat, id_color, key_rashodi, id_db);
            }

        } else {
            // A new subcategory inherits the parent's color. A new top-level category keeps
            // mColorNumber.
            if (id_cat!=0)
                id_color=db.getColorCat(id_cat);
            id_return = db.addCat(catName, id_cat, id_color, key_rashodi,
                    id_db);
        }

        // id_return is only set from addCat for a new category, so an edit returns 0.
        Intent i1 = new Intent();

        i1.putExtra("id_return", id_return);
        i1.putExtra("category", true);
        Log.e("asd_cat_new", "id_return=" + id_return);
        setResult(RESULT_OK, i1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        colors = getResources().getStringArray(R.array.colors_array);

        Intent in = getIntent();

        Tracker t = ((MyApplication) getApplication())
                .getTracker(MyApplication.TrackerName.APP_TRACKER);
        // The "edit", "key_rashodi" and "id_db" extras are read here. A missing int extra gives 0,
        // which means new-category mode.
        if (in != null) {
            key_edit = in.getExtras().getInt("edit");
            key_rashodi = in.getExtras().getInt("key_rashodi");
            id_db = in.getExtras().getInt("id_db");
            t.setScreenName("новая категория, редактирование");
        } else
            t.setScreenName("новая категория");

        Log.d("asd", " , key_edit=" + key_edit + ",id_db=" + id_db
                + "key_rashodi=" + key_rashodi);

        db = new DB(this);
        db.open();
        // Saved state takes priority over the database, so choices made before recreation survive.
        // The stored row is only read on a first start in edit mode.
        if (savedInstanceState != null) {
            key_rashodi = savedInstanceState.getInt("key_rashodi");
            mColorNumber = savedInstanceState.getInt("spId_color");
            spId_cat = savedInstanceState.getInt("spId_cat");
        }
        else if ((id_db > 0) && (savedInstanceState == null)) {
            Cursor c;
            c = db.getCategoryForEdit(id_db);

            c.moveToFirst();
            String editName = c.getString(c.getColumnIndex("name"));
            mColorNumber = c.getInt(c.getColumnIndex("color"));
            spId_cat = c.getInt(c.getColumnIndex("id_roditel"));
            c.close();

            // Устанавливаем переданный текст
            EditText tx = (EditText) findViewById(R.id.editCatName);
            tx.setText(editName);
        }
        // These must run after db.open() and after spId_cat is set. formTypeCat picks the spinner
        // position from spId_cat before formSpinCat can default it.
        formTypeCat();
        formSpinCat();
        formSpinColor();


// Убираем появление клавиатуры при старте
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findViewById(R.id.butSave).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checker();

                    }
                });
        // Tapping the parent row opens the parent picker dialog.
        findViewById(R.id.linCat).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDialogCat();

                    }
                });
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Fills the two-entry type spinner. Position 1 shows the parent chooser and hides the color
     * chooser, and position 0 does the reverse. A stored parent preselects position 1.
     */
    public void formTypeCat() {

        Spinner spin = (Spinner) findViewById(R.id.spinCat);
        ArrayList<String> list = new ArrayList<String>();

        String[] str = getResources().getStringArray(
                R.array.category_main_or_sub);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_category_new_item, str);
        // Определяем разметку для использования при выборе элемента
        adapter.setDropDownViewResource(R.layout.spinner_category_new_item);

        // Применяем адаптер к элементу spinner
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 1) {
                    findViewById(R.id.linCat).setVisibility(View.VISIBLE);
                    findViewById(R.id.linColor).setVisibility(View.GONE);


                } else {
                    findViewById(R.id.linCat).setVisibility(View.GONE);
                    findViewById(R.id.linColor).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // A category that already has a parent opens as a subcategory (1). Otherwise it opens as
        // top-level (0).
        int cur_ind = 0;

        if (spId_cat > 0)
            cur_ind = 1;

        spin.setSelection(cur_ind, true);
    }

    @Override
    protected void onDestroy() {
        // Closes the DB opened in onCreate.
        db.close();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // формируем сохраняемые данные

        outState.putInt("key_rashodi", key_rashodi);
        // The key "spId_color" holds the color index, not a color value.
        outState.putInt("spId_color", mColorNumber);
        outState.putInt("spId_cat", spId_cat);



        Log.d("asd", "onSaveInstanceState");
    }
    @Override
    public void someCategoryEvent(int color,int catId, String txtCat,String txtPodCat) {


        TextView tv=(TextView)findViewById(R.id.tvCatMain);
        tv.setText(txtCat);

        // Stores the parent chosen in dialog_cat_zapis and redraws its preview with formSpinCat.
        // Only catId and txtCat are used here.
        spId_cat=catId;
        Log.d("asd", "cat_id=" + catId);

         formSpinCat();

    }
    private void openDialogCat() {
        DialogFragment dlg2 = new dialog_cat_zapis();
        Bundle args = new Bundle();



        // The dialog gets key_rashodi and the edited id_db, and the flags mark a new-category
        // request hosted by an activity.
        args.putInt("key", key_rashodi);
        args.putBoolean("catNew", true);
        args.putBoolean("fragment", false);
        args.putInt("id_db", id_db);


        dlg2.setArguments(args);
        FragmentTransaction fr = getSupportFragmentManager()
                .beginTransaction();
        fr.setTransition(FragmentTransaction.TRANSIT_NONE);
        fr.add(dlg2, "dlg2");
        fr.commit();
    }

    /**
     * Shows the selected parent's colored initial and name. It finds the parent's position in the
     * cursor from getForSpinPodCatRashodi. For example, with rows _id 5, 8, 12 and spId_cat 8,
     * spPosCat becomes 1; with spId_cat 0 it first becomes 5 and spPosCat stays 0.
     */
    private void formSpinCat() {

        int i = 0;

        Cursor c = db.getForSpinPodCatRashodi(0, key_rashodi, id_db);
        if (c.moveToFirst()) {
            if (spId_cat == 0)
                spId_cat = c.getInt(c.getColumnIndex("_id"));

            do {
                if (c.getInt(c.getColumnIndex("_id")) == spId_cat) {
                    spPosCat = i;
                    // Jumping to the last row makes the following moveToNext return false, which
                    // ends the search at the first match.
                    c.moveToLast();
                }
                i++;
            } while (c.moveToNext());

        }

        // If spId_cat is not in the list, spPosCat keeps its previous value (0 at start). An empty
        // cursor leaves no parent to show.
        if (!c.moveToPosition(spPosCat)) { c.close(); return; }

        Resources res = getResources();
        // The row's color column indexes colors. That entry is a color resource name, which
        // getIdentifier turns into a resource id.
        int color = res.getColor(res.getIdentifier(
                colors[c.getInt(c.getColumnIndex("color"))], "color",
                getPackageName()));
        DrawCircle img = (DrawCircle) findViewById(R.id.img);
        String str = c.getString(c.getColumnIndex("name"));
        // The circle shows the first letter of the name, or "?" when the name is empty.
        img.setColorAndText(
                color,
                str.length() > 0 ? str
                        .substring(0, 1) : "?");


        ((TextView)findViewById(R.id.tvNameCat)).setText(c.getString(c.getColumnIndex("name")));
        c.close();


    }

    private void formSpinColor() {

        // Turns the stored index mColorNumber into a color value through the resource name in
        // colors.
        mColorCat=getResources().getColor(getResources().getIdentifier(colors[mColorNumber], "color",
                getPackageName()));

        DrawColor mDrCol=(DrawColor) findViewById(R.id.drColor);
        // Tapping the swatch opens DialogColor. Its pick returns through someColorEvent.
        mDrCol.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // открываем диалог выбора цвета
                        DialogFragment dlg2 = new DialogColor();
                        Bundle bun = new Bundle();

                        bun.putBoolean("fragment", false);
                        dlg2.setArguments(bun);

                        FragmentTransaction fr = getSupportFragmentManager()
                                .beginTransaction();
                        fr.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
                        fr.add(dlg2, "dlgCol");
                        fr.commit();
                    }
                });
       mDrCol.setColor(mColorCat);
    }

    @Override
    public void someColorEvent(int color,int colorNumber) {
        DrawColor mDrCol=(DrawColor) findViewById(R.id.drColor);
        mDrCol.setColor(color);
        mDrCol.invalidate();
        mColorCat = color;
        // Only mColorNumber reaches the database in checker. mColorCat is the color shown in the
        // swatch.
        mColorNumber=colorNumber;

    }
}
