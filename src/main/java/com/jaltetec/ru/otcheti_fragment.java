/*
 * Shows one page of a spending report: the stored date range is shifted by this page's offset into
 * an SQL filter, category totals are drawn as a pie diagram, and the same totals are listed
 * through loader 0 and GroupListAdapter. Tapping a category slides its row to the top of the list,
 * highlights its sector, and loads its sub-categories through loader 1 into ChildListAdapter.
 * Handlers h and h2 each wait for two messages, the end of the slide and the end of a load, before
 * showing the list again. Long presses open the history screen for a category or sub-category. The
 * fields filtr, allSum, allSumCat and kolvo are shared by the drawing code, the adapters and the
 * loader callbacks.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Hosts one report page and serves as the loader callbacks for both list modes: loader id 0
 * returns category totals and loader id 1 returns sub-category totals.
 */
public class otcheti_fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
    private ListView lvMain;
    ViewGroup.LayoutParams mParams;
    private ViewGroup mView;
    private View mViewDrag;
    private ChildListAdapter chAdapter;
    private GroupListAdapter grAdapter;
    /**
     * Period offset from the current one, in days, ranges, months or years depending on dateMode.
     * 0 is the current period and negative values are earlier ones.
     */
    private int page;
    private int key_rashodi;
    /**
     * SQL condition on R.date built by initDateTop. It is passed to every DB query and to each
     * loader when that loader is created.
     */
    private String filtr;
    private Resources res;
    private DB db;
    /**
     * Total over all categories plus 0.001, so a page with no records never divides by zero. It is
     * the denominator for pie angles and group-row percents.
     */
    private double allSum;
    /**
     * Sum of the tapped category, used as the denominator for sub-category row percents.
     */
    private double allSumCat;
    public String[] mColors;
    private Handler h, h2;
    /**
     * Count the arrival of messages 5 and 10 for h and h2. Each transition resets both to 0 and
     * shows the list when its count reaches 2.
     */
    private int tempHandler, tempHandler2;
    RelativeLayout relLay;
    //true - список категорий, false - подкатегории выбранной категории
    private boolean main = true;
    private boolean history = false;
    /**
     * Parallel per-sector arrays filled by formForKrug: percent of the total, start angle and
     * sweep in degrees.
     */
    private float[] procent, from, dlina;
    /**
     * Screen y of the tapped row before it was moved, used to slide it back when returning to the
     * category list.
     */
    private float coord_y;
    private int[] color;
    /**
     * Length in ms of the slide animations; the handler messages are delayed by the same amount.
     */
    private int duration;
    /**
     * Colour, id and name of the category tapped last, kept for the long press on the moved row.
     */
    private DragInfo mInfo;
    /**
     * Row count from loader 0, used to turn a list position into a pie sector index.
     */
    private int kolvo;
    LayoutInflater inflater;
    private int height, width;
    diagramma diag;
    private MY my = new MY();
     
    private final boolean d = true;
    private final int REQUEST_HISTORY = 22;
    
    /**
     * Packs the page number and the key_rashodi value into the arguments. onCreate turns the page
     * number into the offset used here.
     */
    static Fragment newInstance(int page, int key_rashodi) {
       Fragment pageFragment = new otcheti_fragment();
       Bundle arguments = new Bundle();
       arguments.putInt("page", page);
       arguments.putInt("key_rashodi", key_rashodi);
       pageFragment.setArguments(arguments);
       return pageFragment;
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // The argument is centred on 500: 500 gives offset 0 and 498 gives -2.
        page = (500 - getArguments().getInt("page")) * -1;
        key_rashodi = getArguments().getInt("key_rashodi");
        // Placeholder until a category is tapped.
        mInfo = new DragInfo(0, "", 0);
        res = getResources(); 
        mColors = res.getStringArray(R.array.colors_array);
        my.initInt(getActivity());
        // The DB is opened once here and shared with the loaders, which query it from a background
        // thread.
        db = new DB(getActivity());
        db.open();   
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

      this.inflater = inflater;
      mView = (ViewGroup) inflater.inflate(R.layout.otcheti_fragment, container, false);
      // Must run first, because it sets filtr, which formListMain's listeners, drawDiag and the
      // loader all read.
      initDateTop();  
      formListMain();
      // Draws the pie from a direct query so it appears before the loader delivers. onLoadFinished
      // redraws it for loader 0.
      drawDiag();
    
      // Starts the category load. onLoadFinished swaps the cursor into grAdapter and posts message
      // 10 to h2.
      getLoaderManager().initLoader(0, null, this);
      // Creates the two handlers used by onLoadFinished and the click listeners.
      initHandler();
  
     
   return mView; 
}  
    /**
     * Recomputes the sector arrays, sizes the diagram as a square 1.7/3 of the screen's shorter
     * side, loads the per-currency totals shown as labels, and replaces the old diagram view.
     * Example: a 1080×1920 portrait screen gives 1080 / 3 × 1.7 = 612 px.
     */
    protected void drawDiag() {
        
        formForKrug();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float disH = metrics.heightPixels;
        float disW = metrics.widthPixels;
        // The shorter side is used in both orientations, so the diagram keeps the same size after
        // rotation.
        if (disH > disW) {
        //portrait
            Log.d("asd", "disH \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            width = (int) (disW / 3f * 1.7f);
            height = width;
        } else {
        //landscape
            Log.d("asd", "disW \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            width = (int) (disH / 3f * 1.7f);
            height = width;
        }
        
        
        
        
        
        // One label pair per row: the formatted sum and its currency name, in matching positions
        // of summas and vals.
        Cursor c2 = db.getOtchetSummaAllWithVals(key_rashodi, filtr);
        String[] summas = new String[c2.getCount()];
        String[] vals = new String[c2.getCount()];
        if(c2.moveToFirst()){
        int i = 0;
            do{
                summas[i] = my.formatSumma(c2.getFloat(c2.getColumnIndex("summa")));
                vals[i] = c2.getString(c2.getColumnIndex("valName"));
                i++;
            }while (c2.moveToNext());
        }
        c2.close();

        LinearLayout lin = (LinearLayout) mView.findViewById(R.id.linForDiag);
        // drawDiag runs again on every loader-0 result, so the old diagram is removed to avoid
        // stacking views.
        lin.removeAllViews();
        diag = new diagramma(getActivity());
        diag.init(color, dlina, from, procent, width, height, summas, vals);
        diag.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        lin.addView(diag);
        
    }
    
    /**
     * Walks the category cursor from last row to first, so sector i belongs to row cnt - 1 - i. It
     * leaves a 5-degree gap before every sector after the first. Example: with 3 categories and
     * sums 20, 30 and 50 met in that order, 345 degrees remain; the sweeps are about 69, 103.5 and
     * 172.5, and the start angles are 0, 74 and 182.5.
     */
    private void formForKrug(){
      Log.e("asd", "void-formforkrug");
      // The float 0.001 is added to a double sum; its tiny effect shows up in percents only beyond
      // the first decimal.
      allSum = db.getOtchetSummaAll(key_rashodi, filtr) + 0.001f;
      Cursor c = db.getOtchetGroupCategory(key_rashodi, filtr);
      int i = 0, cnt = c.getCount();
        color = new int[cnt];
        dlina = new float[cnt];
        from = new float[cnt];
        procent = new float[cnt];
        float dd = 0f;
        if (c.moveToLast()) {
            do {
                color[i] = c.getInt(c.getColumnIndex("color"));
                double aa = c.getDouble(c.getColumnIndex("summa"));
                //сектора разделены промежутками по 5 градусов
                dlina[i] = (float) ((360 - cnt * 5) * aa / allSum);
                from[i] = 5f * i + dd;
                dd += dlina[i];
                procent[i] = (float) ((100d * aa) / allSum);
                i++;
            } while (c.moveToPrevious());
        }
        c.close();
    };

    /**
     * Must run before any message is posted, because onLoadFinished and the click listeners post
     * to h and h2.
     */
    public void initHandler() {
        h = new Handler(hc);
        h2 = new Handler(hc2);
    }
    
    /**
     * Used when opening a category. Message 5 arrives after the slide ends and message 10 arrives
     * when loader 1 finishes. The sub-category list is shown only after both, whichever comes
     * first.
     */
    Handler.Callback hc = new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10 || msg.what == 5)
                tempHandler++;
            if (tempHandler == 2)
                lvMain.setVisibility(View.VISIBLE);
            return false;
        }
    };   
    
    /**
     * Used when returning to the categories. Message 5 arrives after the slide back and message 10
     * arrives from loader 0. After both, the moved row is removed from relLay and the category
     * list is shown.
     */
    Handler.Callback hc2 = new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10 || msg.what == 5) 
                tempHandler2++;
            if (tempHandler2 == 2) {
                relLay.removeView(mViewDrag);
                lvMain.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    
    /**
     * Reopens the DB before the check and starts the new-entry screen with request code 2 only
     * when checkSchet returns true.
     */
    public void openNewZapis() {
        //новая запись
        db.open();
        if(db.checkSchet())
        startActivityForResult(new Intent(getActivity(), zapis_new_main.class), 2);
    }
    
    public void formListMain(){
        lvMain = (ListView) mView.findViewById(R.id.list);
        FloatingActionButton fab = (FloatingActionButton) mView.findViewById(R.id.fab);
        //анимация фаб
        if (fab != null) {
            // Fades the button in from transparent to 75% opacity over 500 ms.
            ObjectAnimator anim = ObjectAnimator.ofFloat(fab, "alpha", 0f, 0.75f).setDuration(500);
            anim.start();
        }
        // Links the button to the list's scrolling.
        fab.attachToListView(lvMain);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewZapis();
            }
        });
        // Both adapters start without a cursor, so getCount returns 0 until a loader delivers.
        grAdapter = new GroupListAdapter(getActivity(), null);
        chAdapter = new ChildListAdapter(getActivity(), null);
        lvMain.setAdapter(grAdapter);
          
        relLay = (RelativeLayout) mView.findViewById(R.id.relLay);
        //долгий клик. открываем список записей
        lvMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
                // The adapter's getItem returns its shared cursor already moved, so values must be
                // read before anything else moves it.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                c.moveToPosition( position );
                Intent i1 = new Intent(getActivity(), act_otchet_history.class);
                String name;
                if(main){
                    i1.putExtra("id_cat", c.getInt(c.getColumnIndex("id_cat")));
                    i1.putExtra("id_podCat", -1);
                    name = c.getString(c.getColumnIndex("catName"));
                } else {
                    i1.putExtra("id_podCat", c.getInt(c.getColumnIndex("id_podCat")));
                    i1.putExtra("id_cat", c.getInt(c.getColumnIndex("id_cat")));
                    name = c.getString(c.getColumnIndex("catName2"));
                    name += c.getString(c.getColumnIndex("catName")) == null ? " / " + res.getString(R.string.rashodi_not_category) : " / " + c.getString(c.getColumnIndex("catName"));
                }
                i1.putExtra("color", c.getInt(c.getColumnIndex("color")));
                i1.putExtra("key", key_rashodi);
                i1.putExtra("filtr", filtr);
                i1.putExtra("name", name);
                startActivityForResult(i1, REQUEST_HISTORY);
                return true;
            }
        });
        //простой клик
        //нижний список
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> l, View v, final int position, long arg3) {
             // A new transition starts, so both counters must begin again from zero.
             tempHandler = tempHandler2 = 0;
             Cursor c = (Cursor) l.getItemAtPosition(position);
             c.moveToPosition( position );
             //рисуем выбранный pie item
             //главная
             if(main){
                 // Converts the position to the reversed sector order of formForKrug. With kolvo
                 // 4, position 0 maps to sector 3.
                 diag.drawOnDiag(kolvo - position - 1);
                 mInfo.color = c.getInt(c.getColumnIndex("color"));
                 mInfo.id_cat = c.getInt(c.getColumnIndex("id_cat"));
                 mInfo.catName = c.getString(c.getColumnIndex("catName"));
                 // Flipped before the animation, so a second tap on the list is handled in
                 // sub-category mode.
                 main = false;
                 Log.d("asd", "sctAdapterGroup");
                 int[] location = new int[2];
                 lvMain.getLocationOnScreen(location);
                 
                 int[] location2 = new int[2];
                 v.getLocationOnScreen(location2);
                
                 // Only the y coordinate is stored; the return animation measures from it.
                 coord_y = location2[1];
                 // обнуляем адаптер
                 lvMain.setAdapter(null);
                 // The first row needs no slide, so its animation and the delayed messages run at
                 // once. Other rows take 300 ms.
                 duration = position == 0 ? 0 : 300;
                 mViewDrag = v;
                 
                 //id нужен, чтобы расположить список под выбранным элементом
                 mViewDrag.setId(R.id.mDrawItem);
                 relLay.addView(mViewDrag);
                  //прячем список и ставим его под выбранный элемент
                      lvMain.setVisibility(View.GONE);
                      // The BELOW rule points at the id given to the moved row above, so the
                      // sub-category list is laid out under it.
                      mParams = lvMain.getLayoutParams();
                      ((RelativeLayout.LayoutParams) mParams).addRule(RelativeLayout.BELOW, R.id.mDrawItem);
                  
                  
                     
                    //клик по выбранному элементу - возврат к списку категорий
                      
                      mViewDrag.setOnClickListener(new View.OnClickListener() {
                         @Override
                      public void onClick(View v) {
                             diag.drawOnAll();
                             main = true;
                             int[] location = new int[2];
                             v.getLocationOnScreen(location);
                      
                      //квадратик возвращаем
                             ObjectAnimator.ofFloat(mViewDrag, "translationY", 0, coord_y - location[1]).setDuration(duration).start();
                              
                             lvMain.setVisibility(View.GONE);
                             getLoaderManager().getLoader(0).forceLoad();
                             lvMain.setAdapter(grAdapter);
                             h2.sendEmptyMessageDelayed(5, duration);
                      }
                      });
                      

                     //УДЕРЖИВАЕМ КАРТУ,
                     //ЗАТЕМ ПОПАДАЕМ В ИСТОРИЮ ЭТОГО РАЗДЕЛА
                    
                    mViewDrag.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                        Cursor c = (Cursor) l.getItemAtPosition( position );
                        c.moveToPosition( position );
                        Intent i1 = new Intent(getActivity(), act_otchet_history.class);
                        i1.putExtra("color", mInfo.color);
                        i1.putExtra("key", key_rashodi);
                        i1.putExtra("filtr", filtr);
                        i1.putExtra("name", mInfo.catName);
                        i1.putExtra("id_cat", mInfo.id_cat);
                        startActivityForResult(i1, REQUEST_HISTORY);
                        
                        return true;
                        }
                    });
                     // The extra 50 ms lets the slide finish before h can count this message.
                     h.sendEmptyMessageDelayed(5, duration+50);
                    //устанавливаем pivot y
                    ViewHelper.setPivotY(mViewDrag, 0);
                    //а вот здесь запускается анимация
                    
                    ObjectAnimator.ofFloat(mViewDrag, "translationY", location2[1] - location[1], 0).setDuration(duration).start();
                    Bundle bun = new Bundle();
                    bun.putInt("id_cat", mInfo.id_cat);
                    // Read before the loader restarts, because ChildListAdapter divides by it
                    // while binding rows.
                    allSumCat = c.getFloat(c.getColumnIndex("summa"));
                    bun.putInt("id_val", c.getInt(c.getColumnIndex("id_val")));
                    // restartLoader replaces loader 1, so each tap queries with the new id_cat and
                    // id_val. The result posts message 10 to h.
                    getLoaderManager().restartLoader(1, bun, otcheti_fragment.this);
                    //обновляем
                    lvMain.setAdapter(chAdapter);
                    }

            }// конец простого клика
                    
            
        });
    }

    
    
     
    
    /**
     * The loader id picks the query. filtr and key_rashodi are copied into the loader when it is
     * created.
     */
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle arg1) { 
        return new MyCursorLoader(getActivity(), db, filtr, key_rashodi, id, arg1);
    }
  
    /**
     * Runs the report query off the main thread against the fragment's shared DB object.
     */
    static class MyCursorLoader extends CursorLoader {

        int page, id, key;
        String filtr;
        DB db;
        Bundle bun;
        

        public MyCursorLoader(Context context, DB db, String filtr, int key_rashodi, int id, Bundle arg1) {
            super(context);
            this.db = db;
            this.filtr = filtr;
            this.key = key_rashodi;
            this.id = id;
            bun = arg1;
        }

        @Override
        protected void onForceLoad() {
            super.onForceLoad();
            Log.e("asd", "forced loader id=" + id);
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor;
            Log.e("asd", "load cursor dalee");
            Log.i("asd", "filtr=" + filtr);
            // Only id 0 works without a bundle; any other id reads id_cat and id_val from the
            // bundle given to restartLoader.
            if (id == 0) {
                cursor = db.getOtchetGroupCategory(key, filtr);
            } else {
                cursor = db.getOtchetChildCategory(key, bun.getInt("id_cat"), filtr, bun.getInt("id_val"));
            }
            Log.e("asd", "cursor.getCount=" + cursor.getCount());
            return cursor;
        }
    }

    /**
     * For loader 0, sets kolvo and redraws the pie so its sectors match the list, then posts 10 to
     * h2. For loader 1, posts 10 to h. After either, it hides the progress bar, and if the result
     * is empty it shows the empty message and hides the diagram.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
            Cursor cursor) {
        Log.e("asd", "id=" + loader.getId());
        switch (loader.getId()) {
        case 0:
            if (grAdapter != null) {
                grAdapter.swapCursor(cursor);
                // kolvo is only updated when grAdapter exists, and it must be set before the next
                // tap uses it for the sector index.
                kolvo = cursor.getCount();
                drawDiag();
            }
            h2.sendEmptyMessage(10);
            break;
        case 1:
            if (chAdapter != null)
                chAdapter.swapCursor(cursor);
            h.sendEmptyMessage(10);
            break;
        default:
            break;
        }
        Log.e("asd", "swapCursor in loader");
         mView.findViewById(R.id.pbLoad).setVisibility(View.GONE);
         //если пусто - показываем сообщение
         if(cursor.getCount() == 0){
             mView.findViewById(R.id.tvNull).setVisibility(View.VISIBLE);
             mView.findViewById(R.id.linForDiag).setVisibility(View.GONE);
         }
    }



    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> arg0) {
        
    }

    /**
     * Reads dateFrom, dateTo and dateMode from the default preferences, shifts the range by page,
     * writes the label and builds filtr. dd is the inclusive length of the stored range: a day
     * stored from midnight to 23:59:59.999 gives 86 400 000 ms, so page -1 moves both ends back
     * exactly one day.
     */
    private void initDateTop() { 
        
        String text = "";
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
         long dateFromNew = sp.getLong("dateFrom", 0L );
         long dateToNew = sp.getLong( "dateTo", 0L );
         int dateMode = sp.getInt("dateMode", 0);
         // The +1 turns the inclusive end into a length, so shifted ranges touch without
         // overlapping.
         long dd = dateToNew - dateFromNew + 1L;
    
         Calendar c = Calendar.getInstance();
         SimpleDateFormat ff;
         ff = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());  
         switch (dateMode){
         //день
         case 0:
              dateFromNew = dateFromNew + page * dd;
              dateToNew = dateToNew + page * dd;
              c.setTimeInMillis(dateFromNew);
              
              text = ff.format(c.getTime());
              break;
           //промежуток времени
         case 1:
             dateFromNew = dateFromNew + page * dd;
             dateToNew = dateToNew + page * dd;
             c.setTimeInMillis(dateFromNew);
             text = ff.format(c.getTime());
             c.setTimeInMillis(dateToNew);
             text = text + "  -  " + ff.format(c.getTime());
             break;
         case 2:
             //месяц
             //ищем начальную дату
             c.setTimeInMillis(dateFromNew);
             // The month is shifted by calendar months, not by dd, so months of different lengths
             // line up.
             c.add(Calendar.MONTH, page);
             // The start keeps the time of day of the stored dateFrom; only the day becomes the
             // first of the month.
             c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
             dateFromNew = c.getTimeInMillis();
             //конечная
             c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
             c.set(Calendar.HOUR_OF_DAY, 23);
             c.set(Calendar.MINUTE, 59);
             c.set(Calendar.SECOND, 59);
             c.set(Calendar.MILLISECOND, 999);
             dateToNew = c.getTimeInMillis();
             //текстовое значение
             SimpleDateFormat ff1;
             DateFormatSymbols russSymbol;
             // When the lang resource is "ru", explicit nominative month names are used with the
             // "MMMM, yyyy" pattern. Otherwise the default locale's names are used.
             if(getResources().getString(R.string.lang).equals("ru"))
             {
				 russSymbol = new DateFormatSymbols();
				 String[] russianMonat  = new String[]{"январь", "февраль", "март", "апрель", "май",
				                                         "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь"};
				 russSymbol.setMonths(russianMonat);
				 ff1 = new SimpleDateFormat("MMMM, yyyy", russSymbol);
			 } else
				 ff1 = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
			 // The calendar is at the month's end here, which is still the same month and year as
			 // the start.
			 text = ff1.format(c.getTime());
             break;
         case 3:
             //год
               //ищем начальную дату
             c.setTimeInMillis(dateFromNew);
             c.add(Calendar.YEAR, page);
             // The start moves to 1 January of the shifted year. The end is the stored dateTo
             // shifted by the same number of years.
             c.set(Calendar.DAY_OF_YEAR, c.getActualMinimum(Calendar.DAY_OF_YEAR));
             dateFromNew = c.getTimeInMillis();
             //конечная
             c.setTimeInMillis(dateToNew);
             c.add(Calendar.YEAR, page);
             dateToNew = c.getTimeInMillis();
             //текстовое значение    
             ff = new SimpleDateFormat("yyyy", Locale.getDefault());
             c.setTimeInMillis(dateFromNew);
             text = ff.format(c.getTime());                                      
             break;
         case 4:
             //произвольное
             dateFromNew = dateFromNew + page * dd;
             dateToNew = dateToNew + page * dd;
             c.setTimeInMillis(dateFromNew);
             text = ff.format(c.getTime());
             c.setTimeInMillis(dateToNew);
             text = text + "  -  " + ff.format(c.getTime());
             break;
         // For any other mode the label stays empty and filtr uses the stored range unshifted.
         default:
         }



            // Both ends are inclusive, giving for example " R.date>=1000  AND  R.date<=2000".
            filtr = " R.date>=" + dateFromNew + "  AND  R.date<=" + dateToNew;
         ((TextView) mView.findViewById(R.id.tvSelDate)).setText( text );
    }
    
    /**
     * Caches a row's three TextViews in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtSumma, txtVal, txtCat;
    }
    
    /**
     * Binds sub-category rows. Each row shows the sum, the currency, and the name with its share
     * of the tapped category; a null name shows the no-category text. Example: summa 25 with
     * allSumCat 100 gives "25.0%". The format uses the default locale, so the decimal separator
     * varies.
     */
    public class ChildListAdapter extends BaseAdapter{
        Cursor cursor;
        Context context;
        LayoutInflater inflater;
        View itemView;
        ViewHolder holder;
        Resources res;
        int color;

        
        
        public ChildListAdapter(Context context, Cursor cursor){
            this.context = context;
            this.cursor = cursor;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            res = getResources();
        }
        
        /**
         * Replaces the cursor reference and redraws; counts and rows come from the new cursor from
         * then on.
         */
        public void swapCursor(Cursor c) {
            Log.e("asd", "swapCursor in adapter");
            cursor = c;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        /**
         * Returns the shared cursor moved to the position, not a copy, so any later move changes
         * what the caller sees.
         */
        @Override
        public Cursor getItem(int position) {
            cursor.moveToPosition( position );
            return cursor;
        }

        @Override
        public long getItemId(int position) {
            cursor.moveToPosition(position);
            return cursor.getLong(cursor.getColumnIndex("_id"));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            itemView = convertView;
            cursor.moveToPosition(position);
            if (itemView == null) {
            itemView = inflater.inflate(R.layout.list_item_otcheti_group, null);
            holder = new ViewHolder();
            holder.txtSumma = (TextView) itemView.findViewById(R.id.tvSumma);
            holder.txtVal = (TextView) itemView.findViewById(R.id.tvValuta);
            holder.txtCat = (TextView) itemView.findViewById(R.id.tvNameCat);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        float mSumma = cursor.getFloat(cursor.getColumnIndex("summa"));
        holder.txtSumma.setText(my.formatSumma(mSumma));
        holder.txtVal.setText(cursor.getString(cursor.getColumnIndex("valName")));
        String mCat = cursor.getString(cursor.getColumnIndex("catName"));
        if (mCat == null)
            holder.txtCat.setText("  -  " + res.getString(R.string.rashodi_not_category) + " " + String.format("%.1f", mSumma / allSumCat * 100) + "% ");
        else
            holder.txtCat.setText("  -  "+ mCat + "    " + String.format("%.1f", mSumma / allSumCat * 100) + "% ");
                // The color column is an index into mColors; that name is then looked up as a
                // color resource of this package.
                String colorString = mColors[cursor.getInt(cursor.getColumnIndex("color"))];
                color = res.getColor(res.getIdentifier(colorString, "color", getActivity().getPackageName()));
                // Child rows set their text sizes on every bind; group rows keep the sizes from
                // the layout.
                holder.txtCat.setTextSize(14);
                holder.txtVal.setTextSize(13);
                holder.txtSumma.setTextSize(14); 
                holder.txtCat.setTextColor(color);
        return itemView;
        }// конец метода Гетвью
        } // конец класса
    
    /**
     * Binds category rows with the sum, the currency and the share of allSum. Because allSum
     * carries the extra 0.001, 50 of 100 gives 49.9995, which prints as "50.0%".
     */
    public class GroupListAdapter extends BaseAdapter{
        Cursor cursor;
        Context context;
        LayoutInflater inflater;
        View itemView;
        ViewHolder holder;
        int color;
        Resources res;
        int cnt;

        public GroupListAdapter(Context context, Cursor cursor){
            this.context = context;
            this.cursor = cursor;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            res = getResources();
        }
        
        public void swapCursor(Cursor c) {
            Log.e("asd", "swapCursor in adapter");
            cursor = c;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() { 
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public Cursor getItem(int position) {
            Log.d("asd", "getItem");
            cursor.moveToPosition( position );
            return cursor;
        }

        @Override
        public long getItemId(int position) {
            Log.d("asd", "getItemId");
            cursor.moveToPosition(position);
            return cursor.getLong(cursor.getColumnIndex("_id"));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            itemView = convertView;
            cursor.moveToPosition(position);
            if (itemView == null) {
            itemView = inflater.inflate(R.layout.list_item_otcheti_group, null);
            holder = new ViewHolder();
            holder.txtSumma = (TextView) itemView.findViewById(R.id.tvSumma);
            holder.txtVal = (TextView) itemView.findViewById(R.id.tvValuta);
            holder.txtCat = (TextView) itemView.findViewById(R.id.tvNameCat);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        String mCat = cursor.getString(cursor.getColumnIndex("catName"));
        String mVal = cursor.getString(cursor.getColumnIndex("valName"));
        float mSumma = cursor.getFloat( cursor.getColumnIndex( "summa" ) );
            String colorString = mColors[cursor.getInt(cursor.getColumnIndex("color"))];
                color = res.getColor(res.getIdentifier(colorString, "color", getActivity().getPackageName()));
                holder.txtSumma.setText(my.formatSumma(mSumma));
                holder.txtVal.setText(mVal);
                holder.txtCat.setTextColor(color);
                holder.txtCat.setText(mCat + " " + String.format("%.1f", mSumma / allSum * 100) + "% ");
        return itemView;
        } // конец getView
    } // конец класса адаптера
  
    

    
        /**
         * Carries the tapped category's colour, id and name from onItemClick to the long press on
         * the moved row.
         */
        private class DragInfo {
            int color;
            int id_cat;
            String catName;
            public DragInfo(int color, String catName, int id_cat) {
                this.color = color;
                this.catName = catName;
                this.id_cat = id_cat;
            }
        }
        
     
} // конец класса
