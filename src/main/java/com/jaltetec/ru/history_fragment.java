/*
 * Shows one page of an operations history list, with each page covering one date period. onCreate
 * turns the "page" argument into a signed offset from page 500. initDateTop reads the stored date
 * range and mode from the default shared preferences, shifts the range by that offset, shows a
 * label and builds the filtr condition. onCreateView then starts loader 0, whose MyCursorLoader
 * runs db.getHistory(filtr) in the background, and onLoadFinished hands the resulting cursor to
 * ListHistoryAdapter. Tapping a row or the floating button starts an activity for result, and an
 * OK result makes the loader reload.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class history_fragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Condition on M.date built by initDateTop; it must be set before onCreateLoader runs, because
     * the loader copies it when it is created.
     */
    String filtr;
    private DB db;
    ListHistoryAdapter sctAdapter;
    private String[] mColors;
    /**
     * Signed offset of this page from the centre page 500: argument 498 gives -2, 503 gives 3.
     */
    int page;
    private MY my = new MY();
    SharedPreferences sp;

    // Объявляем переменную для представления  макета из ресурсов XML
    private ViewGroup mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Worked example: page 502 gives (500 - 502) * -1 = 2, so the shown range lies two periods
	    // after the stored one.
	    page = (500 - getArguments().getInt("page")) * -1;
	    setHasOptionsMenu(true);
	    // Names of color resources, indexed by the colorCat column in getView and resolved by name
	    // there.
	    mColors = getResources().getStringArray(R.array.colors_array);
	    my.initInt(getActivity());
	    db = new DB(getActivity());
	    // The same open db is passed to the loader; openNewZapis calls open again before its
	    // check.
	    db.open();
	    Log.i("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd! page=" + page);
	    // The adapter starts without a cursor, so the list is empty until onLoadFinished supplies
	    // data.
	    sctAdapter = new ListHistoryAdapter(getActivity(), null);
	    Log.i("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
    }

    /**
     * Keeps the page number in the arguments bundle so that onCreate can read it back, also after
     * the fragment is recreated.
     */
    static Fragment newInstance(int page) {
	    Fragment pageFragment = new history_fragment();
	    Bundle arguments = new Bundle();
	    arguments.putInt("page", page);
	    pageFragment.setArguments(arguments);
	    return pageFragment;
    }

    /**
     * Starts the new-entry activity only when db.checkSchet() returns true; its result arrives in
     * onActivityResult with request code 2.
     */
    public void openNewZapis() {
    	db.open();
    	if(db.checkSchet()) {
			Intent intent = new Intent(getActivity(), zapis_new_main.class);
			startActivityForResult(intent, 2);
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Если мы создаём макет из ресурсов XML
	    mView = (ViewGroup)inflater.inflate(R.layout.history, container, false);
	    ListView lvMain = (ListView) mView.findViewById(R.id.list);

	    FloatingActionButton fab = (FloatingActionButton) mView.findViewById(R.id.fab);
	    if (fab != null) {
		    // Fades the button in from transparent to 0.75 alpha over 500 ms.
		    ObjectAnimator.ofFloat(fab, "alpha", 0f, 0.75f).setDuration(500).start();
	    }
	    // Links the button to the list so it reacts to the list's scrolling.
	    fab.attachToListView(lvMain);
		fab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openNewZapis();
			}
		});
	    lvMain.setAdapter(sctAdapter);
	    // listener клика на элементе списка
	    lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    Intent intent = null;
			    // getItemAtPosition returns the adapter's shared cursor, already moved to this row
			    // by getItem.
			    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			    cursor.moveToPosition(position);
			    Log.e("asd", "count=" + cursor.getCount());
			    int id_key = cursor.getInt(cursor.getColumnIndex("id_key"));
			    // Every known key opens zapis_edit, and the cases differ only in their log line;
			    // the key is also used as the request code.
			    switch (id_key) {
				    case 1:
				    case 2:
					    Log.e("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd/\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					    intent = new Intent(getActivity(), zapis_edit.class);
					    break;
				    case 3:
					    intent = new Intent(getActivity(), zapis_edit.class);
					    Log.e("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					    break;
				    case 4:
					    intent = new Intent(getActivity(), zapis_edit.class);
					    Log.e("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
					    break;
			    }
			    // The edit screen gets the operation type, the id_oper value as id_db and the
			    // history row's _id as id_h_db.
			    intent.putExtra("key", id_key);
			    intent.putExtra("id_db", cursor.getInt(cursor.getColumnIndex("id_oper")));
			    intent.putExtra("id_h_db", cursor.getInt(cursor.getColumnIndex("_id")));
			    startActivityForResult(intent, id_key);
		    }
	    });
	    // Must run after mView is inflated, because it writes into tvSelDate, and before
	    // initLoader, because onCreateLoader reads filtr.
	    initDateTop();

	    // Убеждаемся, что загрузчик запущен
	    getLoaderManager().initLoader(0, null, this);
	    // Возвращаем макет
	    return mView;
    }

	/**
	 * Shifts the stored period by page periods according to dateMode, writes the label into
	 * tvSelDate and sets filtr to the shifted bounds.
	 */
	private void initDateTop()
	{
		long dateFrom;
		long dateTo;
		int dateMode;
		long interval;
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		dateFrom = sp.getLong("dateFrom", 0);
		dateTo = sp.getLong("dateTo", 0);
		dateMode = sp.getInt("dateMode", 0);
		// Inclusive length of the stored range in ms, so that neighbouring pages touch without
		// overlapping: from 0 to 86399999 gives 86400000, and page 1 then covers 86400000 to
		// 172799999.
		interval = dateTo - dateFrom + 1;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat ff;
		String seldate = "";
		ff = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

		// Mode 0 labels a single date; modes 1 and 4 shift by interval and show a from–to label;
		// mode 2 works by calendar month and mode 3 by calendar year.
		switch(dateMode)
		{
			case 0:
				// page is widened to long because interval is long, so the product is computed in
				// 64 bits.
				dateFrom = dateFrom + page * interval;
				dateTo = dateTo + page * interval;
				c.setTimeInMillis(dateFrom);
				seldate = ff.format(c.getTime());
				break;
			case 1:
				dateFrom = dateFrom + page * interval;
				dateTo = dateTo + page * interval;
				c.setTimeInMillis(dateFrom);
				seldate = ff.format(c.getTime());
				c.setTimeInMillis(dateTo);
				seldate += "  -  " + ff.format(c.getTime());
				break;
			case 2:
				c.setTimeInMillis(dateFrom);
				// Month mode example: stored dateFrom on 15 March with page -1 goes to 15
				// February, then to 1 February at the same time of day; dateTo becomes the last
				// day of February at 23:59:59.999.
				c.add(Calendar.MONTH, page);
				c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
				dateFrom = c.getTimeInMillis();
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				c.set(Calendar.MILLISECOND, 999);
				dateTo = c.getTimeInMillis();
				DateFormatSymbols russSymbol;
				// For the "ru" language resource the listed month names replace the default
				// symbols; other languages use the default locale.
				if(getResources().getString(R.string.lang).equals("ru")) {
					String[] russianMonat = {"январь", "февраль", "март", "апрель", "май", "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь"};
					russSymbol = new DateFormatSymbols();
					russSymbol.setMonths(russianMonat);
					ff = new SimpleDateFormat("MMMM, yyyy", russSymbol);
				} else {
					ff = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
				}
				// c still holds the end of the month here, which is always in the same month as
				// dateFrom.
				seldate = ff.format(c.getTime());
				break;
			case 3:
				c.setTimeInMillis(dateFrom);
				c.add(Calendar.YEAR, page);
				// Year mode moves dateFrom to the first day of the shifted year with its time of
				// day kept, while dateTo is only moved by page years from the stored value.
				c.set(Calendar.DAY_OF_YEAR, c.getActualMinimum(Calendar.DAY_OF_YEAR));
				dateFrom = c.getTimeInMillis();
				c.setTimeInMillis(dateTo);
				c.add(Calendar.YEAR, page);
				dateTo = c.getTimeInMillis();
				ff = new SimpleDateFormat("yyyy", Locale.getDefault());
				c.setTimeInMillis(dateFrom);
				seldate = ff.format(c.getTime());
				break;
			case 4:
				dateFrom = dateFrom + page * interval;
				dateTo = dateTo + page * interval;
				c.setTimeInMillis(dateFrom);
				seldate = ff.format(c.getTime());
				c.setTimeInMillis(dateTo);
				seldate += "  -  " + ff.format(c.getTime());
				break;
		}
		// Both bounds are inclusive and given in ms, matching the date column read in getView.
		filtr = " M.date>=" + dateFrom + "  AND  M.date<=" + dateTo;

		TextView txtDate;
		txtDate = (TextView) mView.findViewById(R.id.tvSelDate);
		txtDate.setText(seldate);
	}

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    // The filter is fixed when the loader is created, so forceLoad later reuses the same
	    // period.
	    return new MyCursorLoader(getActivity(), db, filtr);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	    Log.e("asd", "swapCursor in loader");
	    if (sctAdapter != null) {
		    sctAdapter.swapCursor(data);
	    }
	    // Once data arrives the progress bar is hidden, and the empty-list text shows only when
	    // the cursor has no rows.
	    mView.findViewById(R.id.pbLoad).setVisibility(View.GONE);
	    if(data.getCount() == 0) mView.findViewById(R.id.tvNull).setVisibility(View.VISIBLE);
	    else mView.findViewById(R.id.tvNull).setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.i("asd", "result in history_fragment");
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any OK result reloads the list, whatever the request code was.
	    if (resultCode == Activity.RESULT_OK) {
		    Loader<Cursor> loader = getLoaderManager().getLoader(0);
		    // Reruns loadInBackground with the filter kept in the existing loader; the result
		    // comes back through onLoadFinished.
		    loader.forceLoad();
	    }
    }

	/**
	 * Shows dialog_history with the given "who" value in its arguments, under the tag "dlg1".
	 */
	public void openDialog(int who) {
		DialogFragment dlg1 = new dialog_history();
		FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
		fr.setTransition(FragmentTransaction.TRANSIT_NONE);
		Bundle args = new Bundle();
		args.putInt("who", who);
		dlg1.setArguments(args);
		fr.add(dlg1, "dlg1");
		fr.commit();
	}

	// Класс адаптера наследуется от BaseAdapter
    public class ListHistoryAdapter extends BaseAdapter {
	    Context context;
	    LayoutInflater inflater;
	    Cursor cursor;
	    SimpleDateFormat ff;
	    SimpleDateFormat fd;
	    SimpleDateFormat ft;
	    String strDate;
	    /**
	     * One Calendar shared by every row; getView moves it to each row's date and then to the
	     * previous row's date.
	     */
	    Calendar c;
	    int color;
	    String mCat;
	    String mPodCat;
	    /**
	     * Taken from the enclosing fragment when the adapter is constructed, in onCreate.
	     */
	    Resources res = getResources();
	    String strChange;
	    String strMoving;
		View itemView;
		ViewHolder holder;
		// представление картинки
		DrawCircle img;
		// текстове представление
		TextView tv;

	    // Конструктор
	    public ListHistoryAdapter(Context context, Cursor cursor) {
		    this.context = context;
		    this.cursor = cursor;
		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    c = Calendar.getInstance();
		    ff = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
		    fd = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		    ft = new SimpleDateFormat("HH:mm", Locale.getDefault());
		    strChange = res.getString(R.string.history_change);
		    strMoving = res.getString(R.string.history_moving);
	    }

	    // обновление курсора при изменении фильтра
	    public void swapCursor(Cursor data) {
		    Log.e("asd", "swapCursor in adapter");
		    cursor = data;
		    // Makes the list ask getCount and getView again, now against the new cursor.
		    notifyDataSetChanged();
	    }

	    // Возвращает количество позиций в списке
	    @Override
	    public int getCount() {
		    Log.e("asd", "getCount");
		    // Before the first load the cursor is null, so the list shows no rows.
		    if (cursor == null) {
			    Log.e("asd", "null");
			    return 0;
		    } else {
			    Log.e("asd", "count=" + cursor.getCount());
			    return cursor.getCount();
		    }
	    }

	    // Возвращает элемент списка по его позиции
	    @Override
	    public Cursor getItem(int position) {
		    // элемент на позиции position
		    cursor.moveToPosition(position);
		    // Returns the shared cursor itself, so callers must read the row before anything moves
		    // it again.
		    return cursor;
	    }

	    // Возвращает id элемента списка
	    @Override
	    public long getItemId(int position) {
		    // переходим на позицию
		    cursor.moveToPosition(position);
		    // возвращаем _id;
		    return cursor.getLong(cursor.getColumnIndex("_id"));
	    }

	    // формирование пункта списка
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		    // Fills one row: the date header, account, amount, currency and note are common to all
		    // rows, and the type-specific parts depend on id_key.
		    itemView = convertView;
		    // устанавливаем курсор
		    cursor.moveToPosition(position);
		    // key check
		    int id_key = cursor.getInt(cursor.getColumnIndex("id_key"));

		    // используем созданные, но не используемые view
		    if (itemView == null) {
				// Inflated without a parent; the list attaches the row itself.
				itemView = inflater.inflate(R.layout.list_history_item, null);
			    holder = new ViewHolder();

			    // находим TextView и ImageView
				holder.txtDate = (TextView)itemView.findViewById(R.id.tvDate);
				holder.txtTime = (TextView)itemView.findViewById(R.id.tvTime);;
				holder.txtSchet = (TextView)itemView.findViewById(R.id.schetName);
				holder.txtSchet2 = (TextView)itemView.findViewById(R.id.schetName2);
				holder.txtSumma = (TextView)itemView.findViewById(R.id.tvSumma);
				holder.txtSumma2 = (TextView)itemView.findViewById(R.id.tvSumma2);
				holder.txtVal = (TextView)itemView.findViewById(R.id.tvValuta);
				holder.txtVal2 = (TextView)itemView.findViewById(R.id.tvValuta2);
				holder.txtCat = (TextView)itemView.findViewById(R.id.tvCat);
				holder.img = (DrawCircle)itemView.findViewById(R.id.img);
				holder.imgMoving = (ImageView)itemView.findViewById(R.id.imgMoving);
				holder.imgChange = (ImageView)itemView.findViewById(R.id.imgChange);
				holder.txtDate = (TextView)itemView.findViewById(R.id.tvDate);
				holder.imgStrelka = (ImageView)itemView.findViewById(R.id.imgStrelka);
				holder.imgFonDate = (ImageView)itemView.findViewById(R.id.ImgFonDate);
				holder.txtDop = (TextView)itemView.findViewById(R.id.tvDop);

				// The tag keeps the holder, so recycled rows skip every findViewById call.
				itemView.setTag(holder);
			    Log.i("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
		    } else {
				holder = (ViewHolder) itemView.getTag();
		    }

			// заполняем элемент данными об операции
			// время
			c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
			// Time and date both come from the row's date column in ms.
			holder.txtTime.setText(ft.format(c.getTime()));
			// дата
			holder.txtDate.setText(fd.format(c.getTime()));
			strDate = fd.format(c.getTime());
			// The date header shows only on the first row of each day: for example, rows at 10:00
			// and 18:00 on 05.03.2024 show the header only above 10:00. moveToNext returns to the
			// current row so the reads below use it.
			if(position > 0 && cursor.moveToPrevious()) {
				c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
				// если даты совпадают, то дату не показываем
				if(strDate.equals(fd.format(c.getTime()))) {
					// Hiding both views is needed because a recycled row may still show them from
					// an earlier row.
					holder.txtDate.setVisibility(View.GONE);
					holder.imgFonDate.setVisibility(View.GONE);
				} else
				{
					holder.txtDate.setVisibility(View.VISIBLE);
					holder.imgFonDate.setVisibility(View.VISIBLE);
				}
				cursor.moveToNext();
			} else
			{
				holder.txtDate.setVisibility(View.VISIBLE);
				holder.imgFonDate.setVisibility(View.VISIBLE);
			}
			// счёт
			holder.txtSchet.setText(cursor.getString(cursor.getColumnIndex("schetName")));
			// сумма
			holder.txtSumma.setText(my.formatSumma(cursor.getFloat(cursor.getColumnIndex("summa"))));
			// валюта
			holder.txtVal.setText(cursor.getString(cursor.getColumnIndex("valName")));
			// дополнительное описание
			if(cursor.getString(cursor.getColumnIndex("opis")).length()>0) {
				// The note line appears only when opis is non-empty and is hidden otherwise, again
				// because rows are recycled.
				holder.txtDop.setVisibility(View.VISIBLE);
				holder.txtDop.setText(cursor.getString(cursor.getColumnIndex("opis")));
			}
			else holder.txtDop.setVisibility(View.GONE);
			// в зависимости от типа операции заполняем
		    switch (id_key) {
				case 1:
				case 2:
					// colorCat indexes mColors, and that name is looked up as a color resource in
					// the app package.
					color = res.getColor(res.getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("colorCat"))], "color", getActivity().getPackageName()));
					mCat = cursor.getString(cursor.getColumnIndex("catName"));
					mPodCat = cursor.getString(cursor.getColumnIndex("podCatName"));
					// Without a subcategory only the category name is shown, otherwise "category /
					// subcategory".
					if(mPodCat == null) {
						holder.txtCat.setText(mCat);
					} else {
						holder.txtCat.setText(mCat + " / " + mPodCat);
					}
					// The circle shows the first letter of the category and subcategory, one
					// letter when there is no subcategory, or "?" when there is no category name.
					if (mCat != null && mCat.length() > 0) {
						if (mPodCat != null && mPodCat.length() > 0)
							holder.img.setColorAndDoubleText(color, mCat.subSequence(0, 1), mPodCat.subSequence(0, 1));
						else
							holder.img.setColorAndText(color, mCat.substring(0, 1));
					} else {
						holder.img.setColorAndText(color, "?");
					}
					// Key 2 amounts are green and key 1 amounts are red.
					if (id_key == 2) color = res.getColor(R.color.Green2);
					else color = res.getColor(R.color.Red2);
					holder.txtSumma.setTextColor(color);
					holder.txtVal.setTextColor(color);
					holder.img.setVisibility(View.VISIBLE);
					holder.imgMoving.setVisibility(View.GONE);
					holder.imgChange.setVisibility(View.GONE);
					holder.txtSchet2.setVisibility(View.GONE);
					holder.txtVal2.setVisibility(View.GONE);
					holder.txtSumma2.setVisibility(View.GONE);
					holder.txtCat.setVisibility(View.VISIBLE);
					holder.imgStrelka.setVisibility(View.GONE);
					break;
				case 3:
					// счёт 2
					holder.txtSchet2.setText(cursor.getString(cursor.getColumnIndex("schetName2")));
					color = res.getColor(R.color.Blue2);
					// INVISIBLE keeps the circle's space, so the texts keep their position while
					// the arrow and second account are shown.
					holder.img.text = " ";
					holder.img.setVisibility(View.INVISIBLE);
					holder.imgMoving.setVisibility(View.VISIBLE);
					holder.txtSchet2.setVisibility(View.VISIBLE);
					holder.txtVal2.setVisibility(View.GONE);
					holder.txtSumma2.setVisibility(View.GONE);
					holder.txtCat.setText(strMoving);
					holder.imgChange.setVisibility(View.GONE);
					holder.imgStrelka.setVisibility(View.VISIBLE);
					break;
				case 4:
					holder.img.setVisibility(View.INVISIBLE);
					// A key 4 row also shows the second amount and currency, formatted the same
					// way as the first.
					holder.txtSumma2.setText(my.formatSumma(cursor.getFloat(cursor.getColumnIndex("summa2"))));
					holder.txtVal2.setText(cursor.getString(cursor.getColumnIndex("valName2")));
					holder.imgMoving.setVisibility(View.GONE);
					holder.txtSchet2.setVisibility(View.GONE);
					holder.txtVal2.setVisibility(View.VISIBLE);
					holder.txtSumma2.setVisibility(View.VISIBLE);
					holder.txtCat.setVisibility(View.VISIBLE);
					holder.txtCat.setText(strChange);
					holder.imgStrelka.setVisibility(View.VISIBLE);
					holder.imgChange.setVisibility(View.VISIBLE);
					break;
		    }
			// для перемещений и обмена валют — черный текст
			if(id_key > 2) {
				color = res.getColor(R.color.Black);
				holder.txtSumma.setTextColor(color);
				holder.txtVal.setTextColor(color);
			}
		    Log.i("asd", "item="+position);
		    // Возвращаем поднятый из макета XML пункт списка
		    return itemView;
	    }
    }

    // загружаем строки в асинхронном режиме
    static class MyCursorLoader extends CursorLoader {
	    int page;
	    DB db;
	    String filtr;

	    /**
	     * Keeps the open db and the filter text for use in loadInBackground.
	     */
	    public MyCursorLoader(Context context, DB db, String filtr) {
		    super(context);
		    this.db = db;
		    this.filtr = filtr;
	    }

	    @Override
	    public Cursor loadInBackground() {
		    Log.e("asd", "load cursor dalee");
			Log.i("asd", "filtr="+filtr);
		    // Runs off the main thread; CursorLoader then delivers this cursor to onLoadFinished.
		    return db.getHistory(filtr);
	    }
    }

	// хранит ссылки на view пункта списка
	static class ViewHolder {
		TextView txtDate;
		TextView txtTime;
		TextView txtSchet;
		TextView txtSchet2;
		TextView txtSumma;
		TextView txtSumma2;
		TextView txtVal;
		TextView txtVal2;
		TextView txtCat;
		DrawCircle img;
		ImageView imgStrelka;
		ImageView imgMoving;
		ImageView imgChange;
		/**
		 * Background image behind the date header, shown and hidden together with txtDate.
		 */
		ImageView imgFonDate;
		TextView txtDop;
	}

}
