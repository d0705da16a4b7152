/*
 * Drives one money-record entry screen: the amount, currency, account, category, date, description
 * and a 0/1 record type (key_rashodi), for a new record or an existing one when id_db > 0.
 * onCreateView opens the database and fills the fields from saved instance state, from the stored
 * record or from defaults. It then builds the account spinner and the category block and wires the
 * click handlers. The amount, date, category and delete dialogs report back through
 * onActivityResult, which updates the fields and redraws the labels. saveOrError validates, writes
 * through DB and finishes the activity; DrawView is a help overlay shown in a PopupWindow.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class zapis_fr_rashodi extends Fragment{
    /**
     * Request codes passed to setTargetFragment or startActivityForResult, so onActivityResult can
     * tell which dialog or activity is answering.
     */
    final int REQUEST_BALANS = 1;
    final int REQUEST_DATE = 2;
    final int REQUEST_DIALOGS = 3;
    final int REQUEST_CATEGORY = 4;
    final int REQUEST_CATEGORY_NEW = 5;
    Resources res;
    /**
     * Only formatSumma is used from this helper; initInt is called with the activity in
     * onCreateView before any amount is drawn.
     */
    private MY accountingHelper = new MY();
    private View mV;
    /**
     * Number of accounts counted by formSpinSchet; zero makes saveOrError refuse to save.
     */
    private int mSchets;
    /**
     * Color resource names, indexed by a category row's "color" column in formSpinCat.
     */
    private String[] mColor;
    /**
     * id_db is the record being edited, 0 for a new one; both ids come from the fragment arguments
     * and are passed unchanged to addRashodi.
     */
    int id_db = 0;
    int id_h_db = 0;
    /**
     * Account ids in spinner order, so the spinner's selected position can be turned back into an
     * account id on save.
     */
    private ArrayList<Integer> mListSchet;
    /**
     * Record type, 0 or 1; it selects which categories are queried, picks the +/- styling and is
     * saved with the record.
     */
    int key_rashodi = 0;
    int key;
    private DB db;
    long dateFrom;
    /**
     * Amount, currency id and currency label currently shown in tvSumma.
     */
    private cInfo mSum;
    Cursor c;
    /**
     * Static, so the adapter is shared by every instance of this class.
     */
    static SchetAdapter sctAdapter;
    Spinner sp;  //счета
    int catCol;
    /**
     * catPos is the row in the category cursor for the current key_rashodi; lastCatPos keeps the
     * row for the other type, and changeButText swaps them on every toggle.
     */
    int catPos, lastCatPos;
    /**
     * Ids read from the edited record or from saved state; formSpinSchet and formSpinCat use them
     * to find spinner and category positions.
     */
    int mIdPodCat=0;
    int mIdSchet=0;
    int mIdCat=0;





    /**
     * Enables options-menu callbacks so onOptionsItemSelected receives the action bar items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mV = inflater.inflate(R.layout.rashodi_util_new, null);
        // Opened here and closed in onDestroyView; every helper called below queries it, so it
        // must be open first.
        db = new DB(getActivity());
        db.open();
        res = getResources();
        accountingHelper.initInt(getActivity());
        mColor = res.getStringArray(R.array.colors_array);

        // Starts at amount 0, currency id 0 and an empty label; saveOrError rejects a zero amount.
        mSum = new cInfo(0, 0,"");  //создаем первоначальный формат суммы




        //область работы с аргументами фрагмента
        Bundle bun = getArguments();
        // id_db and id_h_db choose edit mode; widgetCatId is read again later in formSpinCat.
        if(bun!=null) {
            Log.i("sad","widget id cat="+bun.getInt("widgetCatId",0));


            id_db= bun.getInt("id_db");
            id_h_db = bun.getInt("id_h_db");

        }



        // Saved state wins over reloading the record, so values changed before recreation are
        // kept.
        if(savedInstanceState!=null)  //если вернулись с ориентации
        {
            mSum.mValStr = (String) savedInstanceState.get("mValStr");
            mSum.mSumma = savedInstanceState.getFloat("mSumma",0);
            mSum.mIdVal = savedInstanceState.getInt("mIdVal",0);
            mIdSchet = savedInstanceState.getInt("mIdSchet",0);
            mIdCat = savedInstanceState.getInt("mIdCat",0);
            mIdPodCat = savedInstanceState.getInt("mIdPodCat",0);
            dateFrom = savedInstanceState.getLong("dateFrom",0);
            key_rashodi = savedInstanceState.getInt("key_rashodi",0);

            // Key 2 matches no case in updateSumma, so this only redraws the amount text.
            updateSumma(0,null,2);



        }

        else
        if(id_db > 0) //если редактируем запись
        {
            // Edit mode reads the stored row; the code expects moveToFirst to land on a row.
            Cursor cursor = db.getRashodiForEdit(id_db);

            cursor.moveToFirst();

            mSum.mValStr = cursor.getString(cursor.getColumnIndex("valName"));
            mSum.mSumma = cursor.getFloat(cursor.getColumnIndex("summa"));
            mSum.mIdVal = cursor.getInt(cursor.getColumnIndex("id_val"));
            mIdSchet = cursor.getInt(cursor.getColumnIndex("id_schet"));
            mIdCat = cursor.getInt(cursor.getColumnIndex("id_cat"));
            mIdPodCat = cursor.getInt(cursor.getColumnIndex("id_podCat"));
            dateFrom = cursor.getLong(cursor.getColumnIndex("date"));

            ((EditText)mV.findViewById(R.id.editOpis)).setText(cursor.getString(cursor.getColumnIndex("opis")));  //описание

            key_rashodi = cursor.getInt(cursor.getColumnIndex("key"));


            updateSumma(0,null,2);

            // In edit mode the save button is hidden and saving goes through the ab_save menu
            // item.
            mV.findViewById(R.id.butSave).setVisibility(View.GONE);
            cursor.close();





        }
        else  //иначе
        {
            Calendar cal= Calendar.getInstance();
            // A new record defaults to the current time.
            dateFrom = cal.getTimeInMillis(); //создаем дату
        }



        // Applies only to fresh new records opened from section 2; a restored key_rashodi is kept.
        if(savedInstanceState==null && id_db==0 && MainAct.id_razdel ==2) //если в рашодах открыли
            key_rashodi = 1;


        // formSpinSchet must run before saving can map a position to an account. changeButText
        // swaps catPos and lastCatPos and draws the category with formSpinCat(-1). formSpinCat(0)
        // then runs last so that the widget or edit-mode lookup sets catPos after that swap.
        formSpinSchet();
        initClicker();
        clickMove();
        changeButText();
        formSpinCat(0);




        // Tapping the date block opens the date dialog; its answer arrives as REQUEST_DATE.
        mV.findViewById(R.id.linDate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDateDialog();
            }
        });
        spinnDate();


        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A brand-new record opens the amount dialog straight away, because the amount is what the
        // user most needs to enter.
        if(savedInstanceState == null && id_db == 0) //если новая запись
        {
            if (savedInstanceState == null)
                openDialog();
        }




        return mV;

    }

    /**
     * Closes the database opened in onCreateView.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        db.close();
    }



    /**
     * Writes the same keys that onCreateView reads back when savedInstanceState is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle  savedInstanceState)  //при смене ориентации
    {
        savedInstanceState.putInt("mIdVal",mSum.mIdVal);
        savedInstanceState.putInt("mIdSchet",mIdSchet);
        savedInstanceState.putInt("mIdCat",mIdCat);
        savedInstanceState.putInt("mIdPodCat", mIdPodCat);
        savedInstanceState.putLong("dateFrom",dateFrom);
        savedInstanceState.putFloat("mSumma",mSum.mSumma);
        savedInstanceState.putString("mValStr", mSum.mValStr);
        savedInstanceState.putInt("key_rashodi", key_rashodi);



        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * ab_save validates and saves; ab_remove opens confirmation dialog number 1 targeted at this
     * fragment, and its answer is handled as REQUEST_DIALOGS, which deletes the record.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) //если нажали в меню
    {
        switch(item.getItemId())
        {

            case R.id.ab_help: //помощь
                help();
                break;
            case R.id.ab_save: //сохранение
                Log.d("asd", "click menu");
                saveOrError();
                break;
            case R.id.ab_remove: //удаление
                Log.d("asd", "click menu");
                DialogFragment dlg1 = new dialogs();
                FragmentTransaction fr = getFragmentManager().beginTransaction();

                fr.setTransition(FragmentTransaction.TRANSIT_NONE);
                Bundle args = new Bundle();
                args.putInt("who",1);//передаем номер диалога
                args.putBoolean("fragment",true); //передаем фрагмент
                dlg1.setArguments(args);
                dlg1.setTargetFragment(this, REQUEST_DIALOGS);

                fr.add(dlg1, "dlg1");
                fr.commit();
                break;


        }



        // Every item, handled or not, also goes to the superclass.
        return super.onOptionsItemSelected(item);  //возвращаем норм значение
    }

    /**
     * Adds no items itself; the superclass call is all it does.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) //формируем меню для экшн бара
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a DrawView sized to the whole window and shows it in a PopupWindow; any touch on it
     * dismisses the popup.
     */
    public void help()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DrawView mHelpView =new DrawView(getActivity());

        int actionBarHeight = ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();  //определяем высоту экшн бара

        final PopupWindow pop = new PopupWindow(mHelpView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  //создаем само окно



        mHelpView.setOnTouchListener(new View.OnTouchListener() { //  убираем его по клику

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("asd","event="+event.toString()+",view="+v.toString());
                pop.dismiss();
                // Returning false leaves the touch unconsumed after dismissing.
                return false;
            }



        });
        pop.setTouchable(true);


        int[] loc = new int[2];
        mV.getLocationOnScreen(loc);
        // Placed at the fragment's screen position, shifted up by the action bar height.
        pop.showAtLocation(mV, Gravity.NO_GRAVITY,loc[0],loc[1] - actionBarHeight);// показываем всплывашку

    }
    /**
     * Re-queries the categories for key_rashodi and reads the row at catPos. A top-level row
     * (id_roditel 0) is saved as the category with subcategory 0. A child row is saved as its
     * parent plus itself; for example, row _id 12 with id_roditel 4 gives id_cat 4 and id_podCat
     * 12.
     */
    public void saveRashodi() {
        int id_cat,id_podCat = 0;
        long date;
        date = dateFrom; //дата

        Cursor c = db.getForSpinCatRashodiNEW(key_rashodi);
        c.moveToPosition(catPos);  //выбранная категория
        if(c.getInt(c.getColumnIndex("id_roditel")) == 0)
        {
            id_cat = c.getInt(c.getColumnIndex("_id"));

        }
        else
        {
            id_cat = c.getInt(c.getColumnIndex("id_roditel")); //группа
            id_podCat= c.getInt(c.getColumnIndex("_id")); //подкатегория

        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // The formatted date is used only for the log line.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());
        Log.e("asd","rashodi_new,date="+formatter.format(calendar.getTime()));
        Spinner sp = (Spinner) mV.findViewById(R.id.spinSchet); //счет
        // The selected spinner position indexes mListSchet, which formSpinSchet filled in the same
        // order as the adapter's cursor.
        int id_schet = mListSchet.get(sp.getSelectedItemPosition());

        EditText mOpis = (EditText) mV.findViewById(R.id.editOpis); //описание
        String opis;
        opis = mOpis.getText().toString();

        c.close();

            // Receives id_db and id_h_db, which stay 0 for a new record.
            db.addRashodi(id_db,id_h_db,key_rashodi,mSum.mSumma,mSum.mIdVal,date,id_cat,id_podCat,id_schet,opis); //сохраняем запись
        return;
    }
    /**
     * Another way to set the date besides REQUEST_DATE: stores the value and redraws the date
     * labels.
     */
    public void dateChoicer(long date)
    {
        Log.d("asd","dateChoicer");

        dateFrom = date;

        spinnDate();
        Log.d("asd","dateChoicer end");
    }
    /**
     * Shows the day, the month name in the default locale and the year of dateFrom, plus a today
     * or yesterday label when one applies.
     */
    public void spinnDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateFrom);

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());

        Log.e("asd","spinDate_rashodi,from="+monthFormat.format(c.getTime()));

        ((TextView) mV.findViewById(R.id.tvDay)).setText(""+c.get(Calendar.DAY_OF_MONTH));
        ((TextView) mV.findViewById(R.id.tvMonth)).setText(""+monthFormat.format(c.getTime()));
        ((TextView) mV.findViewById(R.id.tvYear)).setText(""+c.get(Calendar.YEAR));
        // Yesterday is now minus one day, so the year rolls back as well; on 1 January it is 31
        // December of the previous year.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        // Year and day of year must both match; the day of year alone would also match the same
        // date in other years.
        if(today.get(Calendar.YEAR)== c.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR) ) //если сегодня
        {
            mV.findViewById(R.id.tvDateText).setVisibility(View.VISIBLE);
            ((TextView) mV.findViewById(R.id.tvDateText)).setText(res.getString(R.string.date_segodnya));
        }
        else if(yesterday.get(Calendar.YEAR)== c.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR))//если вчера
        {
            mV.findViewById(R.id.tvDateText).setVisibility(View.VISIBLE);
            ((TextView) mV.findViewById(R.id.tvDateText)).setText(res.getString(R.string.date_vchera));
        }

        else
            mV.findViewById(R.id.tvDateText).setVisibility(View.GONE);

    }



    /**
     * Passes the current date to the picker so it opens on it; the result comes back as
     * REQUEST_DATE.
     */
    public void showDateDialog() {
        DialogFragment newFrDate = new dialog_date();

        Bundle args = new Bundle();
        args.putInt("id",3);//передаем объект
        args.putBoolean("fragment",true); //передаем фрагмент
        args.putLong("date",dateFrom);
        newFrDate.setArguments(args);
        newFrDate.setTargetFragment(this, REQUEST_DATE);
        FragmentTransaction fr = getFragmentManager().beginTransaction();


        fr.setTransition(FragmentTransaction.TRANSIT_NONE);
        fr.add(newFrDate, "datePicker");
        fr.commit();
    }
    public void log(String str) {
        Log.d("asd_obmen",str);
    }
    /**
     * Collects every failing check before reporting, so a zero amount with no accounts gives two
     * lines of messages.
     */
    public void saveOrError() //метод для проверки на ошибки и сохранения
    {
        TextView tvError = (TextView) mV.findViewById(R.id.tvError);
        String mStrError = "";
        ArrayList<String> mListError  = new ArrayList<>();



        int mError = 0;


            // A zero amount is refused; it is also the initial value until the amount dialog
            // returns. With no accounts there is no spinner position to save.
            if(mSum.mSumma == 0 && mError ==0)//если  не заполнена суммма
            {
                mError++;
                mListError.add(res.getString(R.string.schet_move_error_not_null));
            }
            if(mSchets == 0)
            {
                mError++;
                mListError.add(res.getString(R.string.schet_change_net_schetov));
            }

       // Any error shows the messages and shakes the views, and nothing is written.
       if(mError>0) //если ошибка, вывоодим ошибку
        {
            tvError.setVisibility(View.VISIBLE);
            // The text is reset on each pass; after the last pass it holds all messages, each
            // ending in a newline.
            for(int i=0;i<mError;i++) {
                mStrError = mStrError + mListError.get(i) + " \n";

                tvError.setText(mStrError);

            }
            // Shakes the save button, the amount and the error text.
            Animation shake = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.shake);
            mV.findViewById(R.id.butSave).startAnimation(shake);
            mV.findViewById(R.id.tvSumma).startAnimation(shake);
            tvError.startAnimation(shake);

        }

            else//если ошибок нет, сохраняемся
            {
                tvError.setVisibility(View.GONE);

                // createHistory runs before the record is written by saveRashodi.
                db.createHistory();



                new SnackBar.Builder(getActivity())
                        .withMessageId(R.string.vvod_msg_save)
                        .withTextColorId(R.color.pindigo)
                        .withDuration((short) 3500)
                        .show();


             saveRashodi(); //сохраняем

                // The caller receives RESULT_OK with snackfrom = 31, then the activity closes.
                getActivity().setResult(Activity.RESULT_OK,new Intent().putExtra("snackfrom",31));

                getActivity().finish();
            }
    }
    /**
     * The on-screen save button runs the same validation as the ab_save menu item.
     */
    public void clickMove() {

        mV.findViewById(R.id.butSave).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                saveOrError();
            }
        });
    }


    /**
     * The amount block opens the amount dialog, the category block opens the category dialog, and
     * the img circle toggles the record type.
     */
    private void initClicker()  //обработчики нажатий
    {


       mV.findViewById(R.id.linSumma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();

            }
        });

        mV.findViewById(R.id.linCat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogCat();

            }
        });
        mV.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 0 becomes 1 and 1 becomes 0; any other value becomes 0.
                key_rashodi = (key_rashodi==0)?1:0;

                changeButText(); //меняем текст на кнопке
            }
        });

    }
    /**
     * key 1 shows the first label, "+" and green; any other value shows the second label, "-" and
     * red.
     */
    private void changeButText() //метод для смены текста на кнопке при нажатии
    {
        String txt, txt2;
        int col;
        if(key_rashodi==1)
        {
            txt = res.getString(R.string.vvod_name_button_dohod);
            txt2 = "+";
            col = res.getColor(R.color.Green2);
        }
        else
        {
            txt = res.getString(R.string.vvod_name_button_rashod);
            txt2 = "-";
            col = res.getColor(R.color.Red2);
        }

        // Each record type keeps its own category position: the current position is parked in
        // lastCatPos and the other type's position is restored.
        int temp = catPos;  //меняем номера позиции

            catPos = lastCatPos;
            lastCatPos = temp;

        // -1 skips every lookup in formSpinCat and just redraws the row at catPos from the
        // category list for the new key_rashodi.
        formSpinCat(-1);  //переделываем спинер






       ((DrawCircle) mV.findViewById(R.id.img)).setColorAndText(col, txt2);
        ((TextView)mV.findViewById(R.id.tvOper)).setText(txt);
        ((TextView)mV.findViewById(R.id.tvSumma)).setTextColor(col);


    }


    /**
     * Passes the current amount and currency so the calculator starts from them; the answer
     * returns as REQUEST_BALANS and is applied by updateSumma with key 1.
     */
    private void openDialog() //открываем диалог
    {
        DialogFragment dlg2 = new dialog_balans_new_calc();

        Bundle args = new Bundle();
        args.putInt("who",2);//передаем номер диалога
        args.putInt("who2",2); //передаем сам номер действия
        args.putFloat("summa",mSum.mSumma);
        args.putInt("id_val",mSum.mIdVal);
        dlg2.setArguments(args);
        dlg2.setTargetFragment(this, REQUEST_BALANS);

        FragmentTransaction fr = getFragmentManager().beginTransaction();

        fr.setTransition(FragmentTransaction.TRANSIT_NONE);
        fr.add(dlg2, "dlg2");
        fr.commit();
    }
    /**
     * Passes key_rashodi so the dialog can offer categories of the current type; it answers with a
     * position or with a new-category request.
     */
    private void openDialogCat() //открываем диалог
    {
        DialogFragment dlg2 = new dialog_cat_zapis();

        Bundle args = new Bundle();

        args.putInt("key", key_rashodi);
        dlg2.setArguments(args);

        dlg2.setTargetFragment(this, REQUEST_CATEGORY);

        FragmentTransaction fr = getFragmentManager().beginTransaction();

        fr.setTransition(FragmentTransaction.TRANSIT_NONE);
        fr.add(dlg2, "dlg2");
        fr.commit();
    }

    /**
     * Applies each dialog or activity result according to its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) //ответы диалогов
    {

        Log.e("asd","result bleat)");
        switch(requestCode)
        {
            case REQUEST_BALANS: //если вернулось из диалога суммы
                updateSumma(requestCode, data, 1);
                break;


            case REQUEST_DATE:
                // With no "date" extra the date falls back to the current time.
                dateFrom = data.getLongExtra("date", Calendar.getInstance().getTimeInMillis());
                spinnDate();
                break;
            case REQUEST_DIALOGS:
                db.delRashodi(id_db,key_rashodi);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case REQUEST_CATEGORY:
                Log.e("asd", "ретурн в запись");
                if(resultCode==Activity.RESULT_OK)
                {

                    // A "newcat" answer opens category_new with key_edit 2 and the current type.
                    // The id it returns is handled as REQUEST_CATEGORY_NEW.
                    boolean mNewCat = data.getBooleanExtra("newcat", false);

                    if (mNewCat)
                    {
                        Intent i1 = new Intent(getActivity(),category_new.class); //переходим к созданию категории
                        i1.putExtra("key_edit",2);  //грузим как новую запись
                        i1.putExtra("key_rashodi",key_rashodi);  //передаем тип записи
                        startActivityForResult(i1,REQUEST_CATEGORY_NEW);
                    }


                    else
                    {
                        Log.e("asd", "catPos=" + catPos);
                        // The returned position indexes the same category query that formSpinCat
                        // runs for this key_rashodi.
                        catPos = data.getIntExtra("pos", 0);
                        formSpinCat(-1);
                    }
                }
                break;

            // A non-zero returned id is looked up by formSpinCat, which then selects and draws the
            // new category.
            case REQUEST_CATEGORY_NEW:
                if(resultCode==Activity.RESULT_OK) {
                    if (data.getIntExtra("id_return", 0) != 0) {
                        Log.e("asd","id_return="+data.getIntExtra("id_return", 0));
                        formSpinCat(data.getIntExtra("id_return", 0));
                    }
                }

                break;
        }
    }

    /**
     * With key 1, reads the dialog's amount string with a comma turned into a dot, so "12,50"
     * becomes 12.5. The currency id defaults to 1 when missing. Any key then redraws tvSumma as
     * the formatted amount, two spaces and the currency label.
     */
    private void updateSumma(int who, Intent data, int key)
    {
        switch (key)
        {

            case 1: //если вернулось из диалога суммы
                Float summa = Float.parseFloat(data.getStringExtra("summa").replace(",","."));
                int id_val = data.getIntExtra("id_val",1);
                String valName = data.getStringExtra("val");
                mSum.mIdVal = id_val;
                mSum.mSumma = summa;
                mSum.mValStr = valName;
                break;
        }

        ((TextView)mV.findViewById(R.id.tvSumma)).setText(accountingHelper.formatSumma(mSum.mSumma)+"  "+mSum.mValStr);

    }

    /**
     * Fills mListSchet and mSchets in cursor order and hands the same cursor to SchetAdapter
     * instead of closing it.
     */
    private void formSpinSchet() //формируем спинер со счетами
    {


        Cursor cursor = db.getForSpinSchetRashodi();
        int spPosSchet = 0; //позиции в спинере

        mListSchet = new ArrayList<Integer>();
            if (cursor.moveToFirst()) {

                do {
                    // Only in edit mode is the stored account preselected; for example, ids 3, 7,
                    // 9 with mIdSchet 7 select position 1. Otherwise position 0 is used.
                    if(id_db!=0 && mIdSchet == cursor.getInt(cursor.getColumnIndex("_id"))) //если выбранный счет
                        spPosSchet = mSchets;

                    mSchets++;

                    mListSchet.add(cursor.getInt(cursor.getColumnIndex("_id")));


                } while (cursor.moveToNext());



            }


        sctAdapter= new SchetAdapter(getActivity(), cursor, db, true);
        Spinner sp = (Spinner) mV.findViewById(R.id.spinSchet);
        sp.setAdapter(sctAdapter);
        sp.setSelection(spPosSchet);
}
    /**
     * id_return 0 selects by the widget category, or else by the edited record's ids. A positive
     * id_return selects that category row. -1 keeps catPos. The row at catPos is then drawn.
     */
    private void formSpinCat(int id_return)
    {
        Cursor c = db.getForSpinCatRashodiNEW(key_rashodi); //формируем новую категорию

        // The widget lookup takes precedence over edit mode when both apply.
        if(id_return==0 && getArguments() != null && getArguments().getInt("widgetCatId")>0) //если инициализация по виджету
        {
            if (c.moveToFirst()) {
                do {
                    if(c.getInt(c.getColumnIndex("_id")) == getArguments().getInt("widgetCatId")) {
                        catPos = c.getPosition();
                    }
                } while (c.moveToNext());
            }

        }

        else
        if(id_return==0 && id_db>0)//выбираем нужную категорию из курсора, если редактируем
        {
            // With no subcategory, the row whose _id is mIdCat is chosen. Otherwise the row must
            // have _id mIdPodCat and parent mIdCat. The loops never break, so the last matching
            // row wins.
            if (c.moveToFirst()) {
                do {
                    if(mIdPodCat == 0)
                    {
                        if(c.getInt(c.getColumnIndex("_id")) == mIdCat)
                        catPos = c.getPosition();
                    }
                    else
                    {
                        if(c.getInt(c.getColumnIndex("_id")) == mIdPodCat && c.getInt(c.getColumnIndex("id_roditel")) == mIdCat)
                            catPos = c.getPosition();
                    }

                } while (c.moveToNext());
            }

        }
        else
        if(id_return>0)//ставим на новую категорию, если новая категория
        {

            // Finds the row of the category just created.
            if (c.moveToFirst()) {
                do {
                    if(c.getInt(c.getColumnIndex("_id")) == id_return)
                        catPos = c.getPosition();
                } while (c.moveToNext());
            }

        }


        // catPos must be a valid row here, because the reads below assume the cursor is positioned
        // on one.
        c.moveToPosition(catPos);  //получаем текущую подкатегорию



        // The row's color index picks a name from colors_array, which is resolved to a color
        // resource by name in the app package.
        int color =  res.getColor(res.getIdentifier(mColor[c.getInt(c.getColumnIndex("color"))], "color",getActivity().getPackageName())); //цвет






        mV.findViewById(R.id.linCat).setBackgroundColor(color);




        // A top-level category shows only its name. A child shows the group name and then "- "
        // plus its own name.
        if(c.getInt(c.getColumnIndex("id_roditel"))==0) {
            ((TextView) mV.findViewById(R.id.tvCatName)).setText(c.getString(c.getColumnIndex("name")));  //название группы
            mV.findViewById(R.id.tvPodCatName).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) mV.findViewById(R.id.tvCatName)).setText(c.getString(c.getColumnIndex("nameGroup")));  //название группы
            ((TextView) mV.findViewById(R.id.tvPodCatName)).setText("- "+c.getString(c.getColumnIndex("name")));  //нназвание подкатегории
            mV.findViewById(R.id.tvPodCatName).setVisibility(View.VISIBLE);
        }
        c.close();


    }


    /**
     * Amount, currency id and currency label for the record.
     */
    private class cInfo
    {
        int mIdVal;
        float mSumma;
        String mValStr;
        private cInfo(float summa,int id, String valStr)
        {
            mIdVal = id;
            mSumma = summa;
            mValStr = valStr;


        }
    }

    /**
     * Help overlay drawn in screen coordinates: an arrow and a label at tvOper, and labels with
     * dashed outlines on the category and account spinners.
     */
    class DrawView extends View
    {
        float lastY;
        float h = 50;
        float mTS = 43;
        float xCat = 0;
        float yCat = 0;
        float xSchet = 0;
        float ySchet =0;

        Resources res;
        Paint p;
        Path path,pathCat,pathSchet;
        Bitmap image;
        CornerPathEffect corn5, corn55;
        PathEffect peF;
        Rect rect;
        int[] loc;
        String text;
        Context ctx;


        /**
         * Captures the screen rectangles and centers of spinCat and spinSchet once, so onDraw can
         * outline them.
         */
        public DrawView(Context context)
        {
            super(context);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Log.e("asd","density="+metrics.density);
            // Scales the drawing to 20 dp; at density 2, h is 40 px and the text size is 32 px.
            h = metrics.density*20;
            mTS = h*0.8f;



            res = getResources();


            p = new Paint();
            rect =new Rect();
            ctx =context;
            loc = new int[2];


            path = new Path();

            image = BitmapFactory.decodeResource(getResources(), R.drawable.palec);

            corn5 = new CornerPathEffect(h/10.f);

            corn55 = new CornerPathEffect(h);

            p.setTextSize(mTS);
            p.setStyle(Paint.Style.FILL);
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(h/20.f);
            p.setTypeface(Typefaces.get(ctx, Typefaces.FontType.LIGHT));



            // Dashes, then heavy corner rounding, then random displacement, giving an irregular
            // dashed outline.
            peF = new DashPathEffect(new float[]{h/2.5f, h/10.f}, 0) ;
            peF = new ComposePathEffect(peF, corn55);
            peF = new ComposePathEffect(peF, new DiscretePathEffect(h, h/10.f));

            pathCat = new Path();
            View v = getActivity().findViewById(R.id.spinCat);
            v.getLocationOnScreen(loc);
            pathCat.addRect(loc[0], loc[1], loc[0]+v.getWidth(), loc[1]+v.getHeight(), Path.Direction.CW);
            xCat = loc[0]+v.getWidth()/2;
            yCat = loc[1]+v.getHeight()/2;


            pathSchet = new Path();
            v = getActivity().findViewById(R.id.spinSchet);
            v.getLocationOnScreen(loc);
            pathSchet.addRect(loc[0], loc[1], loc[0]+v.getWidth(), loc[1]+v.getHeight(), Path.Direction.CW);
            xSchet = loc[0]+v.getWidth()/2;
            ySchet = loc[1]+v.getHeight()/2;


        }



        /**
         * Wraps text into lines no wider than three quarters of the view and draws each line
         * centered. Lines are 1.5 times the height of the glyph "1" apart, and the y after the
         * last line is stored in lastY.
         */
        void textWrite(String text, float mX, float mY, float mWidth, Canvas mCanvas) {




            int start = 0;
            int end = 0;

            String txt = "1";
            boolean cicle = false;

            p.setPathEffect(corn5);


            p.getTextBounds(txt, 0, 1, rect);

            while (!cicle) {
                float[] measuredWidth = new float[1];
                // breakText returns how many characters of the rest of the text fit within the
                // width.
                int cnt = p.breakText(text.substring(start), true, (getWidth() - getWidth() / 4),measuredWidth);
                Log.d("asd", "cnt=" + cnt + ",lenght==" + text.substring(start).length());
                if (cnt < text.substring(start).length()) {
                    // At least one character is consumed, so the loop moves forward even when
                    // nothing fits.
                    end = start + Math.max(cnt, 1);
                    if (cnt > 0) {
                        // Walks back from the break point to the last space after index 1 and ends
                        // the line there; with no space the line is cut at cnt.
                        for (int i = cnt; i > 1; i--) {
                            if (text.substring(start).charAt(i) == ' ') {
                                end = i + start;
                                break;
                            } else
                                Log.i("asd", "char=" + text.substring(start).charAt(i));
                        }

                    }
                } else {
                    end = start + text.substring(start).length();
                }
                Log.e("asd", text.substring(start) + ",lenght=" + text.substring(start).length() + ",end-start=" + (end - start));
                // Once the remaining text fits, it is drawn as the last line and the loop ends.
                if (text.substring(start).length() > (end - start))
                    txt = text.substring(start, end);
                else {
                    txt = text.substring(start);
                    cicle = true;
                }
                start = end;
                mCanvas.drawText(txt, getWidth()/2, mY+rect.height()*1.1f, p);
                mY = mY+rect.height()*1.5f;



            }


            lastY = mY;
        }
        /**
         * Moves y down in steps of h until it is not above lastY; for example, y 30 with lastY 100
         * and h 40 becomes 70, then 110.
         */
        float checkY(float y)
        {
            if(y<lastY)
            {
                while(y<lastY)
                {
                    y= y+ h;

                }

            }
            return y;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Covers the screen with a semi-transparent gray (alpha 200).
            canvas.drawARGB(200, 85, 85, 85);      ///перекрашиваем фон

            path.reset();  //сбрасываем траеторию


            // The arrow starts at the screen center of tvOper.
            View v = mV.findViewById(R.id.tvOper);
            v.getLocationOnScreen(loc);
            float x =loc[0]+v.getWidth()/2;
            float y =loc[1]+v.getHeight()/2;

            p.setStyle(Paint.Style.STROKE);

            // A two-segment arrowhead with its tip at (x, y), drawn with slight rounding.
            path.moveTo(h/3+x, y - h);
            path.lineTo(x, y);
            path.lineTo(h + x, y - h/3); //стрелка
            p.setPathEffect(corn5); //скругляем углы
            canvas.drawPath(path, p);

            // The path is not reset, so the shaft from the tip to (x+2h, y-2h) is added and the
            // whole path is drawn again with heavy rounding.
            path.moveTo(x, y);
            path.lineTo(h+x + h/5, y - h);
            path.lineTo(h * 2 + x, y - h*2);
            p.setPathEffect(corn55); //скругляем углы
            canvas.drawPath(path, p);
            p.setStyle(Paint.Style.FILL);
            p.setPathEffect(corn5);
            // The label sits just above the arrow's far end.
            text = res.getString(R.string.help_zapis_rord);
            canvas.drawText(text,h*2+x,y-h*2.5f, p);

            //ресуем дальше

            text = res.getString(R.string.help_zapis_cat);
            // With center alignment, each label is centered on its spinner's center.
            canvas.drawText(text,xCat,yCat, p);
            text = res.getString(R.string.help_zapis_schet);
            canvas.drawText(text,xSchet,ySchet, p);



            // The spinner outlines use the dashed, rounded, displaced effect.
            p.setStyle(Paint.Style.STROKE);
            p.setPathEffect(peF);

            canvas.drawPath(pathCat,p);
            canvas.drawPath(pathSchet,p);





        }
    }
}
