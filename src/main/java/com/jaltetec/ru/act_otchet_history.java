/*
 * Shows the history rows behind one report entry, using the filter, category, subcategory, key,
 * colour and title passed as intent extras. onCreate opens the database and starts loader 0, whose
 * MyCursorLoader runs db.getOchetHistory off the main thread with those values. The resulting
 * cursor goes to ListHistoryAdapter, which draws one row per record and shows a date header only
 * where the day changes. Tapping a row opens zapis_edit for a result, and a RESULT_OK reply makes
 * the loader query again. The screen view is also reported to the analytics tracker.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class act_otchet_history extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private DB db;
    ListHistoryAdapter sctAdapter;
    SharedPreferences sp;
    /**
     * Comes from the "key" extra; it is passed to the query and also picks the colour of every
     * sum: 1 gives green, any other value red.
     */
    private int key_rashodi;
    private MY moneyFormatter = new MY();
    String filtr = "";
    int page;
    int id_cat;
    int color;
    /**
     * Set from the "id_podCat" extra, or -1 when that extra is absent.
     */
    int id_podCat;
    /**
     * Names of colour resources, resolved to ids with getIdentifier; indexed by the "color" extra
     * and by each row's colorCat column.
     */
    private String[] mColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_otchet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mColors = getResources().getStringArray(R.array.colors_array);
        moneyFormatter.initInt(this);
        db = new DB(this);
        // The loader shares this DB instance, so it must be open before initLoader runs below.
        db.open();

        // Starts without a cursor, so getCount reports 0 rows until the loader delivers one.
        sctAdapter = new ListHistoryAdapter(this, null);

        findViewById(R.id.linSelDate).setVisibility(View.GONE);
        Intent in = getIntent();
        // Expects the starting Intent to carry extras; getExtras is dereferenced for each value.
        key_rashodi = in.getExtras().getInt("key");
        filtr = in.getExtras().getString("filtr");
        id_cat = in.getExtras().getInt("id_cat");
        id_podCat = in.getExtras().getInt("id_podCat", -1);
        color = in.getExtras().getInt("color");
        String name = in.getExtras().getString("name");
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The "color" extra indexes mColors; the resource named there is looked up in this package
        // and used as the toolbar background.
        Drawable d = getResources().getDrawable(getResources().getIdentifier(mColors[color],"color",getPackageName()));
        getSupportActionBar().setBackgroundDrawable(d);


        ListView lvMain = (ListView) findViewById(R.id.list);
        lvMain.setAdapter(sctAdapter);
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's shared cursor; it is moved to the tapped
                // row again before its columns are read.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                c.moveToPosition(position);
                Log.e("asd", "count=" + c.getCount());
                int id_key = c.getInt(c.getColumnIndex("id_key"));

                Intent i1 = null;
                // Record kinds 1 and 2 both open zapis_edit. id_key is also used as the request
                // code, and the editor receives both the operation id and the history row's _id.
                switch (id_key) {
                    case 1:
                    case 2:
                        i1 = new Intent(act_otchet_history.this, zapis_edit.class);
                        break;
                }
                i1.putExtra("key", id_key);
                i1.putExtra("id_db", c.getInt(c.getColumnIndex("id_oper")));
                i1.putExtra("id_h_db", c.getInt(c.getColumnIndex("_id")));
                startActivityForResult(i1, id_key);
            }
        });
        // Loader id 0 is the one onActivityResult reloads.
        getSupportLoaderManager().initLoader(0, null, this);
        // Get tracker.
        Tracker t = ((MyApplication) getApplication()).getTracker(
                MyApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("история из отчетов");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader copies the query values when it is created, so later changes to these fields
        // do not reach it.
        return new MyCursorLoader(this, db, filtr, key_rashodi,id_cat,id_podCat);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.e("asd", "swapCursor in loader");
        // The adapter takes the new cursor and redraws the list.
        if (sctAdapter != null)sctAdapter.swapCursor(cursor);

        // Once a result arrives, the progress indicator is hidden and tvNull is shown if the query
        // returned no rows.
        findViewById(R.id.pbLoad).setVisibility(View.GONE);
        if (cursor.getCount() == 0) findViewById(R.id.tvNull).setVisibility(View.VISIBLE);
    }

    /**
     * Left empty, so the adapter keeps whatever cursor it last received.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("asd","result in otchet_gistory_fragment");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Runs the query on loader 0 again so an edited record shows its new values; any other
            // result code leaves the list unchanged.
            getSupportLoaderManager().getLoader(0).forceLoad();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // ( app icon ) Respond to the action bar's Up/Home button
            case android.R.id.home:
                Log.d("asd","ok_home");
                // Up closes this activity and returns to the screen that started it.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it holds no reference to the activity, only to the DB and the query values.
     */
    static class MyCursorLoader extends CursorLoader {
        DB db;
        String filtr;
        int key;
        int id_cat;
        int page;
        int id_podCat;

        public MyCursorLoader(Context context, DB db, String filtr, int key, int id_cat, int id_podCat) {
            super(context);
            this.db = db;
            this.filtr = filtr;
            this.key = key;
            this.id_cat = id_cat;
            this.id_podCat = id_podCat;
        }

        @Override
        public Cursor loadInBackground() {
            Log.e("asd", "load cursor dalee");
            Log.i("asd", "filtr=" + filtr);
            // Runs on the loader's background thread; the returned cursor reaches onLoadFinished.
            return db.getOchetHistory(filtr, key,id_cat,id_podCat);
        }
    }

    /**
     * An inner class, because getView reads the activity's mColors, moneyFormatter and
     * key_rashodi.
     */
    public class ListHistoryAdapter extends BaseAdapter  {
        int color;
        Resources res = getResources();
        Context context;
        /**
         * A single Calendar is reused by every getView call to turn the stored millis into dates.
         */
        Calendar c;
        SimpleDateFormat ff,fd,ft;
        Cursor cursor;
        LayoutInflater inflater;
        DrawSquare img;
        String mCat,mPodCat,strDate,mOpis,strMoving,strChange;
        View itemView;
        TextView tv;
        ViewHolderHistory holder;


        public ListHistoryAdapter(Context context, Cursor cursor) {
            this.context=context;
            this.cursor=cursor;
            this.inflater=(LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            c = Calendar.getInstance();

            ff = new SimpleDateFormat("dd.MM.yyyy HH:mm",
                    Locale.getDefault());
            fd = new SimpleDateFormat("dd.MM.yyyy",
                    Locale.getDefault());
            ft = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            strChange=res.getString(R.string.history_change);
            strMoving=res.getString(R.string.history_moving);
        }

        /**
         * Replaces the cursor and tells the ListView to query the adapter again.
         */
        public void swapCursor(Cursor newCursor) {
            Log.e("asd", "swapCursor in adapter");
            this.cursor=newCursor;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // выводим нужное количество строк
            Log.e("asd","getCount");
            // Before the first load the cursor is null, which shows as an empty list.
            if (this.cursor==null){
                Log.e("asd","null");
                return 0;
            }else{
                Log.e("asd","count="+this.cursor.getCount());
                return this.cursor.getCount();
            }
        }

        @Override
        public Cursor getItem(int position) {
            // вот здесь нужно сказать - какую выбрали строку
            cursor.moveToPosition(position);
            return cursor;
        }

        @Override
        public long getItemId(int position) {
            // вот здесь - какой ID
            cursor.moveToPosition(position);
            return cursor.getLong(cursor.getColumnIndex("_id"));
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row view and holder are kept in fields and overwritten on each call.
            itemView = convertView;
            cursor.moveToPosition(position);
            // A new row is inflated and its child views are cached in a holder kept as the view
            // tag; recycled rows reuse that holder.
            if (itemView == null) {

                itemView = inflater.inflate(R.layout.list_history_item, null);
                holder=new ViewHolderHistory();
                holder.txtDate=(TextView)itemView.findViewById(R.id.tvDate);
                holder.txtTime=(TextView)itemView.findViewById(R.id.tvTime);
                holder.txtSchet=(TextView)itemView.findViewById(R.id.schetName);
                holder.txtSumma=(TextView)itemView.findViewById(R.id.tvSumma);
                holder.txtVal=(TextView)itemView.findViewById(R.id.tvValuta);
                holder.txtCat=(TextView)itemView.findViewById(R.id.tvCat);
                holder.img=(DrawCircle)itemView.findViewById(R.id.img);
                holder.txtDate=(TextView)itemView.findViewById(R.id.tvDate);
                holder.imgFonDate=(ImageView)itemView.findViewById(R.id.ImgFonDate);
                holder.txtDop=(TextView)itemView.findViewById(R.id.tvDop);
                itemView.setTag(holder);
            }else{
                holder=(ViewHolderHistory)itemView.getTag();
            }

            // The date column holds epoch milliseconds; the time and the day are formatted
            // separately.
            c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
            holder.txtTime.setText(ft.format(c.getTime()));
            holder.txtDate.setText(fd.format(c.getTime()));
            strDate=fd.format(c.getTime());
            // the date header is shown only on the first row of each day
            if (position>0 && cursor.moveToPrevious()){
                c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
                if (strDate.equals(fd.format(c.getTime()))){
                    holder.txtDate.setVisibility(View.GONE);
                    holder.imgFonDate.setVisibility(View.GONE);
                }else{
                    holder.txtDate.setVisibility(View.VISIBLE);
                    holder.imgFonDate.setVisibility(View.VISIBLE);
                }
                cursor.moveToNext();
            }else{
                holder.txtDate.setVisibility(View.VISIBLE);
                holder.imgFonDate.setVisibility(View.VISIBLE);
            }
            holder.txtSchet.setText(cursor.getString(cursor.getColumnIndex("schetName")));
            holder.txtSumma.setText(moneyFormatter.formatSumma(cursor.getFloat(cursor.getColumnIndex("summa"))));
            holder.txtVal.setText(cursor.getString(cursor.getColumnIndex("valName")));
            mOpis=cursor.getString(cursor.getColumnIndex("opis"));
            // An empty description hides the extra line entirely.
            if (mOpis.length()>0){
                holder.txtDop.setVisibility(View.VISIBLE);
                holder.txtDop.setText(mOpis);
            }else{
                holder.txtDop.setVisibility(View.GONE);
            }
            mCat=cursor.getString(cursor.getColumnIndex("catName"));
            mPodCat=cursor.getString(cursor.getColumnIndex("podCatName"));
            // Without a subcategory only the category is shown; otherwise the text is "category /
            // subcategory".
            if (mPodCat==null) {
                holder.txtCat.setText(mCat);
            }else{
                holder.txtCat.setText(mCat+" / "+mPodCat);
            }
            // draw Circle
            color=res.getColor(res.getIdentifier(
                    mColors[cursor.getInt(cursor.getColumnIndex("colorCat"))], "color", getPackageName()));
            // colorCat indexes mColors for the circle colour. The circle shows the category's
            // first letter, or the first letters of category and subcategory, for example "Food"
            // and "Cafe" give F and C; with no category name it shows "?".
            if (mCat!=null && mCat.length()>0) {
                if (mPodCat==null ||mPodCat.length()==0){
                    holder.img.setColorAndText(color,mCat.substring(0,1));
                }else{
                    holder.img.setColorAndDoubleText(color,mCat.subSequence(0,1),mPodCat.subSequence(0,1));
                }
            }else{
                holder.img.setColorAndText(color, "?");
            }
            // Also stored on the circle view's own field.
            holder.img.color=color;

            // The sum colour depends only on the screen's key, not on the row.
            if (key_rashodi==1){
                color=res.getColor(R.color.Green2);
            }else{
                color=res.getColor(R.color.Red2);
            }
            holder.txtSumma.setTextColor(color);
            holder.txtVal.setTextColor(color);

            Log.i("asd","item="+position);
            return itemView;
        }



    }
    /**
     * Opens dialog_history as a dialog fragment tagged "dlg1" and passes who as its argument.
     */
    public void openDialog(int who) {
        DialogFragment dlg1 = new dialog_history();
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.setTransition(FragmentTransaction.TRANSIT_NONE);
        Bundle args = new Bundle();
        args.putInt("who", who);
        dlg1.setArguments(args);
        fr.add(dlg1, "dlg1");
        fr.commit();
    }

    /**
     * Views found once for each inflated row, so recycled rows skip the findViewById calls.
     */
    static class ViewHolderHistory {
        TextView txtSchet,txtCat,txtTime,txtDate,txtSumma,txtVal,txtDop;
        ImageView imgFonDate;
        DrawCircle img;

    }
}
