/*
 * A Fragment for creating, editing or deleting one record that pairs two amounts, each with an
 * id_val and its display name, together with an account, a date and a description. onCreateView
 * opens db and, when arguments are present, loads the existing record and keeps its old values;
 * otherwise it starts with two empty entries. Amounts return from the calculator dialog through
 * onActivityResult into updateSumma, which writes them into mList and onto the buttons. saveOrEdit
 * checks the input and passes new values (plus old ones when editing) to db, then finishes the
 * activity. The db opened in onCreateView is closed in onDestroyView.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class zapis_fr_change extends Fragment{
	private DB db;
	/**
	 * Account ids in the order of the spinner cursor's rows, so a spinner position maps straight
	 * to an id in saveOrEdit.
	 */
	private ArrayList<Integer> mListSchet;
	Cursor c;
	/**
	 * Values as first loaded, kept unchanged so edit and delete calls can pass them to db
	 * alongside the new ones.
	 */
	float mSumma1_old, mSumma2_old;
	int id_schet_old, mId_val1_old, mId_val2_old;
	private View mV;
	/**
	 * Count of rows read for the spinner; zero blocks saving with the no-accounts error.
	 */
	private int mSchets;
	private MY helper = new MY();
	public int lastWho=0;
	long dateFrom;
	static SchetAdapter sctAdapter;
	/**
	 * A non-zero id_db marks edit mode; it stays 0 for a new record.
	 */
	int id_db=0, id_h_db=0, key;
	Resources res;
	String opis;
	/**
	 * Always holds exactly two entries: index 0 is the buy side (butSumBuy), index 1 the sell side
	 * (butSumSell).
	 */
	private ArrayList<cInfo> mList;
	/**
	 * BUY and SELL equal the mList indexes, so a request code is used directly as the entry index.
	 */
	final int REQUEST_BALANS_BUY=0, REQUEST_BALANS_SELL=1, REQUEST_DATE=2;
	final int REQUEST_DIALOGS=3;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		// Without this the ab_save and ab_remove items never reach onOptionsItemSelected.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.ab_save:
				Log.d("asd","click menu");
				saveOrEdit();
				break;
				
			case R.id.ab_remove:
				Log.d("asd","click menu");
					// Only asks for confirmation here; the delete runs in onActivityResult under
					// REQUEST_DIALOGS, because this fragment is the dialog's target.
					DialogFragment dlg1 = new dialogs();
					FragmentTransaction fr = getFragmentManager().beginTransaction();
					fr.setTransition(FragmentTransaction.TRANSIT_NONE);
					Bundle args = new Bundle();
					args.putInt("who", 1);
					args.putBoolean("fragment", true);
					dlg1.setArguments(args);
					dlg1.setTargetFragment(this, REQUEST_DIALOGS);
					fr.add(dlg1, "dlg1");
					fr.commit();
				break;
				
		}
		return super.onOptionsItemSelected(item);
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		res = getResources();
    	mV = inflater.inflate(R.layout.schet_change, container, false);
    	helper.initInt(getActivity());
    	initClicker();
    	
    	// откроем БД	
    	db = new DB(getActivity());
    	// Every later db call depends on this open; onDestroyView closes it.
    	db.open();
    	mList = new ArrayList<cInfo>();

    	Bundle bun = getArguments();
    	// Arguments present means an existing record is being edited.
    	if(bun != null){
    		id_db = bun.getInt("id_db");
    		id_h_db = bun.getInt("id_h_db");
    		c = db.getSchetImportChange(id_db);
    		
    		if(c.moveToFirst()){
    			
    			// Old values are captured before anything can change mList.
    			mSumma1_old = c.getFloat(c.getColumnIndex("summa1"));
    			mSumma2_old = c.getFloat(c.getColumnIndex("summa2"));
    			mId_val1_old = c.getInt(c.getColumnIndex("id_val1"));
    			mId_val2_old = c.getInt(c.getColumnIndex("id_val2"));
    			
    			mList.add(new cInfo(mSumma1_old, mId_val1_old, c.getString(c.getColumnIndex("valName1"))));
    			mList.add(new cInfo(mSumma2_old, mId_val2_old, c.getString(c.getColumnIndex("valName2"))));
    			// Key 2 redraws both buttons from mList; who and data are ignored in that branch.
    			updateSumma(0, null, 2);
    			
    			id_schet_old = c.getInt(c.getColumnIndex("id_schet"));
    			log(""+id_schet_old);
    			dateFrom = c.getLong(c.getColumnIndex("date"));
    			
    			((TextView)mV.findViewById(R.id.editOpis)).setText(c.getString(c.getColumnIndex("opis")));
    		}
    		// Closed whether or not a row was found; with no row, the old values stay 0.
    		c.close();
    		
        	
        	//скроем кнопку
   			mV.findViewById(R.id.butObmen).setVisibility(View.GONE);
        	
    	}else{
    		// Runs for i = 1 and 2, giving two entries with amount 0 and id 0, so validation fails
    		// until both sides are set.
    		for(int i=1; i<3; i++){
        		mList.add(new cInfo(0,0,""));
        	}
    		dateFrom = Calendar.getInstance().getTimeInMillis();
    	}
    	clickChange();
    	
    	mV.findViewById(R.id.linDate).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showDateDialog();
			}});
    	
    	// Order matters: spinnDate needs dateFrom, and formSpinSchet needs id_schet_old from the
    	// load above to preselect the account.
    	spinnDate();
		formSpinSchet();
		
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return mV;
     }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	db.close();
    }
    
    /**
     * Sets the date directly and redraws, another route besides the REQUEST_DATE result.
     */
    public void dateChoicer(long date){
    	Log.d("asd", "dateChoicer");
    	this.dateFrom=date;
		spinnDate();
		Log.d("asd", "dateChoicer end");
    }
    
    /**
     * Shows day, full month name in the default locale and year from dateFrom, plus a today or
     * yesterday label.
     */
    public void spinnDate(){
    	Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateFrom);
		
		SimpleDateFormat ff2 = new SimpleDateFormat("MMMM", Locale.getDefault());
		Log.e("asd", "spinDate_rashodi,from="+ff2.format(c.getTime()));
		((TextView)mV.findViewById(R.id.tvDay)).setText(""+c.get(Calendar.DAY_OF_MONTH));
		((TextView)mV.findViewById(R.id.tvMonth)).setText(""+ff2.format(c.getTime()));
		((TextView)mV.findViewById(R.id.tvYear)).setText(""+ c.get(Calendar.YEAR));
		
		Calendar c2 = Calendar.getInstance();
		// Cloned so that c2 keeps the current moment while c3 is moved back one day.
		Calendar c3 = (Calendar) c2.clone();
		c3.add(Calendar.DATE, -1);
		// "Today" needs the same year and day of year as now; "yesterday" the same as a day ago,
		// so Dec 31 viewed on Jan 1 is labelled too.
		if(c2.get(Calendar.YEAR)==c.get(Calendar.YEAR) && c2.get(Calendar.DAY_OF_YEAR)==c.get(Calendar.DAY_OF_YEAR)){
			mV.findViewById(R.id.tvDateText).setVisibility(View.VISIBLE);
			((TextView)mV.findViewById(R.id.tvDateText)).setText(res.getString(R.string.date_segodnya));
		}else if(c3.get(Calendar.YEAR)==c.get(Calendar.YEAR) && c3.get(Calendar.DAY_OF_YEAR)==c.get(Calendar.DAY_OF_YEAR) ){
			mV.findViewById(R.id.tvDateText).setVisibility(View.VISIBLE);
			((TextView)mV.findViewById(R.id.tvDateText)).setText(res.getString(R.string.date_vchera));
		}else{
			mV.findViewById(R.id.tvDateText).setVisibility(View.GONE);
		}
    }

	/**
	 * The dialog starts at the current dateFrom, and its result comes back under REQUEST_DATE.
	 */
	public void showDateDialog(){
		DialogFragment newFrDate = new dialog_date();
		Bundle args = new Bundle();
		args.putInt("id", 3);
		args.putBoolean("fragment", true);
		args.putLong("date", dateFrom);
		newFrDate.setArguments(args);
		newFrDate.setTargetFragment(this, REQUEST_DATE);
		
		FragmentTransaction fr = getFragmentManager().beginTransaction();
		fr.setTransition(FragmentTransaction.TRANSIT_NONE);
		fr.add(newFrDate, "datePicker");
		fr.commit();
	}
    
	public void log(String message){
    	Log.d("asd_obmen", message);
    }
	
	/**
	 * With no accounts, only that error is reported. Otherwise each amount must be above 0, and
	 * matching ids are reported only if both amounts passed; for example, amounts 0 and 5 with
	 * equal ids give just the buy-side error.
	 */
	public void saveOrEdit(){
		String mStrError="";
		ArrayList<String> mListError = new ArrayList<String>();
		int mError=0;
		TextView tvError = (TextView)mV.findViewById(R.id.tvError);
		
		if(mSchets==0){
			mError++;
			mListError.add(res.getString(R.string.schet_change_net_schetov));
		}else{
		
			// The negated comparison also rejects NaN, not just zero and negatives.
			if(!(mList.get(0).mSumma>0)){
				mError++;
				mListError.add(res.getString(R.string.schet_change_buy_not_null));
			}
			if(!(mList.get(1).mSumma>0)){
				mError++;
				mListError.add(res.getString(R.string.schet_change_sell_not_null));
			}
			if(mList.get(0).mIdVal==mList.get(1).mIdVal && mError==0){
				mError++;
				mListError.add(res.getString(R.string.schet_change_valuts_not_raznie));
			}
		}
		
		if(mError>0){
			tvError.setVisibility(View.VISIBLE);
			// Text is reset on each pass; the final text has every message followed by " \n".
			for(int i=0; i<mError; i++){
				mStrError+=mListError.get(i)+" \n";
				tvError.setText(mStrError);
			}
			Animation shake = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.shake);
			mV.findViewById(R.id.butObmen).startAnimation(shake);
			tvError.startAnimation(shake);
		}else{
			tvError.setVisibility(View.GONE);
		
			Spinner sp = (Spinner)mV.findViewById(R.id.spinSchet);
			// The spinner position indexes mListSchet, which was filled in the same row order as
			// the adapter's cursor.
			int id_schet = mListSchet.get(sp.getSelectedItemPosition());

			opis = ((EditText)mV.findViewById(R.id.editOpis)).getText().toString();
			
			// Edit passes both new and old values plus both record ids; a new record passes only
			// the new values.
			if(id_db!=0){
				db.changeValsEdit(id_schet, mList.get(0).mSumma, mList.get(1).mSumma, mList.get(0).mIdVal, mList.get(1).mIdVal, 
						id_schet_old, mSumma1_old, mSumma2_old, mId_val1_old, mId_val2_old, 
						dateFrom, opis, id_db, id_h_db);
			}else{
				db.changeVals(id_schet, mList.get(0).mSumma, mList.get(1).mSumma, mList.get(0).mIdVal, mList.get(1).mIdVal, dateFrom, opis);
			}
			// The caller receives RESULT_OK with snackfrom set to 33.
			getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("snackfrom", 33));
			getActivity().finish();
		}
	}
	
	public void clickChange(){
		mV.findViewById(R.id.butObmen).setOnClickListener(new View.OnClickListener() {
    		    		
    		public void onClick(View v) {
    			saveOrEdit();
    		}
    	});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("asd", "result bleat)");
		// BUY and SELL both use key 1 with the request code as the mList index.
		switch (requestCode) {
			case REQUEST_BALANS_BUY:
				updateSumma(requestCode, data, 1);
				break;
				
			case REQUEST_BALANS_SELL:
				updateSumma(requestCode, data, 1);
				break;
				
			case REQUEST_DATE:
				// Falls back to the current time if the result has no date extra.
				dateFrom = data.getLongExtra("date", Calendar.getInstance().getTimeInMillis());
				spinnDate();				
				break;
			
			case REQUEST_DIALOGS:
				// Passes the values loaded at start, not any unsaved edits made on screen.
				db.changeSchetDelete(id_schet_old, mSumma1_old, mId_val1_old, mSumma2_old, mId_val2_old, id_db, id_h_db);
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				
				break;
		}
	}
	
	/**
	 * Key 1 copies a dialog result into mList[who] and that side's button; key 2 redraws both
	 * buttons from mList.
	 */
	public void updateSumma(int who, Intent data, int key){
		
		
			switch (key){
				case 1:
					// The comma is swapped for a dot before parsing, so "12,5" becomes 12.5f.
					Float summa = Float.parseFloat(data.getStringExtra("summa").replace(",", "."));
					// If the result has no id_val extra, 1 is used.
					int id_val = data.getIntExtra("id_val", 1);
					String valName = data.getStringExtra("val");
					
					mList.get(who).mIdVal = id_val;
					mList.get(who).mSumma = summa;
					mList.get(who).mValStr = valName;
					Log.e("asd", "who="+who+",summa="+summa);
					
					switch (who){
						case 0: {TextView tv = (TextView)mV.findViewById(R.id.butSumBuy);
					    		tv.setText(helper.formatSumma(summa)+"  "+valName);
					    		break;
						}
						case 1: {TextView tv = (TextView)mV.findViewById(R.id.butSumSell);
					    		tv.setText(helper.formatSumma(summa)+"  "+valName);
					    		break;
						}
					}
					
					break;
					
				case 2:
					TextView tv = (TextView)mV.findViewById(R.id.butSumBuy);
		    		tv.setText(helper.formatSumma(mList.get(0).mSumma)+"  "+mList.get(0).mValStr);
		    		
					TextView tv1 = (TextView)mV.findViewById(R.id.butSumSell);
		    		tv1.setText(helper.formatSumma(mList.get(1).mSumma)+"  "+mList.get(1).mValStr);
					break;
			}
			
		}
	
	
    public void initClicker(){
    	mV.findViewById(R.id.butSumBuy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			openDialog(REQUEST_BALANS_BUY);
    		}
    	});
    	    	
		mV.findViewById(R.id.butSumSell).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
    			openDialog(REQUEST_BALANS_SELL);
    		}
    	});	
    }
    
    /**
     * The dialog starts from the entry's current amount and id, and the request code equals the
     * index, so its result updates the same side.
     */
    private void openDialog(int who){
    	DialogFragment dlg2 = new dialog_balans_new_calc();
			Bundle args1 = new Bundle();
			args1.putInt("who", 2);
			args1.putInt("who2", 2);
			args1.putFloat("summa", mList.get(who).mSumma);
			args1.putInt("id_val", mList.get(who).mIdVal);
			dlg2.setArguments(args1);
			dlg2.setTargetFragment(this, who);
			
			FragmentTransaction fr1 = getFragmentManager().beginTransaction();
			fr1.setTransition(FragmentTransaction.TRANSIT_NONE);
			fr1.add(dlg2, "dlg2");
			fr1.commit();
    }
    
    private void formSpinSchet(){
    	
        Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
    	
    	// делаем запрос счетов, получаем Cursor
        Cursor cursor = db.getForSpinSchetRashodi();
        int spPosSchet = 0;
        mListSchet = new ArrayList<Integer>();
        
        if(cursor.moveToFirst()){    
	          do {
	        	  Log.e("asd", "mSchets="+mSchets+",id_old="+id_schet_old +",tek="+cursor.getInt(cursor.getColumnIndex("_id"))); 
	        	  
	        	  // Records the position of the account loaded for editing; for example, ids 5, 8,
	        	  // 12 with old id 8 give position 1. For a new record id_schet_old is 0, so
	        	  // position 0 stays unless a row has _id 0.
	        	  if(id_schet_old == cursor.getInt(cursor.getColumnIndex("_id"))) spPosSchet=mSchets;
	        	  
	        	  mSchets++;
	        	  mListSchet.add(cursor.getInt(cursor.getColumnIndex("_id")));
	        	  
	          }while(cursor.moveToNext());
	      }
        
        // Stored in a static field, so it is shared across instances of this class.
        sctAdapter = new SchetAdapter(getActivity(), cursor, db, true);
        Spinner sp = (Spinner)mV.findViewById(R.id.spinSchet);
        sp.setAdapter(sctAdapter);
        sp.setSelection(spPosSchet);
    }
    
    /**
     * One side of the record: its amount, its id_val, and the text shown after the amount on that
     * side's button.
     */
    public class cInfo{
    	float mSumma;
    	int mIdVal;
    	String mValStr;
    	
    	public cInfo(float summa, int idVal, String valStr){
    		mIdVal = idVal;
    		mSumma = summa;
    		mValStr = valStr;
    	}
    }
}
