/*
 * Shows budgets for a chosen period (week, month or year), with a per-category list, a totals
 * panel and a "now" marker whose horizontal position shows how much of the current period has
 * passed. onCreateView reads the saved period, builds the action-bar period spinner, then main
 * fills the list and totals and places the marker. Picking another period, or getting RESULT_OK
 * back from the editor screens, runs resumed, which refills both views and slides the marker
 * again. mMode is shared by the spinner, the queries and raschetTO, and every db use is wrapped in
 * open and close.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class budget extends Fragment {
	private boolean					spinReady = false;
	private boolean					firstStart = true;
	private View					mView;
	LayoutInflater					mInflater;
	DB								db;
	private MY						my = new MY();
	/**
	 * Period code 1, 2 or 3, equal to spinner position + 1; raschetTO treats 1 as week, 2 as month
	 * and 3 as year.
	 */
	private int						mMode;
	/**
	 * Colour resource names, indexed by the "color" column in BudgetAdapter.getView.
	 */
	private String[]				mColors;
	private ActionBar				bar;
	View							mNow;
	private int						mWidth;
	/**
	 * Left offset of the marker track in pixels, 54dp set in createView.
	 */
	private int						mSmesh;
	/**
	 * Track width left after the offset; mTo is mSmesh plus the elapsed share of this width.
	 */
	private int						mRabW;
	private int						mTo;
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_budget, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i1;
		Log.d("asd", "pressed budget menu. item="+item.getTitle());
		switch (item.getItemId()) {
			// The toolbar add action opens budget_new with id 0, while list clicks pass the row
			// _id; both use request code 1, so onActivityResult refreshes either way.
			case R.id.ab_add:
				i1 = new Intent(getActivity(), budget_new.class);
				i1.putExtra("id", 0);
				startActivityForResult(i1, 1);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a Spinner from the first three entries of the period array and installs it as the
	 * action bar's custom view.
	 */
	private void spinAb() {
		int i;

		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
				2);
		Map<String, Object> m;
		String[] texts = getResources().getStringArray(R.array.spinner_ab_period_budget);

		for (i = 0; i < 3; i++) {
			m = new HashMap<String, Object>();
			m.put("name", texts[i]);
			data.add(m);
		}

		String[] groupFrom = { "name" };
		int[] groupTo = { R.id.text };

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
				R.layout.spin_item_ab_category, groupFrom, groupTo);
		adapter.setDropDownViewResource(R.layout.spin_rashodi_drop_bar);

		bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		Spinner spin = new Spinner(getActivity());
		spin.setBackgroundResource(R.drawable.spinner_background_ab_example);
		spin.setAdapter(adapter);
		// The spinner position is mMode - 1, so the default mode 2 selects the second entry.
		spin.setSelection(mMode-1);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				mMode = position+1;
				// the first call comes from setSelection, so only later ones are saved
				if(spinReady) savePeriod(mMode);
				spinReady = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		bar.setCustomView(spin);
	}
	
	/**
	 * Stored as a string because onCreateView reads the value back with getString and parses it;
	 * resumed then redraws for the new period.
	 */
	private void savePeriod(int i) {
		Log.i("asd", "period save :"+mMode);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("group", ""+i);
		ed.commit();
		
		resumed();
	}
	
	/**
	 * Requeries list and totals inside one open/close, then slides the marker from fully hidden
	 * (-mWidth) to -(mWidth - mTo); with mWidth 1080 and mTo 600 it stops at -480.
	 */
	private void resumed() {
		db.open();
		formList();
		formAll();
		db.close();
		
		raschetTO();
		ObjectAnimator oa3 = ObjectAnimator.ofFloat(mNow, "translationX", new float[] { -mWidth, -(mWidth - mTo) });
		oa3.setDuration(500).start();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from budget_new and 2 from zapis_new_main; only RESULT_OK triggers
		// a reload.
		switch (requestCode) {
			case 1:
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					Log.d("asd", "result ok fragment rashodi");
					resumed();
				}
				break;
		}

	}

	/**
	 * createBudget runs before the two queries, and createView comes after them because it needs
	 * screen metrics and mMode to place the marker.
	 */
	private void main() {
		setHasOptionsMenu(true);
		db = new DB(getActivity());
		db.open();

		db.createBudget();
		formList();
		formAll();
		createView();
		db.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept for formAll and createView, which inflate rows and the marker outside this call.
		mInflater = inflater;
		mColors=getResources().getStringArray(R.array.colors_array);
		mView = inflater.inflate(R.layout.budjet, container, false);
		
		// Default "2" makes a first launch show the month period.
		mMode=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("group", "2"));
		spinAb();
		my.initInt(getActivity());
		main();
		
		
		return mView;
	}
	
	// Position of the "now" marker: elapsed part of the current week, month or year
	private void raschetTO() {
		Calendar c = Calendar.getInstance();
		int mDay,mMonth, mHour, mYear;
		switch(mMode) {
			case 1:
				// DAY_OF_WEEK is 1 for Sunday; remapping Sunday to 8 and subtracting 2 numbers
				// Monday 0 through Sunday 6, so weeks start on Monday.
				mDay = c.get(Calendar.DAY_OF_WEEK);
				// Adding 1 counts the current hour as elapsed.
				mHour = c.get(Calendar.HOUR_OF_DAY)+1;
				if(mDay==1) mDay=8;
				mDay=mDay-2;
				// Multiplying before dividing keeps integer precision; Wednesday at 13:xx gives
				// (2*24+14)=62 of 168 hours, so with mRabW 1000 the marker sits at 369 + mSmesh.
				mTo=(mDay*24+mHour)*mRabW/168+mSmesh;
				break;
			case 2:
				mDay = c.get(Calendar.DAY_OF_MONTH)-1;
				mHour = c.get(Calendar.HOUR_OF_DAY)+1;
				mMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				// On the 15th at 09:xx in a 30-day month: (14*24+10)=346 of 720 hours, about 48%
				// of mRabW.
				mTo=(mDay*24+mHour)*mRabW/(mMonth*24)+mSmesh;
				break;
			case 3:
				// Day-of-year is not reduced by 1, so today counts as fully elapsed in yearly
				// mode.
				mDay = c.get(Calendar.DAY_OF_YEAR);
				mYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);
				mTo=mRabW*mDay/mYear+mSmesh;
				break;
			default:Log.e("asd","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
		}
	}

	private void createView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mWidth = metrics.widthPixels; 
		float dens = metrics.density;
		// 27dp doubled is 54dp; at density 2 that is 108 px, leaving mRabW 972 on a 1080 px
		// screen.
		mSmesh=(int) (27*dens*2);
		mRabW=mWidth-mSmesh;
		// Starting value is the full width; raschetTO replaces it for modes 1 to 3.
		mTo = mRabW+mSmesh;
		
		raschetTO();
		
		
		// The marker is added as an extra child of the layout root, so mView must be a ViewGroup.
		mNow=mInflater.inflate(R.layout.now, (ViewGroup) mView, false);
		((ViewGroup)mView).addView(mNow);
		
		ValueAnimator fonAlpha = ObjectAnimator.ofFloat(mNow.findViewById(R.id.linFon), "alpha", new float []{0.15f,0.15f,0.15f});
		fonAlpha.setRepeatMode(-1);
		fonAlpha.start();

		// Parks the marker one screen width to the left, out of sight, until onStart or resumed
		// slides it in.
		ObjectAnimator oa3 = ObjectAnimator.ofFloat(mNow, "translationX", new float [] {-mWidth,-mWidth});
		oa3.start();
	}
	
	@Override
	public void onResume() {super.onResume();}

	@Override
	public void onStart() {
		super.onStart();
		
		// Only the first start animates; later starts leave the marker where resumed last put it.
		if(firstStart) {
			ValueAnimator slideIn = ObjectAnimator.ofFloat(mNow, "translationX", new float[] { -mWidth, -(mWidth - mTo) });
			slideIn.setStartDelay(500);
			slideIn.setDuration(500).start();
		}
		firstStart=false;
	}

	/**
	 * Fills the totals panel: one row per currency from getBudgetListAll, a "spent" summary line,
	 * and a bar for spent versus budget across all rows.
	 */
	private void formAll() {
		TextView			mTvCat = (TextView) mView.findViewById(R.id.tvCat);
		TextView			mTvInfo = (TextView) mView.findViewById(R.id.tvInfo);
		DrawSquare			mSquare = (DrawSquare) mView.findViewById(R.id.img);
		ProgressBar			mBar = (ProgressBar) mView.findViewById(R.id.prBar);
		LinearLayout		lin=(LinearLayout) mView.findViewById(R.id.lin);
		// Cleared first so each refresh does not stack rows on top of the old ones.
		lin.removeAllViews();
		
		mTvCat.setText(getResources().getString(R.string.budget_all));
		
		View				mItem;
		Cursor				c;
		String 				val;
		int 				pbProgress;
		int					color;
		float 				summaB, summaR, sumB = 0, sumR = 0;
		String				str=" ";
		
		c=db.getBudgetListAll(mMode);
		
		if(c.moveToFirst()) {
			for(int i=0;i<c.getCount();i++) {
				Log.d("asd", "i="+i+",count="+c.getCount());
				mItem=mInflater.inflate(R.layout.item_budget_all, lin, false);
				
				val = c.getString(c.getColumnIndex("vName"));
				summaB = c.getFloat(c.getColumnIndex("summaB"));
				summaR = c.getFloat(c.getColumnIndex("summaR2"));
				// Totals add up amounts from every row, whatever their currency.
				sumB=sumB+summaB;
				sumR=sumR+summaR;
				
				((TextView) mItem.findViewById(R.id.tvValuta)).setText(val);
				((TextView) mItem.findViewById(R.id.tvSumma)).setText(my.formatSumma(summaB));
				// The first amount gets the "spent" label; later ones are appended after ", ",
				// giving text such as " Spent 10 USD , 5 EUR".
				str+=(i==0)?
					(getResources().getString(R.string.budget_potracheno)+my.formatSumma(summaR)+" "+val+" ")
				:
					(", "+my.formatSumma(summaR)+" "+val);
				lin.addView(mItem);
				c.moveToNext();
			}
		} else {
			// With no rows, one row showing a formatted zero and no currency name is added.
			mItem=mInflater.inflate(R.layout.item_budget_all, lin, false);
			((TextView) mItem.findViewById(R.id.tvSumma)).setText(my.formatSumma(0));
			lin.addView(mItem);
		}
		c.close(); 
		
		// 0.001 keeps the division defined when there is no budget
		pbProgress=((int)(sumR/(sumB+0.001f)*100));
		mTvInfo.setText(str);
		color=getResources().getColor(R.color.GrayLight);
		mSquare.color=color;
		mSquare.text=getResources().getString(R.string.balans_bukva_V);
		
		color = getResources().getColor(R.color.Gray2);
		Drawable progress = new ColorDrawable(color);
		color = getResources().getColor(R.color.GrayLight);
		Drawable background = new ColorDrawable(color);

		ClipDrawable clipProgress = new ClipDrawable(progress,Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// The layers get the ids background and progress so the ProgressBar clips only the
		// coloured layer to its progress.
		LayerDrawable layerlist = new LayerDrawable(new Drawable[] { background, clipProgress });
		layerlist.setId(0, android.R.id.background);
		layerlist.setId(1, android.R.id.progress);
		mBar.setProgressDrawable(layerlist);
		mBar.setProgress(pbProgress);
	}
	
	/**
	 * The entry screen opens only when db.checkSchet returns true; otherwise the button click does
	 * nothing.
	 */
	public void openNewZapis() {
		Intent i1;
		db.open();
		if (db.checkSchet()) {
			i1 = new Intent(getActivity(), zapis_new_main.class);
			startActivityForResult(i1, 2);
		}
		db.close();
	}
	
	private void formList() {
		ListView mLv = (ListView) mView.findViewById(R.id.lvBudget);
		FloatingActionButton fab = (FloatingActionButton) mView.findViewById(R.id.fab);
		// The button fades from transparent to 75% opacity on every refresh.
		if(fab!=null) ObjectAnimator.ofFloat(fab, "alpha", new float[]{0,0.75f}).setDuration(500).start();
		fab.attachToListView(mLv);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNewZapis();
			}
        });
		Cursor cursor = db.getBudgetList(mMode);
		db.logCursor(cursor);
		BudgetAdapter old = (BudgetAdapter) mLv.getAdapter();
		// The old adapter's cursor is closed only after the new adapter is set, so the list never
		// reads a closed cursor.
		mLv.setAdapter(new BudgetAdapter(getActivity(), cursor));
		if (old != null) old.cursor.close();
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> par, View v, int pos, long id) {
				Intent i1 = new Intent(budget.this.getActivity(), budget_new.class);
				i1.putExtra("id", (int) id);
				startActivityForResult(i1, 1);
			}
		});

	}

	/**
	 * Adapter over the category budget cursor; every accessor moves the shared cursor, so getView
	 * repositions it before reading.
	 */
	public class BudgetAdapter extends BaseAdapter {
		public BudgetAdapter(Context context, Cursor cursor) {
			this.context=context;
			this.cursor=cursor;
		}

		Cursor cursor;
		Context context;

		@Override
		public int getCount() {
			return cursor.getCount();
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
			// Replaces the fragment's mInflater field, which formAll and createView also use.
			mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated every time and convertView is ignored, so fields left unset,
			// such as the limit text, start out empty.
			View				mItemView = mInflater.inflate(R.layout.list_item_budget_main, parent, false);
			TextView 			mTvCat = (TextView) mItemView.findViewById(R.id.tvCat);
			TextView 			mTvSumma = (TextView) mItemView.findViewById(R.id.tvSumma);
			TextView			mTvVal = (TextView) mItemView.findViewById(R.id.tvValuta);
			TextView			mTvInfo = (TextView) mItemView.findViewById(R.id.tvInfo);
			TextView			mTvLimit = (TextView) mItemView.findViewById(R.id.tvLimit);
			DrawSquare			mSquare = (DrawSquare) mItemView.findViewById(R.id.img);
			ProgressBar			mBar = (ProgressBar) mItemView.findViewById(R.id.prBar);
			String				mCat, mVal;
			float 				mSumma, mSummaR;
			int 				pbProgress;
			int					color;
			
			cursor.moveToPosition(position);
			Resources res=getResources();
			mCat = cursor.getString(cursor.getColumnIndex("cName"));
			mVal = cursor.getString(cursor.getColumnIndex("vName"));
			mSumma = cursor.getFloat(cursor.getColumnIndex("summa"));
			mSummaR = cursor.getFloat(cursor.getColumnIndex("summaR"));
			// The "color" column picks a name from mColors, which is resolved as a colour resource
			// in the app's own package.
			color = res.getColor(res.getIdentifier(
					mColors[cursor.getInt(cursor.getColumnIndex("color"))],
					"color", 
					getActivity().getPackageName()
				  ));
			mSquare.color=color;
			
			Log.d("asd", "mCat="+mCat);
			if(mCat!=null) {
				// Names of one or two characters, like null, show "?" in the square; longer names
				// show their first character.
				if(mCat.length()>2) {
					mSquare.text=mCat.substring(0,1);
				} else {
					mSquare.text="?";
				}
			} else {
				mSquare.text="?";
			}
			mTvInfo.setText(getResources().getString(R.string.budget_potracheno)+my.formatSumma(mSummaR)+" "+mVal);
			mTvSumma.setText(my.formatSumma(mSumma));
			// Shown only when spending exceeds the budget: a budget of 100 with 130 spent shows
			// "+30".
			if(mSumma<mSummaR) mTvLimit.setText("+"+my.formatSumma(-mSumma+mSummaR)+" "+mVal);
			mTvVal.setText(mVal);
			mTvCat.setText(mCat);
			// 130 spent of 100 gives 130; ProgressBar clamps progress to its maximum, so the bar
			// just shows full.
			pbProgress=((int)(100*mSummaR/mSumma));
			
			
			Drawable progress = new ColorDrawable(color);
			color = getResources().getColor(R.color.GrayLight);
			Drawable background = new ColorDrawable(color);

			ClipDrawable clipProgress = new ClipDrawable(progress,Gravity.LEFT, ClipDrawable.HORIZONTAL);
			LayerDrawable layerlist = new LayerDrawable(new Drawable[] { background, clipProgress });
			layerlist.setId(0, android.R.id.background);
			layerlist.setId(1, android.R.id.progress);
			mBar.setProgressDrawable(layerlist);
			mBar.setProgress(pbProgress);
			return mItemView;
		}
	}
	
}
