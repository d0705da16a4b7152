/*
 * Shows the app's settings as a RecyclerView of seven fixed rows, whose titles and subtitles the
 * inner adapter builds from string resources and the default shared preferences. One click
 * listener turns a tapped row, or row 2's checkbox, into a position. That position opens the
 * start-section dialog, the currency screen, the flag toggle, the store page, the backup screen or
 * lock-pattern creation. The dialog answers through returnStartRazdel and the pattern screen
 * through onActivityResult; each rewrites the affected subtitle and notifies the adapter. Every
 * exit path reports RESULT_OK to the caller.
 */
package com.jaltetec.ru;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.haibison.android.lockpattern.LockPatternActivity;

// настройки приложения

public class PreferencesAct extends ActionBarActivity
        implements dialog_pref_starting.onPrefStartListener {

    final String TAG_PREF = "pref";

    private static final int REQUEST_PREMIUM = 12;
    private static final int REQ_CREATE_PATTERN = 13; //Номер запроса в onActivityResult (паттерн блокировки)

    /**
     * The default preferences are shared by the activity and the adapter; the adapter's
     * constructor already reads them.
     */
    SharedPreferences sp;

    private RecyclerView  mRecyclerView;
    MyAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // RESULT_OK is set at the start, so the caller sees OK whichever way the screen is closed.
        setResult(RESULT_OK);

        // This must be assigned before new MyAdapter(), because the adapter's constructor reads
        // start_razdel, pref_int_check and password from it.
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Устанавливаем нашу коасную панель как ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Включить кнопку Up на панельке
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // инициализируем rcView
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // используем этот параметр, если контент нашей
        // раскладки не влияет на размеры recycler view
        mRecyclerView.setHasFixedSize(true);

        // Определяем раскладку
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // создаем адаптер
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Sends one screen-view hit to the analytics tracker each time the screen is created.
        Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("настройки");
        t.send(new HitBuilders.AppViewBuilder().build());
    }


    // обработка нажатий выбора начального раздела
    void openDialog(){
        // The chosen start section is handled by the dialog; this screen only hears about it
        // through returnStartRazdel.
        FragmentTransaction dlgTran = getSupportFragmentManager().beginTransaction();
        dlgTran.setTransition(FragmentTransaction.TRANSIT_NONE);
        DialogFragment dlgFrag = new dialog_pref_starting();
        dlgTran.add(dlgFrag, "dialog_pref_starting");
        dlgTran.commit();
    }
    @Override
    public void returnStartRazdel(Integer i) {
        // Rebuilds row 0's subtitle from the stored start_razdel index and redraws just that row.
        mAdapter.initSubStart();
        mAdapter.notifyItemChanged(0);
        Log.i(TAG_PREF, "вернулся");
    }

    /**
     * Rows are held in two parallel arrays indexed by position, and getItemCount uses their
     * length. Adding a row therefore means growing both arrays and extending the click switch.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>  {

        // массивы с заголовками и подзаголовками
        String[] mTitles;
        String[] mSubTitles;
        boolean mChecked;
        /**
         * Field initializers run before the constructor body, so res is ready when the constructor
         * fills the titles.
         */
        Resources res = getResources();

        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView mTitle;
            public TextView mSubTitle;
            public CheckBox mCheck;
            public ViewHolder(View v) {
                super(v);
                mTitle = (TextView)v.findViewById(R.id.tvTitleItem);
                mSubTitle = (TextView)v.findViewById(R.id.tvSubTitleItem);
                mCheck = (CheckBox)v.findViewById(R.id.check);
            }
        }

        /**
         * getCheck has to run before initSubCheck, because row 2's subtitle is derived from
         * mChecked. If the package lookup fails, row 6's subtitle stays null and onBindViewHolder
         * hides it.
         */
        public MyAdapter() {
            mTitles = new String[7];
            mSubTitles = new String[7];
            mTitles[0] = res.getString(R.string.pref_starting);
            initSubStart();
            mTitles[1] = res.getString(R.string.pref_upr_val);
            mSubTitles[1] = res.getString(R.string.pref_change_add_val);
            mTitles[2] = res.getString(R.string.pref_int_title);
            getCheck();
            initSubCheck();
            mTitles[3] = res.getString(R.string.pref_social_ab_title);
            // A null subtitle makes onBindViewHolder hide the subtitle view for the store row.
            mSubTitles[3] = null;
            mTitles[4] = res.getString(R.string.pref_rezerv);
            mSubTitles[4] = res.getString(R.string.pref_rezerv_summary);
            mTitles[5] = "Пароль";
            password();
            mTitles[6] = res.getString(R.string.pref_about);
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
                String version = pInfo.versionName;
                mSubTitles[6] = version;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pref_lv_item, parent, false);

            // The same listener serves the whole row and its checkbox; MyOnClickListener tells
            // them apart by view id.
            v.setOnClickListener(mOnClickListener);
            v.findViewById(R.id.check).setOnClickListener(mOnClickListener);

            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            holder.mTitle.setText(mTitles[position]);
            if (mSubTitles[position] == null) {
                holder.mSubTitle.setVisibility(View.GONE);
            }
            else {
                holder.mSubTitle.setVisibility(View.VISIBLE);
                holder.mSubTitle.setText(mSubTitles[position]);
            }
            // The checkbox belongs only to row 2. Recycled holders can carry a visible checkbox
            // from row 2 into another row, so every other row hides it explicitly.
            if (position == 2){
                holder.mCheck.setChecked(mChecked);
                if (holder.mCheck.getVisibility() == CheckBox.GONE){
                    holder.mCheck.setVisibility(CheckBox.VISIBLE);
                }
            }
            else {
                if (holder.mCheck.getVisibility() == CheckBox.VISIBLE){
                    holder.mCheck.setVisibility(CheckBox.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mSubTitles.length;
        }

        public void initSubStart(){
            // The stored index, which defaults to 0, picks the label from razdel_array_pref.
            mSubTitles[0] = getResources().getStringArray(R.array.razdel_array_pref)
                    [sp.getInt("start_razdel",0)];
        }
        
        private void getCheck(){
            mChecked = sp.getBoolean("pref_int_check", false);
        }

        private void password(){
            if(sp.getBoolean("password", false)){
                mSubTitles[5] = "пароль установлен";
            }
            else {
                mSubTitles[5] = "пароль не установлен";
            }
        }

        /**
         * Flips the flag, commits it, and rewrites the subtitle. The caller then redraws row 2 so
         * the checkbox and text match.
         */
        private void setCheck(){
            mChecked = !mChecked;
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("pref_int_check", mChecked);
            editor.commit();
            initSubCheck();
        }

        private void initSubCheck(){
            mSubTitles[2] = mChecked ? res.getString(R.string.pref_int_on) : res.getString(R.string.pref_int_off);
        }
    }

    private final View.OnClickListener mOnClickListener = new MyOnClickListener();

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int pos;
            // getChildPosition works only for direct children of the RecyclerView. The checkbox
            // sits inside a row, so it is recognised by its id and mapped straight to row 2.
            if (v.getId() == R.id.check) pos = 2;
            else pos = mRecyclerView.getChildPosition(v);
            Log.d(TAG_PREF,"позиция=" + pos + ",view=" + v.toString());
            switch (pos){
                case 0:
                    // окошко с выбором начального раздела
                    openDialog();
                    break;
                case 1:
                    Intent intent;
                    intent = new Intent(PreferencesAct.this, valuts.class);
                    intent.putExtra("key_edit", 2);
                    intent.putExtra("key_rashodi", 1);
                    startActivity(intent);
                    break;
                case 2:
                    mAdapter.setCheck();
                    mAdapter.notifyItemChanged(2);
                    break;
                case 3:
                    // Opens the app's store page. If no app handles the market URI, the exception
                    // is swallowed and the tap does nothing.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse("market://details?id=com.jaltetec.ru"));
                    try { startActivity(goToMarket); } catch (ActivityNotFoundException e) { }
                    break;
                case 4:
                    Intent i = new Intent(PreferencesAct.this, rezerv.class);
                    startActivity(i);
                    break;
                case 5:
                    // Starts pattern creation; the outcome arrives in onActivityResult under
                    // REQ_CREATE_PATTERN.
                    Intent intentPass = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
                            null, PreferencesAct.this, LockPatternActivity.class);
                    startActivityForResult(intentPass, REQ_CREATE_PATTERN);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // новый паттерн блокировки
            case REQ_CREATE_PATTERN:
                // A cancelled pattern screen leaves both password preferences unchanged.
                if (resultCode == RESULT_OK) {
                    SharedPreferences.Editor editor = sp.edit();
                    // The "off" extra only clears the flag and leaves the stored password_txt in
                    // place. Otherwise the pattern's characters are joined into a String and
                    // stored, and the flag is set.
                    if (data.getBooleanExtra("off", false)){
                        editor.putBoolean("password", false);
                    }
                    else {
                        editor.putString("password_txt", String.valueOf(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));
                        editor.putBoolean("password", true);
                    }
                    editor.commit();
                    // Rewrites row 5's subtitle from the new flag, then redraws every row.
                    mAdapter.password();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The Up button closes the screen the same way back does, with RESULT_OK.
            case android.R.id.home:
                // Кнопка Назад в верхней панельке нажата
                setResult(RESULT_OK);
                finish();
                b= true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

}
