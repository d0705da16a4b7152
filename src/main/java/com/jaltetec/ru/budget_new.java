/*
 * Edits or creates one budget entry (an amount with its currency, a category and a period) stored
 * through DB. onCreate loads the entry when the "id" extra is above zero, then builds one radio
 * row per category and per period, and onResume checks the rows for the current indices mTekC and
 * mTekP. Tapping the amount opens dialog_balans_new_calc, whose result comes back through
 * someEvent. Saving first asks DB for a matching entry; if one is found, a dialogs confirmation
 * answers through someEventRemove, which deletes it and saves this one.
 */
package com.jaltetec.ru;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class budget_new extends ActionBarActivity implements
		dialog_balans_new_calc.onSomeBalansListener, dialogs.onSomeEventListener {

	/**
	 * Row id of the edited budget; 0 means a new entry, and above zero onCreate loads it with
	 * readDB.
	 */
	private int mId = 0;
	private DB db;
	private String[] colors;
	LayoutInflater inf;
	private float mSumma = 0;
	private int mIdCat;
	private int mIdVal = 0;
	/**
	 * View ids of the category and period rows whose radio buttons are checked, so the next click
	 * can uncheck them.
	 */
	private int mLastCat;
	private int mLastPer;
	private int mMode;
	/**
	 * _id of the row returned by checkBudgetCurrent, deleted when the confirmation with code 7
	 * comes back.
	 */
	private int mTempId;
	private MY my = new MY();
	/**
	 * Category rows in display order, each pairing a generated view id with the category _id;
	 * mPers holds only the view ids of the period rows.
	 */
	private ArrayList<List> mCats;
	private ArrayList<Integer> mPers;
	/**
	 * Group passed to getCategoryGroup; it stays 0 here.
	 */
	private int key_rashodi = 0;

	/**
	 * Indices into mCats and mPers of the selected category and period. The stored period mode is
	 * the index plus one, so mode 2 is index 1.
	 */
	private int mTekC;
	private int mTekP;
	/**
	 * Last view id handed out by findId; each new row takes it with setId right after.
	 */
	private int fId;
	private String mValName = "";

	List mLC1;

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		setContentView(R.layout.budget_new);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		my.initInt(this);

		colors = getResources().getStringArray(R.array.colors_array);
		inf = getLayoutInflater();
		Intent in = getIntent();
		mId = in.getExtras().getInt("id");

		// The "group" preference gives the default period as a mode number; with no preference,
		// "2" selects index 1.
		mMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				this).getString("group", "2"));
		mTekP = mMode - 1;
		db = new DB(this);
		db.open();
		// readDB must run before formCatList, which sets mTekC by matching each category _id
		// against the loaded mIdCat; with no match mTekC stays 0, the first category.
		if (mId > 0)
			readDB();
		formCatList();
		formPeriodList();

		db.close();

		// Saved state is applied after the lists are built, so a restored mTekC and mTekP override
		// the ones just derived.
		if (save != null) {
			mTekC = save.getInt("mTekC");
			mTekP = save.getInt("mTekP");
			mTempId = save.getInt("mTempId");
			mSumma = save.getFloat("mSumma");
			mIdVal = save.getInt("mIdVal");
			mIdCat = save.getInt("mIdCat");
			mValName = save.getString("mValName");
		}
		final TextView tvSumma = (TextView) findViewById(R.id.tvSumma);
		tvSumma.setText(my.formatSumma(mSumma) + " " + mValName);

		tvSumma.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog_balans_new_calc dlg2 = new dialog_balans_new_calc();
				Bundle args = new Bundle();
				// Code 3 with the current amount and currency goes to the calculator, which
				// answers through someEvent.
				args.putInt("who", 3);
				args.putFloat("summa", mSumma);
				args.putInt("id_val", mIdVal);
				dlg2.setArguments(args);
				FragmentTransaction fr = getSupportFragmentManager()
						.beginTransaction();
				fr.setTransition(FragmentTransaction.TRANSIT_NONE);
				fr.add(dlg2, "dlg2");
				fr.commit();
			}
		});

	}

	/**
	 * Called by the dialogs fragment with the code passed to openDialog: 6 deletes this entry, 7
	 * deletes mTempId and then saves this entry with mode mTekP + 1. Both end with RESULT_OK;
	 * other codes do nothing.
	 */
	public void someEventRemove(int key_who) {
		switch (key_who) {
		case 6:// удаляем
			db.open();
			db.delBudget(mId);
			db.close();
			setResult(RESULT_OK);
			finish();
			break;
		case 7:// удаляем и сохраняем
			db.open();
			db.delBudget(mTempId);
			db.saveBudget(mId, mSumma, mIdVal, mIdCat, mTekP + 1);
			db.close();
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	public void readDB() {
		// With no row the fields keep their defaults.
		Cursor c = db.getBudget(mId);
		if (c.moveToFirst()) {
			mSumma = c.getFloat(c.getColumnIndex("summa"));
			mIdCat = c.getInt(c.getColumnIndex("id_cat"));
			mValName = c.getString(c.getColumnIndex("vName"));
			mIdVal = c.getInt(c.getColumnIndex("id_val"));
			mTekP = c.getInt(c.getColumnIndex("mode")) - 1;
		}
		c.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checked();
	}

	private void checked() {
		// Finds the rows by their generated ids, checks them and records them as last checked;
		// mIdCat is refreshed from the selected row, so a restored index decides the category.
		int id = mCats.get(mTekC).mId;
		mIdCat = mCats.get(mTekC).mIdCat;
		RadioButton rb = (RadioButton) findViewById(id).findViewById(R.id.rb);
		rb.setChecked(true);
		mLastCat = id;

		id = mPers.get(mTekP);
		RadioButton rb1 = (RadioButton) findViewById(id).findViewById(R.id.rb);
		rb1.setChecked(true);
		mLastPer = id;
	}

	private void formCatList() {

		Cursor c = db.getCategoryGroup(key_rashodi);

		mCats = new ArrayList<List>();
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {

				View lin = inf.inflate(R.layout.list_item_budget_new_category,
						null);
				TextView tv = (TextView) lin.findViewById(R.id.tvName);
				String str = c.getString(c
						.getColumnIndex("name"));
				if (c.getInt(c.getColumnIndex("_id")) == mIdCat)
					mTekC = i;
				tv.setText(str + "");
				DrawSquare sq = (DrawSquare) lin.findViewById(R.id.square);
				// The color column indexes colors_array, whose entries are color resource names
				// resolved through getIdentifier.
				sq.color = getResources().getColor(
						getResources().getIdentifier(
								colors[c.getInt(c
										.getColumnIndex("color"))],
								"color", getPackageName()));
				// The square shows the name's first letter, or "?" for an empty name.
				if (str.length() > 0) {
					sq.text = str.substring(0, 1);
				} else {
					sq.text = "?";
				}
				// findId runs before setId, and the row joins linCat afterwards, so the next
				// findId call moves past this id.
				mCats.add(new List(findId(), c.getInt(c
						.getColumnIndex("_id"))));
				lin.setId(fId);
				lin.setOnClickListener(new View.OnClickListener() {

					// Unchecks the last checked row, finds the clicked row's index by view id to
					// update mTekC and mIdCat, then checks the clicked row.
					public void onClick(View v) {
						for (int j = 0; j < mCats.size(); j++) {
							int id = mCats.get(j).mId;
							if (id == mLastCat)
								((RadioButton) findViewById(mLastCat)
										.findViewById(R.id.rb))
										.setChecked(false);
							if (id == v.getId()) {
								mTekC = j;
								mIdCat = mCats.get(j).mIdCat;
							}
						}
						((RadioButton) v.findViewById(R.id.rb)).setChecked(true);
						mLastCat = v.getId();
					}
				});
				((LinearLayout) findViewById(R.id.linCat)).addView(lin);

				c.moveToNext();

			}
		}
		c.close();
	}

	private void formPeriodList() {

		mPers = new ArrayList<Integer>();

		// One row per entry of the periods array; the row index is the period index.
		String[] names = getResources().getStringArray(R.array.periods);
		for (int i = 0; i < names.length; i++) {

			View lin = inf.inflate(R.layout.list_item_budget_new_periods, null);
			TextView tv = (TextView) lin.findViewById(R.id.tvName);
			tv.setText(names[i] + "");

			mPers.add(findId());

			lin.setId(fId);
			lin.setOnClickListener(new View.OnClickListener() {

				// Same scan as for categories, but only mTekP changes.
				public void onClick(View v) {
					for (int j = 0; j < mPers.size(); j++) {
						int id = mPers.get(j);
						if (id == mLastPer) {
							Log.d("asd", "last,j=" + j);
							((RadioButton) findViewById(mLastPer).findViewById(
									R.id.rb)).setChecked(false);
						}
						if (id == v.getId()) {
							Log.d("asd", "tek,j=" + j);
							mTekP = j;
						}
					}
					((RadioButton) v.findViewById(R.id.rb)).setChecked(true);
					mLastPer = v.getId();
				}
			});
			((LinearLayout) findViewById(R.id.linPer)).addView(lin);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_budget_new, menu);
		// A new entry has nothing to delete, so the remove action is dropped.
		if (mId == 0) {
			menu.removeItem(R.id.ab_remove);
			getSupportActionBar().setTitle(R.string.titles_budget_new);
		} else {
			getSupportActionBar().setTitle(R.string.titles_budget_edit);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows a dialogs fragment with the given code, which it hands back to someEventRemove.
	 */
	public void openDialog(int who) {
		DialogFragment dlg1 = new dialogs();
		FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
		fr.setTransition(FragmentTransaction.TRANSIT_NONE);
		Bundle args = new Bundle();
		args.putInt("who", who);
		dlg1.setArguments(args);
		fr.add(dlg1, "dlg1");
		fr.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.title:
			Log.d("asd", "ok_title");
			break;
		case android.R.id.home:
			Log.d("asd", "ok_home");
			finish();
			break;
		case R.id.ab_save:
			// A zero amount is refused: instead of saving, the save action and the amount shake.
			if (mSumma > 0) {
				// Local mode shadows the field: the period as stored, index plus one.
				int mMode = mTekP + 1;
				db.open();

				// Any row returned becomes mTempId and saving waits for the confirmation of dialog
				// 7; with no row the entry is saved at once.
				Cursor c = db.checkBudgetCurrent(mId, mIdCat, mIdVal, mMode);
				if (c.moveToFirst()) {
					mTempId = c.getInt(c
							.getColumnIndex("_id"));
					openDialog(7); // сохранить и удалить следующую
					c.close();
				} else {
					c.close();
					db.saveBudget(mId, mSumma, mIdVal, mIdCat, mMode);
					setResult(RESULT_OK);
					finish();
				}

				// Closed even while the dialog is pending; someEventRemove opens the database
				// again.
				db.close();
				Log.i("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
			} else {

				Animation shake = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.shake);
				findViewById(R.id.ab_save).startAnimation(shake);
				findViewById(R.id.tvSumma).startAnimation(shake);

			}
			break;

		case R.id.ab_remove:
			Log.d("asd", "\ufffd\ufffd\ufffd\ufffd budget , title= " + item.getTitle());
			openDialog(6);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys match those read back in onCreate; mLastCat and mLastPer are left out because
		// checked recomputes them.
		outState.putInt("mTekC", mTekC);
		outState.putInt("mTekP", mTekP);
		outState.putInt("mTempId", mTempId);
		outState.putFloat("mSumma", mSumma);
		outState.putInt("mIdVal", mIdVal);
		outState.putInt("mIdCat", mIdCat);
		outState.putString("mValName", mValName);

	}

	public void someEvent(String summaText, Integer idVal, String valName) {
		// A comma decimal separator becomes a dot before parsing, so "12,50" gives 12.5; text that
		// is not a number makes Float.parseFloat throw NumberFormatException.
		mSumma = Float.parseFloat(summaText.replace(",", "."));
		mIdVal = idVal;
		mValName = valName;
		Log.d("asd", "summa=" + mSumma + ",idVal=" + idVal + ",valName="
				+ valName);
		((TextView) findViewById(R.id.tvSumma)).setText(my.formatSumma(mSumma)
				+ " " + valName);
	}

	/**
	 * Pairs a row's generated view id with its category _id.
	 */
	public class List {
		int mId;
		int mIdCat;

		public List(int id, int idCat) {
			mId = id;
			mIdCat = idCat;
		}
	}
	
	/**
	 * Advances fId until findViewById finds no view with that id; if ids 1 and 2 are taken and fId
	 * is 0, it returns 3.
	 */
	public int findId() {

		while (findViewById(++fId)!=null);
		return fId;

	}

}
