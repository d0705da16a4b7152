/*
 * Lets the user choose which currency rows from the database belong to one of five filters. The
 * choice is stored as a comma-separated list of row ids in default shared preferences, under a key
 * picked by the "who" argument. initList loads the cursor, rebuilds the per-row check flags from
 * the stored list and binds the adapter, which draws each row's checkbox from those flags. Row
 * clicks, select-all and invert change the flags and redraw the rows. OK saves the flags and
 * reports RESULT_OK to the target fragment, and dismissal closes the cursor and the database.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class dialog_filtr_val extends DialogFragment implements View.OnClickListener {
	// Этот класс реализует чекбоксы для выбора валют
	
	dialogFiltrAdapter adap;
	DB db;
	/**
	 * Check state per currency in cursor order: index i here describes cursor row i, which both
	 * getView and the item click handler rely on.
	 */
	ArrayList <FiltrItem> mList;
	ListView lvMain ;
	Resources res;
	private View mDV;
    final String LOG_TAG = "asd_dialog";
    /**
     * Values 0 to 4 each pick one preference key in initList and saveChecked; any other value
     * reads as an empty list and saves nothing.
     */
    private int who;
	SharedPreferences sp;
	LayoutInflater mInf;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mInf = inflater;
      res = getResources();
      Bundle bun = getArguments() ;
      who = bun.getInt("who");
      // The layout must be inflated before initList, since checkedOK looks up the OK button in it.
      mDV = inflater.inflate(R.layout.dialog_list_2, null);
      initList();
      initClick();
      Log.e("sad", "gotovo");
      return mDV;
    }

	public void initClick() {
	      TextView but = (TextView) mDV.findViewById(R.id.ok);
	      but.setOnClickListener(this);
	      but = (TextView) mDV.findViewById(R.id.butObr);
	      but.setOnClickListener(this);
	      but = (TextView) mDV.findViewById(R.id.butAll);
	      but.setOnClickListener(this);
	      // Drops the platform title bar; the heading is shown in the layout's dialogTitle view
	      // instead.
	      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	      TextView tvText =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
	      tvText.setText(res.getString(R.string.filtr_select_val ));
	}

	public void initList() {
	    db = new DB(getActivity());
	      // открываем подключение
	      db.open();
	    lvMain = (ListView) mDV.findViewById(R.id.lvMainFiltr);
	    mList = new ArrayList <FiltrItem>();
		// The cursor stays open while the dialog is shown, because the adapter reads names from it
		// on every redraw.
		Cursor c = db.getValAllForRashodiNew();
	    if (c.moveToFirst()) {
	    	sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    	String s = "";
	    	switch (who) {
	    	case 0:
	    		s = sp.getString("vals_history", "");
	    		break;
	    	case 1:
	    		s = sp.getString("vals_rashodi", "");
	    		break;
	    	case 2:
	    		s = sp.getString("vals_dohodi", "");
	    		break;
	    	case 3:
	    		s = sp.getString("vals_otcheti_ras", "");
	    		break;
	    	case 4:
	    		s = sp.getString("vals_otcheti_doh", "");
	    		break;
	    	}
	    	// Example: a stored "3,7," splits into "3" and "7", because String.split drops
	    	// trailing empty pieces, so the rows with _id 3 and 7 start checked. An empty stored
	    	// value yields one empty piece that matches no id.
	    	String[] sA = s.split(",");
	    	do {
	    		int id = c.getInt(c.getColumnIndex("_id"));
	    		boolean temp = false;
	    		for (int i =0 ; i<sA.length ; i++) {
	    			if (sA[i].equals(String.valueOf(id))) {
	    				temp = true;
	    			}
	    		}
	    		mList.add(new FiltrItem(temp, id));
	    	} while (c.moveToNext());
	    }
	    // With first set, an empty selection (nothing stored yet, or no stored id still present)
	    // becomes every row checked, so a new filter starts with all currencies included.
	    checkedOK(true);
	    adap = new dialogFiltrAdapter(c , getActivity());
	    lvMain.setAdapter(adap);
	    lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick( AdapterView<?> adap,View v, int pos, long id) { 
	    		CheckBox ch = (CheckBox) v.findViewById(R.id.check);
	    		Log.e("asd", "pos="+pos);
	    		// Flips the flag and the visible checkbox together, so no full redraw is needed;
	    		// checkedOK then enables or disables OK.
	    		mList.get(pos).check = !mList.get(pos).check;
	    		ch.setChecked(mList.get(pos).check);
	    		checkedOK(false);
	    	} });
	}

	/**
	 * Writes the checked ids in list order, each followed by a comma, e.g. rows 3 and 7 checked
	 * give "3,7,". commit writes synchronously, so the value is stored before the target fragment
	 * is notified.
	 */
	public void saveChecked() {
    	sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor ed = sp.edit() ;
		String s = "";
		for (int i=0 ; i<mList.size() ; i++) {
			if (mList.get(i).check)
				s+=mList.get(i).id+"," ;
		}

    	switch (who) {
    	case 0:
    		ed.putString("vals_history", s);
    		break;
    	case 1:
    		ed.putString("vals_rashodi", s);
    		break;
    	case 2:
    		ed.putString("vals_dohodi", s);
    		break;
    	case 3:
    		ed.putString("vals_otcheti_ras", s);
    		break;
    	case 4:
    		ed.putString("vals_otcheti_doh", s);
    		break;
    	}
		ed.commit();
	}
	
	/**
	 * Enables OK only while at least one row is checked. Called with first on an all-unchecked
	 * list it checks every row first, e.g. three unchecked rows all become true and OK is enabled.
	 * An empty list leaves OK disabled.
	 */
	private void checkedOK(boolean first) {
		boolean tr = false;
    	for (int i=0 ; i<mList.size() ; i++) {
        	if (mList.get(i).check) {
        		tr = true;
        		break;
        	}
    	}
    	if (first && !tr) {
        	for (int i=0 ; i<mList.size() ; i++) {
           		mList.get(i).check = true;
           		tr = true;
    		}
    	}
		TextView but1 = (TextView) mDV.findViewById(R.id.ok);
	    but1.setEnabled(tr);
	}

	/**
	 * notifyDataSetChanged makes getView reread every row's flag after a bulk change.
	 */
	public void clickChange() {
		adap.notifyDataSetChanged();
		checkedOK(false);
	}
	public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.ok:
    		saveChecked() ;
			// The caller must have set a target fragment; no data Intent is sent, so the receiver
			// has to reread the preference.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

    		dismiss();
    		break;
		case R.id.butAll:
        	for (int i=0 ; i<mList.size() ; i++) {
           		mList.get(i).check = true;
    		}
        	clickChange();
    		break;
    	case R.id.butObr:
        	for (int i=0 ; i<mList.size() ; i++) {
           		// Invert turns checked rows off and unchecked rows on; inverting a full selection
           		// leaves none checked and disables OK.
           		mList.get(i).check = !mList.get(i).check;
    		}
        	clickChange();
    		break;
    	default:
			break;
    	}
	}

    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // Closes the adapter's cursor and the connection opened in initList that it comes from.
      adap.cur.close();
      db.close();
      Log.d(LOG_TAG, "Dialog 2: onDismiss");
    }

    public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      Log.d(LOG_TAG, "Dialog 2: onCancel");
    }

    public void onDestroyView() {
      Log.d(LOG_TAG, "onDestroyView");
      super.onDestroyView();
    }

    public void onResume() {
      super.onResume();
      Log.d(LOG_TAG, "onResume");
    }

    public void onPause() {
      Log.d(LOG_TAG, "onPause");
      super.onPause();
    }

    public void onStart() {
      super.onStart();
      Log.d(LOG_TAG, "onStart");
    }

    public void onStop() {
      Log.d(LOG_TAG, "onStop");
      super.onStop();
    }
    
    /**
     * One row's selection flag paired with its currency _id.
     */
    public class FiltrItem {
    	boolean check;
    	int id;
    	public FiltrItem(boolean c,int i) {
    		check = c;
    		id=i;
    	}

    }
	public class dialogFiltrAdapter extends BaseAdapter {
		Context ctx;
		LayoutInflater mInf;
		Cursor cur;
		String[] mColors;
		Resources res;
		int color;
		DrawCircle img;
		TextView tv;
		CheckBox mCheck;
		String tek;
		View mV;

		public dialogFiltrAdapter(Cursor cur, Context ctx) {
			this.cur = cur;
			this.ctx = ctx;
			res = ctx.getResources();
			mColors = res.getStringArray(R.array.colors_array);
			mInf  = (LayoutInflater) ctx.getSystemService
			        (Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return cur.getCount();
		}

		@Override
		public Object getItem(int position) {
			return cur.moveToPosition(position);
		}

		@Override
		public long getItemId(int position) {
			// Moves the shared cursor, so any later read uses this position.
			cur.moveToPosition(position);
			return cur.getInt(cur.getColumnIndex("_id")); 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null ) {
				mV = mInf.inflate(R.layout.filtr_schet_item, null) ;
			} else
				mV = convertView;
			
			tv = (TextView) mV.findViewById(R.id.tvNameSchet);
			mCheck = (CheckBox) mV.findViewById(R.id.check);
			// The checkbox is set from mList on every call because a recycled row view still shows
			// the state of the row it held before.
			if (mList.get(position).check)
				mCheck.setChecked(true);
			else
				mCheck.setChecked(false);
			
			cur.moveToPosition(position);
			// An empty name shows as "?" both in the text and as the circle's letter.
			tek = cur.getString(cur.getColumnIndex("name"));
			if (tek.length()>0)
				tv.setText(tek);
			else
				tv.setText("?");

			img = (DrawCircle) mV.findViewById(R.id.img);
			img.setVisibility(View.GONE);
			if (tek.length()>0)
				img.text = tek.substring(0, 1);
			else
				img.text = "?";
			
			img.color = color;
			Log.i("sad", "adapter Schet gotovo pos=" + position) ;
			return mV; 
		}

	} 
}
