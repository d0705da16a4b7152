/*
 * Lists per-category sums for one date period, each with its share of the period total in percent,
 * and lets the user drill from top-level rows into one row's sub-rows. initDateTop builds the
 * period filter from saved preferences shifted by the page number. formForKrug then sums the
 * period, and loader 0 fills the group list. Tapping a group row lifts that row into a header
 * above the list, and loader 1 refills the list with its sub-rows; tapping the header slides it
 * back and reloads the groups. Each handler waits for two messages, an animation delay and a
 * loader result, before showing the list again, and a long press opens act_otchet_history for the
 * row with the same filter.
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
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class otcheti_fragment_dinamic extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private Resources res;
	private ViewGroup mView;
	private ListView lvMain;
	private GroupListAdapter grAdapter;
	private ChildListAdapter chAdapter;
	private DB db;
	/**
	 * SQL condition on R.date built by initDateTop; the period sum, both loaders and the history
	 * screen all read it, so it must exist before any of them run.
	 */
	private String filtr;
	/**
	 * Color resource names; a row's integer color column is used as an index into this array.
	 */
	public String[] mColors;
	private float[] from;
	private float[] dlina;
	private float[] procent;
	/**
	 * Period total plus 0.001, the denominator for group-row percentages.
	 */
	private double allSum;
	/**
	 * Sum of the selected group row, the denominator for sub-row percentages.
	 */
	private double allSumCat;
	private int[] color;
	private DragInfo mInfo;
	private final int REQUEST_HISTORY = 22;
	/**
	 * Offset from the stored period, equal to the page argument minus 500.
	 */
	private int page;
	private int width;
	private int height;
	/**
	 * Screen y of the tapped row when it was lifted, used to slide the header back to that spot.
	 */
	private float coord_y;
	private View mViewDrag;
	private Handler h;
	private Handler h2;
	RelativeLayout.LayoutParams mParams;
	RelativeLayout relLay;
	/**
	 * Slide length in ms, 0 for the first row and 300 otherwise.
	 */
	private int duration;
	private MY my = new MY();
	private final boolean d = true;
	private int key_rashodi = 0;
	private int kolvo;
	/**
	 * Counts messages reaching hc; reset on every row tap.
	 */
	private int tempHandler;
	/**
	 * True while top-level rows are shown; row taps act only then, and long press reads different
	 * ids per mode.
	 */
	private boolean main = true;
	private boolean history = false;
	/**
	 * Counts messages reaching hc2 during the return to top-level rows.
	 */
	private int tempHandler2=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: page argument 500 gives 0 (the stored period), and 499 gives -1 (one period
		// earlier).
		page = (500 - getArguments().getInt("page")) * -1;
		key_rashodi = getArguments().getInt("key_rashodi");
		setHasOptionsMenu(true);
		mInfo = new DragInfo(0, "", 0);
		res = getResources();
		mColors = res.getStringArray(R.array.colors_array);
		my.initInt(getActivity());
		db=new DB(getActivity());
		db.open();
	}

	/**
	 * Page number and key are stored as arguments, so onCreate reads them again when the system
	 * recreates the fragment.
	 */
	static Fragment newInstance(int page, int key_rashodi) {
		Fragment pageFragment = new otcheti_fragment_dinamic();
		Bundle arguments = new Bundle();
		arguments.putInt("page", page);
		arguments.putInt("key_rashodi", key_rashodi);
		pageFragment.setArguments(arguments);
		return pageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = (ViewGroup) inflater.inflate(R.layout.otcheti_fragment,
				container, false);
		// Order matters: initDateTop sets filtr, which formForKrug and the loaders read, and
		// formListMain creates the adapters that onLoadFinished fills.
		initDateTop();
		formForKrug();
		formListMain();
		getLoaderManager().initLoader(0, null, this);
		initHandler();
		return mView;
	}

	private void formForKrug() {
		Log.e("asd", "void-formforkrug");
		// The 0.001 keeps the percentage division off zero; an empty period gives 0.001, so a row
		// summing 0 shows 0.0%.
		allSum = db.getOtchetSummaAll(key_rashodi,filtr)+0.001f;
	}
	public void initHandler(){
		// Both handlers are created on the UI thread here, so their callbacks run there and may
		// change views.
		h=new Handler(hc);
		h2=new Handler(hc2);
	}
	// Shows the list once both the animation delay and the loader have reported in
	Handler.Callback hc=new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Message 5 comes after the slide delay and 10 when loader 1 finishes; the list shows
			// when the count reaches 2, in either order.
			if (msg.what == 10 || msg.what == 5)
				tempHandler++;
				{if (tempHandler == 2) {
					lvMain.setVisibility(View.VISIBLE);
										}
			} ;
			return false;
		}
	};
	Handler.Callback hc2=new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// On return, message 5 follows the reverse slide and 10 follows the reload of loader
			// 0; at 2 the lifted header is removed and the group list shown.
			if (msg.what == 10 || msg.what == 5)
				tempHandler2++;
				{if (tempHandler2 == 2) {
					relLay.removeView(mViewDrag);
					lvMain.setVisibility(View.VISIBLE);
										}
			} ;
			return false;
		}
	};	

	public void formListMain() {
		lvMain = (ListView) mView.findViewById(R.id.list);
		grAdapter = new GroupListAdapter(getActivity(), null);
		chAdapter = new ChildListAdapter(getActivity(), null);
		lvMain.setAdapter(grAdapter);
		relLay = (RelativeLayout) mView.findViewById(R.id.relLay);	
		lvMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition hands back the adapter's single shared cursor, already moved
				// to this row, so columns are read right away.
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				c.moveToPosition(position);
				Intent i1 = new Intent(getActivity(), act_otchet_history.class);
				String name;
				// A top-level row sends its id_cat with id_podCat -1; a sub-row sends both ids and
				// a "parent / child" name, using the not-category text when catName is null.
				if (main) {
					i1.putExtra("id_cat", c.getInt(c.getColumnIndex("id_cat")));
					i1.putExtra("id_podCat", -1);
					name = c.getString(c.getColumnIndex("catName"));

				} else {
					i1.putExtra("id_podCat",
							c.getInt(c.getColumnIndex("id_podCat")));
					i1.putExtra("id_cat", c.getInt(c.getColumnIndex("id_cat")));
					name = c.getString(c.getColumnIndex("catName2")) +
							(c.getString(c.getColumnIndex("catName")) == null ? " / "
									+ res.getString(R.string.rashodi_not_category)
									: " / " + c.getString(c
											.getColumnIndex("catName")));
				}
				i1.putExtra("color", c.getInt(c.getColumnIndex("color")));
				i1.putExtra("key", key_rashodi);
				// The history screen gets the same date condition, so it covers this page's
				// period.
				i1.putExtra("filtr", filtr);
				i1.putExtra("name", name);
				startActivityForResult(i1, REQUEST_HISTORY);

				return true;
			}
		});
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(final AdapterView<?> l, final View v, final int position,
					long arg3) {
				// Both counters restart so stale messages from an earlier tap cannot complete the
				// next wait early.
				tempHandler2=tempHandler=0;

				Cursor c = (Cursor) l.getItemAtPosition(position);
				c.moveToPosition(position);
				if (main) {
					mInfo.color = c.getInt(c.getColumnIndex("color"));
					mInfo.id_cat = c.getInt(c.getColumnIndex("id_cat"));
					mInfo.catName = c.getString(c.getColumnIndex("catName"));
					main = false;
					Log.d("asd", "sctAdapterGroup");

					int[] location = new int[2];
					lvMain.getLocationOnScreen(location);
					int[] location2 = new int[2];
					v.getLocationOnScreen(location2);
					coord_y = location2[1];
					lvMain.setAdapter(null);
					// The first row needs no slide, so its header appears at once.
					duration=(position==0) ? 0:300;
					// The tapped row view itself becomes the header; id 0x2c lets the list be
					// placed below it.
					mViewDrag = v;
					mViewDrag.setId(0x2c);
					relLay.addView(mViewDrag);
					lvMain.setVisibility(View.GONE);
					mViewDrag.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							main = true;
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							// Slides the header from its current place back down by coord_y minus
							// its current y, onto the row's old position.
							ObjectAnimator.ofFloat(mViewDrag, "translationY", 0,coord_y - location[1])
									.setDuration(duration).start();
							lvMain.setVisibility(View.GONE);
							// Reloads top-level rows; onLoadFinished then sends 10 to h2.
							getLoaderManager().getLoader(0).forceLoad();
							lvMain.setAdapter(grAdapter);
							h2.sendEmptyMessageDelayed(5, duration);
						}
					});

					mViewDrag.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {

							Cursor c = (Cursor) l.getItemAtPosition(position);
							c.moveToPosition(position);
							// Built from mInfo rather than the cursor, so it opens history for the
							// whole selected group without an id_podCat extra.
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
					mParams=(RelativeLayout.LayoutParams) lvMain.getLayoutParams();
					// Keeps the list laid out under the lifted header.
					mParams.addRule(RelativeLayout.BELOW, 0x2c);
					

                   // The extra 50 ms lets the slide end before the list can reappear.
                   h.sendEmptyMessageDelayed(5, duration+50);
					ViewHelper.setPivotY(mViewDrag, 0);
					// Example: list top at y 200 and row at y 500 make the header start 300 px
					// down and slide up to 0.
					ObjectAnimator.ofFloat(mViewDrag, "translationY",
							location2[1] - location[1], 0)
							.setDuration(duration).start();
					Bundle bun = new Bundle();
					bun.putInt("id_cat", mInfo.id_cat);
					// The group's own sum becomes the base for sub-row percentages.
					allSumCat = c.getFloat(c.getColumnIndex("summa"));
					bun.putInt("id_val", c.getInt(c.getColumnIndex("id_val")));
					// Loader 1 gets the group and its id_val through the bundle; its result sends
					// 10 to h.
					getLoaderManager().restartLoader(1, bun,
							otcheti_fragment_dinamic.this);
					lvMain.setAdapter(chAdapter);
				} 
			}
		});

	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		// One factory serves both ids; the loader captures the current filtr and key when created.
		return new MyCursorLoader(getActivity(), db, filtr, key_rashodi, id,
				arg1);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.e("asd", "id=" + loader.getId());
		switch (loader.getId()) {
		case 0:
			if (grAdapter != null) {
				grAdapter.swapCursor(cursor);
				kolvo = cursor.getCount();
			}
			h2.sendEmptyMessage(10);
			break;
		case 1:
			if (chAdapter != null) {
				chAdapter.swapCursor(cursor);

			}
			h.sendEmptyMessage(10);
			break;

		}
		
		Log.e("asd", "swapCursor in loader");
		mView.findViewById(R.id.pbLoad).setVisibility(View.GONE);
		// Either loader returning no rows shows the empty message and hides linForDiag.
		if (cursor.getCount()==0) {
			mView.findViewById(R.id.tvNull).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.linForDiag).setVisibility(View.GONE);

		}

	
	}

	/**
	 * Runs one of two DB queries off the UI thread: id 0 gives top-level rows, and any other id
	 * gives sub-rows of the bundle's id_cat and id_val.
	 */
	static class MyCursorLoader extends CursorLoader {
		DB db;
		String filtr;
		int id, key;
		int page;
		Bundle bun;

		public MyCursorLoader(Context context, DB db, String filtr, int key,
				int id, Bundle arg1) {
			super(context);
			this.db = db;
			this.filtr = filtr;
			this.key = key;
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
			// Loader 0 is started with a null bundle, so only the other branch reads it.
			if (id == 0) {
				cursor = db.getOtchetGroupCategory(key, filtr);
			}else {
				cursor = db.getOtchetChildCategory(key, bun.getInt("id_cat"),
						filtr, bun.getInt("id_val"));
			}
			Log.e("asd", "cursor.getCount=" + cursor.getCount());
			return cursor;
		}
	}



	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}



	static class ViewHolder {
		TextView txtSumma;
		TextView txtVal;
		TextView txtCat;
	}

	/**
	 * Shows top-level rows from one cursor, moving it to each position before reading; getItem
	 * returns that same moved cursor.
	 */
	public class GroupListAdapter extends BaseAdapter {
		ViewHolder holder;
		View itemView;
		Cursor cursor;
		LayoutInflater inflater;
		Context context;
		int cnt;
		int color;
		Resources res;

		public GroupListAdapter(Context context, Cursor cursor) {
			this.context = context;
			this.cursor = cursor;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = getResources();
		}

		public void swapCursor(Cursor cursor) {
			Log.e("asd", "swapCursor in adapter");
			this.cursor = cursor;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public Cursor getItem(int position) {
			Log.d("asd", "getItem");
			cursor.moveToPosition(position);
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

				itemView = inflater.inflate(R.layout.list_item_otcheti_group,
						null);
				holder = new ViewHolder();
				holder.txtSumma = (TextView) itemView
						.findViewById(R.id.tvSumma);
				holder.txtVal = (TextView) itemView.findViewById(R.id.tvValuta);
				holder.txtCat = (TextView) itemView
						.findViewById(R.id.tvNameCat);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			String mCat = cursor.getString(cursor.getColumnIndex("catName"));
			String mVal = cursor.getString(cursor.getColumnIndex("valName"));
			float mSumma = cursor.getFloat(cursor.getColumnIndex("summa"));

			// The color column indexes mColors, and that name is resolved to a color resource in
			// this package.
			color = res.getColor(res.getIdentifier(
					mColors[cursor.getInt(cursor.getColumnIndex("color"))],
					"color", getActivity().getPackageName()));
			holder.txtSumma.setTextColor(color);
			holder.txtSumma.setText(my.formatSumma(mSumma));
			holder.txtVal.setTextColor(color);
			holder.txtVal.setText(mVal);
			holder.txtCat.setTextColor(color);

			// Example: a summa of 25 with allSum 100.001 shows "25.0% " after the name.
			holder.txtCat.setText(mCat
					+ " "
					+ String.format("%.1f", (mSumma / allSum) * 100) + "% ");

			return itemView;
		}
	}

	/**
	 * Shows one group's sub-rows with the group row layout, using allSumCat as the percentage
	 * base.
	 */
	public class ChildListAdapter extends BaseAdapter {
		ViewHolder holder;
		View itemView;
		Cursor cursor;
		LayoutInflater inflater;
		Context context;
		int color;
		Resources res;

		public ChildListAdapter(Context context, Cursor cursor) {
			this.context = context;
			this.cursor = cursor;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = getResources();
		}

		public void swapCursor(Cursor cursor) {
			Log.e("asd", "swapCursor in adapter");
			this.cursor = cursor;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public Cursor getItem(int position) {
			cursor.moveToPosition(position);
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

				itemView = inflater.inflate(R.layout.list_item_otcheti_group,
						null);
				holder = new ViewHolder();
				holder.txtSumma = (TextView) itemView
						.findViewById(R.id.tvSumma);
				holder.txtVal = (TextView) itemView.findViewById(R.id.tvValuta);
				holder.txtCat = (TextView) itemView
						.findViewById(R.id.tvNameCat);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			float mSumma = cursor.getFloat(cursor.getColumnIndex("summa"));
			holder.txtSumma.setText(my.formatSumma(mSumma));
			holder.txtVal.setText(cursor.getString(cursor
					.getColumnIndex("valName")));

			String mCat = cursor.getString(cursor.getColumnIndex("catName"));
			if (mCat == null) {
				// Rows with a null catName use the not-category string, each with its share of
				// allSumCat.
				holder.txtCat.setText("  -  "
						+ res.getString(R.string.rashodi_not_category)
						+ " "
						+ String.format("%.1f", mSumma / allSumCat * 100)
						+ "% ");
			} else {
				holder.txtCat.setText("  -  "
						+ mCat
						+ "    "
						+ String.format("%.1f", mSumma / allSumCat * 100)
						+ "% ");
			}
			color = res.getColor(res.getIdentifier(
					mColors[cursor.getInt(cursor.getColumnIndex("color"))],
					"color", getActivity().getPackageName()));
			// Sizes are set on every bind because this list reuses the group row layout.
			holder.txtCat.setTextSize(14);
			holder.txtVal.setTextSize(13);
			holder.txtSumma.setTextSize(14);
			holder.txtSumma.setTextColor(color);
			holder.txtVal.setTextColor(color);
			holder.txtCat.setTextColor(color);
			return itemView;
		}
	}

	/**
	 * Reads the stored period and mode, moves the period by page, writes the header text and
	 * builds filtr from the moved bounds.
	 */
	private void initDateTop() {
		String et, et2, etm, text = "";
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		long dateFromNew = sp.getLong("dateFrom", 0);
		long dateToNew = sp.getLong("dateTo", 0);
		int dateMode = sp.getInt("dateMode", 0);

		// Span length in ms, inclusive; stored bounds 0 and 86399999 give 86400000.
		long dd = dateToNew - dateFromNew + 1;
		Calendar c = Calendar.getInstance();

		SimpleDateFormat ff = new SimpleDateFormat("dd.MM.yyyy",
				Locale.getDefault());

		switch (dateMode) {
		case 0:
			// With that span and page -1, both bounds move back exactly one span.
			dateFromNew = dateFromNew + (page * dd);
			dateToNew = dateToNew + (page * dd);
			c.setTimeInMillis(dateToNew);
			et = ff.format(c.getTime());
			text = et;
			break;

		case 1:
			dateFromNew = dateFromNew + (page * dd);
			dateToNew = dateToNew + (page * dd);
			c.setTimeInMillis(dateFromNew);
			et2 = ff.format(c.getTime());
			c.setTimeInMillis(dateToNew);
			et = ff.format(c.getTime());
			text = et2 + "  -  " + et;
			break;
		case 2:
			c.setTimeInMillis(dateFromNew);
			c.add(Calendar.MONTH, page);
			// The start goes to day 1 of the shifted month but keeps the stored start's time of
			// day.
			c.set(Calendar.DATE, c.getActualMinimum(Calendar.DATE));
			dateFromNew = c.getTimeInMillis();
			c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);
			dateToNew = c.getTimeInMillis();
			// The month is named as otcheti_fragment names it; c still holds that month.
			DateFormatSymbols symbols = new DateFormatSymbols();
			// Russian month names replace the default-locale names when the lang resource is "ru".
			if (getResources().getString(R.string.lang).equals("ru"))
				symbols.setMonths(new String[]{"январь", "февраль", "март", "апрель", "май", "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь"});
			etm = symbols.getMonths()[c.get(Calendar.MONTH)];
			SimpleDateFormat fff = new SimpleDateFormat("yyyy",
					Locale.getDefault());
			text = etm + ", " + fff.format(c.getTime());
			break;
		case 3:
			c.setTimeInMillis(dateFromNew);
			// This shifts by calendar years, from day 1 to the last day of that year at 23:59:59.999.
			c.add(Calendar.YEAR, page);
			c.set(Calendar.DAY_OF_YEAR, c.getActualMinimum(Calendar.DAY_OF_YEAR));
			dateFromNew = c.getTimeInMillis();
			c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);
			dateToNew = c.getTimeInMillis();
			ff = new SimpleDateFormat("yyyy", Locale.getDefault());
			c.setTimeInMillis(dateFromNew);
			et = ff.format(c.getTime());
			text = et;
			break;

		case 4:
			dateFromNew = dateFromNew + (page * dd);
			dateToNew = dateToNew + (page * dd);
			c.setTimeInMillis(dateFromNew);
			et2 = ff.format(c.getTime());
			c.setTimeInMillis(dateToNew);
			et = ff.format(c.getTime());
			text = et2 + "  -  " + et;
			break;
		}
		// Example: bounds 1000 and 2000 give " R.date>=1000  AND  R.date<=2000", inclusive at both
		// ends.
		filtr = " R.date>=" + dateFromNew + "  AND  R.date<=" + dateToNew;
		TextView tvSelDate = (TextView) mView.findViewById(R.id.tvSelDate);
		tvSelDate.setText(text);
	}

	/**
	 * Holds the selected group's color, name and id for the header's long press.
	 */
	private class DragInfo {
		int color;
		String catName;
		int id_cat;

		public DragInfo(int color, String catName, int id_cat) {
			this.color = color;
			this.catName = catName;
			this.id_cat = id_cat;
		}

	}
}
