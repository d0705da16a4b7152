/*
 * Lets the user pick which categories a list or report filters on, and stores the checked category
 * ids in default shared preferences under a key chosen by the "who" argument (0 to 4). initList
 * loads categories from DB into a cursor and builds mList in the same row order, so one list
 * position indexes both; the initial checks come from the stored comma-separated ids. The adapter
 * draws rows from the cursor and check marks from mList, while taps and the all/invert buttons
 * change mList. OK saves the list and calls the target fragment's onActivityResult, and the cursor
 * and DB stay open until onDismiss.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class dialog_filtr_cat extends DialogFragment implements View.OnClickListener {
	final String LOG_TAG = "asd_dialog";
	private View mDV;
	DB db;
	Resources res;
	ListView lvMain;
	dialogFiltrAdapter adapter;
	ArrayList<FiltrItem> mList;
	SharedPreferences sp;
	int who;
	/**
	 * True only for who 0; it selects the combined query and turns on section headers in the
	 * adapter.
	 */
	boolean vis_title=true;
	/**
	 * Key of the previous row, written by getView while it decides whether a new section header
	 * starts at the current row.
	 */
	int lastKey;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		res=getResources();
		who = getArguments().getInt("who");
		vis_title=who==0;

		mDV = inflater.inflate(R.layout.dialog_list_2, null);
		initClick();
		initList();
		Log.e("sad","gotovo, who="+who);
		return mDV;
	}

	// внести клики по вью
	public void initClick() {
		TextView but;

		but = (TextView) mDV.findViewById(R.id.ok);
		but.setOnClickListener(this);
		but = (TextView) mDV.findViewById(R.id.butObr);
		but.setOnClickListener(this);
		but = (TextView) mDV.findViewById(R.id.butAll);
		but.setOnClickListener(this);

		TextView tv;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		tv = (TextView) mDV.findViewById(R.id.dialogTitle);
		tv.setText(res.getString(R.string.filtr_select_cat));

	}

	public void initList() {
		db = new DB(getActivity());
		db.open();
		lvMain = (ListView) mDV.findViewById(R.id.lvMainFiltr);
		mList = new ArrayList<FiltrItem>();
		Cursor c;
		// Who 1 or 3 uses query argument 0, any other non-zero who uses argument 1, and who 0 uses
		// argument 2.
		if (vis_title==false) {
			if (who == 1 || who == 3)
				c = db.getForSpinCatRashodiNEW(0);
			else
				c = db.getForSpinCatRashodiNEW(1);
		}
		else
			c = db.getForSpinCatRashodiNEW(2);

		if (c.moveToFirst()) {
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String str="";
			switch (who)
			{
				case 0:	str = sp.getString("cats_history", "");	break;
				case 1:	str = sp.getString("cats_rashodi", "");	break;
				case 2:	str = sp.getString("cats_dohodi", "");	break;
				case 3:	str = sp.getString("cats_otcheti_ras", "");	break;
				case 4:	str = sp.getString("cats_otcheti_doh", "");	break;
			}
			Log.e("asd","str="+str);
			// Stored lists end with a comma, so "5,12," splits to "5" and "12"; an empty
			// preference yields one empty entry that matches no id.
			String strA[] =str.split(",");
			boolean temp;
			int id, id_rod;
			do {
				temp = false;
				id = c.getInt(c.getColumnIndex("_id"));
				id_rod = c.getInt(c.getColumnIndex("id_roditel"));
				for (int i = 0; i < strA.length; i++) {
					if (strA[i].equals(String.valueOf(id))) {
						temp = true;
					}
				} // for i
				mList.add(new FiltrItem(temp, id,id_rod));
			}
			while (c.moveToNext());
		} // if c
			// Runs even when the cursor is empty; with no rows the OK button ends up disabled.
			checkedOK(true);

		adapter = new dialogFiltrAdapter(c, getActivity());
		lvMain.setAdapter(adapter);

		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adap, View v, int pos,
									long id) {
				CheckBox box;
				box = (CheckBox) v.findViewById(R.id.check);
				Log.e("asd", "pos="+pos);
				// For a top-level row (id_rod 0), each child gets the negation of the parent's
				// current state, and the parent is flipped on the next line, so the children end
				// up matching it. For example, tapping an unchecked parent leaves the parent and
				// all its children checked.
				if (mList.get(pos).id_rod==0) {
					for (int i=0;i<mList.size();i++){
						if (mList.get(i).id_rod==mList.get(pos).id) {
							mList.get(i).check=!mList.get(pos).check;
						}
					}
				}
				// Toggles only the tapped row; notifyDataSetChanged redraws the CheckBox from
				// mList instead of setting it here.
				mList.get(pos).check = (mList.get(pos).check ? false : true);
				adapter.notifyDataSetChanged();
				checkedOK(false);
			}
		});


	}

	public void saveChecked() {
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor ed = sp.edit();
		String str="";
		// Builds a string such as "5,12," with a trailing comma, the same format initList splits;
		// with no checked rows it saves an empty string.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).check == true)
				str += mList.get(i).id + ",";
		}

		switch (who)
		{
			case 0: ed.putString("cats_history", str); break;
			case 1: ed.putString("cats_rashodi", str); break;
			case 2: ed.putString("cats_dohodi", str);  break;
			case 3: ed.putString("cats_otcheti_ras", str);  break;
			case 4: ed.putString("cats_otcheti_doh", str);  break;
		}
		Log.e("asd","str="+str+"who="+who);
		ed.commit();
		Log.e("asd","str="+sp.getString("cats_rashodi_ras","?"));
	}

	/**
	 * When first is true, an all-unchecked list is checked in full, so a fresh filter starts with
	 * every category; in every case OK is enabled only while at least one row is checked.
	 */
	private void checkedOK(boolean first) {
		boolean tr = false;
		for (int i = 0; i < mList.size(); i++)
			if (mList.get(i).check == true) {
				tr = true;
				break;
			}
		if (first==true) {
			if (tr == false) {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).check = true;
					tr = true;
				}
			}
		}
		TextView but;
		but = (TextView) mDV.findViewById(R.id.ok);
		but.setEnabled(tr);
	}

	public void clickChange() {
		adapter.notifyDataSetChanged();
		checkedOK(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				saveChecked();
				// No intent is passed, so the target fragment has to reread the preference itself.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				dismiss();
				break;
			case R.id.butAll:
				for (int i = 0; i < mList.size(); i++)
					mList.get(i).check = true;
				clickChange();
				break;
			case R.id.butObr:

				for (int i = 0; i < mList.size(); i++)
					mList.get(i).check = (mList.get(i).check == true ? false
							: true);
				clickChange();
				break;
		}
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Closes the adapter's cursor and the connection opened in initList.
		adapter.cur.close();
		db.close();
	}

	public class dialogFiltrAdapter extends BaseAdapter {
		Cursor cur;
		Context ctx;
		Resources res;
		LayoutInflater mInf;
		String[] mColors;
		TextView tv;
		View mV;
		CheckBox mCheck;
		String tek;
		ImageView imgColor;
		DrawSquare img;
		int color;

		/**
		 * This is the cursor initList built mList from, so cursor positions line up with mList
		 * indexes.
		 */
		public dialogFiltrAdapter(Cursor cur, Context ctx) {
			this.cur = cur;
			this.ctx = ctx;
			res = ctx.getResources();
			mColors = res.getStringArray(R.array.colors_array);
			mInf = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return cur.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns whether the move succeeded, not the row data.
			return cur.moveToPosition(position);
		}

		@Override
		public long getItemId(int position) {
			cur.moveToPosition(position);
			return cur.getInt(cur.getColumnIndex("_id"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			cur.moveToPosition(position);
			if (convertView==null)
				mV=mInf.inflate(R.layout.filtr_cat_item, null);
			else mV=convertView;

			// Headers rely on rows being ordered by the "key" column: row 0 gets the first title,
			// and a later row gets the second title when its key differs from the row above.
			if (vis_title==true) {
				if (position == 0) {
					mV.findViewById(R.id.linCatZag).setVisibility(View.VISIBLE);
					((TextView) mV.findViewById(R.id.tvCatZag)).setText(R.string.filtr_title_cat_ras);
				} else {
					// The cursor is moved back to this row before the columns below are read.
					cur.moveToPosition(position - 1);
					lastKey = cur.getInt(cur.getColumnIndex("key"));
					cur.moveToPosition(position);
					if (lastKey != cur.getInt(cur.getColumnIndex("key"))) {
						mV.findViewById(R.id.linCatZag).setVisibility(View.VISIBLE);
						((TextView) mV.findViewById(R.id.tvCatZag)).setText(R.string.filtr_title_cat_doh);
					} else {
						mV.findViewById(R.id.linCatZag).setVisibility(View.GONE);
					}
				}
			}
			else
				mV.findViewById(R.id.linCatZag).setVisibility(View.GONE);

			tv=(TextView) mV.findViewById(R.id.tvName);
			mCheck=(CheckBox) mV.findViewById(R.id.check);
			if (mList.get(position).check==true)
				mCheck.setChecked(true);
			else mCheck.setChecked(false);

			imgColor = (ImageView) mV.findViewById(R.id.imgColor);
			// The "color" column indexes colors_array, and that entry is resolved as a color
			// resource name in this package.
			color=res.getColor(res.getIdentifier(mColors[cur.getInt(cur.getColumnIndex("color"))], "color", ctx.getPackageName()));
			imgColor.setBackgroundColor(color);

			// Top-level rows are shown bold at size 16; child rows are regular at size 14 with an
			// indent prefix.
			if (cur.getInt(cur.getColumnIndex("id_roditel"))==0) {
				tv.setTypeface(Typefaces.get(ctx, Typefaces.FontType.BOLD));
				tv.setTextSize(16);
				tek = cur.getString(cur.getColumnIndex("name"));
			}
			else {
				tv.setTextSize(14);
				tv.setTypeface(Typefaces.get(ctx, Typefaces.FontType.REGULAR));
				tek = "  -  " + cur.getString(cur.getColumnIndex("name"));
			}
			tv.setTextColor(color);

			// An empty name is shown as "?".
			if (tek.length()>0) tv.setText(tek); else tv.setText("?");
			Log.i("sad","adapter Cat gotovo pos="+position);
			return mV;
		}
	}

	/**
	 * Holds the check state and ids for one cursor row; id_rod 0 marks a top-level category.
	 */
	public class FiltrItem {
		boolean check;
		int id;
		int id_rod;
		public FiltrItem(boolean check, int id,int id_rod) {
			this.check = check;
			this.id = id;
			this.id_rod = id_rod;
		}
	}
}
