/*
 * Lets the user record, edit or delete a transfer of a sum between two accounts, with a date and a
 * description, stored through DB. onCreateView opens the database and, when arguments carry record
 * ids, loads the existing transfer before filling both account spinners, wiring the buttons and
 * showing the date. The amount, the date and the delete confirmation come back from dialog
 * fragments that target this fragment, and are handled in onActivityResult. saveOrError checks the
 * form and either shows error messages or writes the transfer and finishes the activity.
 * onDestroyView closes the database opened in onCreateView.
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
import android.view.View.OnClickListener;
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

public class zapis_fr_move extends Fragment{
	private DB db;
	private View mV;
	/**
	 * Count of account rows read by formSpinSchet; while scanning it also serves as the current
	 * spinner position.
	 */
	private int mSchets;
	Resources res;
	/**
	 * Current amount, currency id and currency name; static, so it belongs to the class rather
	 * than one fragment, and onCreateView replaces it each time.
	 */
	static cInfo mSum;
	static SchetAdapter sctAdapter;
	/**
	 * Maps spinner position to account _id in cursor order; both spinners share one adapter, so
	 * one list serves both.
	 */
	private ArrayList<Integer> mListSchet;
	Cursor c;
	/**
	 * Request codes that onActivityResult uses to tell the amount, date and confirmation dialogs
	 * apart.
	 */
	final int REQUEST_BALANS = 1, REQUEST_DATE = 2, REQUEST_DIALOGS = 3;
	private MY helper = new MY();
	/**
	 * id_db is nonzero only when editing; it switches saveOrError to the edit call and lets
	 * formSpinSchet preselect the old accounts.
	 */
	int id_db = 0, id_h_db = 0, key, mId_val_old;
	/**
	 * Accounts read from the stored record, passed unchanged to the edit and delete calls.
	 */
	int id_schet1_old, id_schet2_old, spPosSchet1 = 0, spPosSchet2 = 0;
	long dateFrom;
	String opis;
	float mSumma_old;
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			// Needed so the save and remove action items reach onOptionsItemSelected.
			setHasOptionsMenu(true);
			super.onCreate(savedInstanceState);
		}
	

	
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.ab_save:
				Log.d("asd", "click menu");
				saveOrError();
				
				break;
			// Only shows a confirmation dialog; the delete itself runs when its result arrives
			// under REQUEST_DIALOGS.
			case R.id.ab_remove: 
				Log.d("asd", "click menu");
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
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}
	
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mV = inflater.inflate(R.layout.schet_move, null);
		db = new DB(getActivity());
		db.open();
		res = getResources();

				
		helper.initInt(getActivity());
		
		Bundle bun = getArguments();
		// Arguments present means edit mode; without them the fragment creates a new transfer.
		if (bun != null){
			
			id_db = bun.getInt("id_db");
			id_h_db = bun.getInt("id_h_db");
			
	        c = db.getSchetImportMove(id_db);
			// If no row is found, the old values keep their defaults of zero.
			if (c.moveToFirst()){
				mSumma_old = c.getFloat(c.getColumnIndex("summa"));
				mId_val_old = c.getInt(c.getColumnIndex("id_val"));
				mSum = new cInfo(mSumma_old,
							mId_val_old,
							c.getString(c.getColumnIndex("valName")));
				// key_edit 2 takes no intent and only shows the loaded sum on the amount button.
				updateSumma(0, null, 2);
				id_schet1_old = c.getInt(c.getColumnIndex("id_schet1"));
				id_schet2_old = c.getInt(c.getColumnIndex("id_schet2"));
				dateFrom = c.getLong(c.getColumnIndex("date"));
				((TextView) mV.findViewById(R.id.editOpis)).setText(c.getString(c.getColumnIndex("opis")));
				
				
			}
			c.close();
			
			
			// In edit mode the move button is hidden, so saving goes through the action bar item.
			mV.findViewById(R.id.butMove).setVisibility(View.GONE);
		}else{
			// A new transfer starts at amount zero, currency 0, an empty currency name and the
			// current time.
			mSum = new cInfo(0,0,"");

	    	dateFrom = Calendar.getInstance().getTimeInMillis();
		}
		
	
				
		// Must run after the record is read, because it matches id_schet1_old and id_schet2_old to
		// choose the selected positions.
		formSpinSchet();
    	initClicker();
    	
    	clickMove();
 
	    
	       mV.findViewById(R.id.linDate).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateDialog();					
					
				}
	        });
	     
	       spinnDate();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	return mV;
		}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with db.open() in onCreateView.
		db.close();
	}
	
	
	 public void dateChoicer(long date){
			Log.d("asd", "dateChoicer");
			
			
			dateFrom = date;
			
		    spinnDate();
			Log.d("asd", "dateChoicer end");
	    }
		
	    /**
	     * Shows day, month name and year of dateFrom, and labels it as today or yesterday. Both
	     * year and day of year are compared, since day of year alone repeats every year. c3 is now
	     * minus one day, so on the first day of a year it falls on the previous year's last day
	     * and still matches.
	     */
	    public void spinnDate(){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(dateFrom);
						
			SimpleDateFormat ff2 = new SimpleDateFormat("MMMM", Locale.getDefault());
			Log.e("asd","spinDate_rashodi,from="+ff2.format(c.getTime()));
			((TextView) mV.findViewById(R.id.tvDay)).setText(c.get(Calendar.DAY_OF_MONTH)+"");
			((TextView) mV.findViewById(R.id.tvMonth)).setText(ff2.format(c.getTime())+"");
			((TextView) mV.findViewById(R.id.tvYear)).setText(c.get(Calendar.YEAR)+"");
			Calendar c2 = Calendar.getInstance();
			Calendar c3 = (Calendar) c2.clone();
			c3.add(Calendar.DATE, -1);
			
			if (c2.get(Calendar.YEAR) == c.get(Calendar.YEAR) && c2.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)){
				mV.findViewById(R.id.tvDateText).setVisibility(View.VISIBLE);
			((TextView) mV.findViewById(R.id.tvDateText)).setText(res.getString(R.string.date_segodnya));
			}  else if (c3.get(Calendar.YEAR) == c.get(Calendar.YEAR) && c3.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)){
				mV.findViewById(R.id.tvDateText).setVisibility(View.VISIBLE);
				((TextView) mV.findViewById(R.id.tvDateText)).setText(res.getString(R.string.date_vchera));
			}else{
				mV.findViewById(R.id.tvDateText).setVisibility(View.GONE);
			}
			
		}
	    
	    public void showDateDialog(){
			
			
			// The dialog starts at the current dateFrom; its choice returns under REQUEST_DATE.
			DialogFragment newFrDate = new dialog_date();
			Bundle args = new Bundle();
			args.putInt("id",3);
			args.putBoolean("fragment", true);
			args.putLong("date", dateFrom);
			newFrDate.setArguments(args);
			newFrDate.setTargetFragment(this, REQUEST_DATE);
			FragmentTransaction fr = getFragmentManager().beginTransaction();
			fr.setTransition(FragmentTransaction.TRANSIT_NONE); 
		    fr.add(newFrDate, "datePicker");
		    fr.commit();
		}
	    
	    
	    public void log(String str){
			Log.d("asd_obmen", str);
		  }
	    
	    /**
	     * Checks the form in order: at least two accounts, a nonzero amount, then different
	     * accounts. On error it shows the collected messages with a shake; otherwise it writes and
	     * finishes.
	     */
	    public void saveOrError(){
    		Spinner sp;
		    int id_schet1 = 0, id_schet2 = 0;
		    String mStrError = "";
		    ArrayList<String> mListError = new ArrayList<String>();
			int mError = 0;
			TextView tvError = (TextView) mV.findViewById(R.id.tvError);
			
			// Fewer than two rows means a transfer has no second account to go to.
			if (mSchets < 2){
				mError++;
				mListError.add(res.getString(R.string.schet_move_error_dva_scheta));
			}else{
				if (mSum.mSumma == 0 && mError == 0){
					mError++;
					mListError.add(res.getString(R.string.schet_move_error_not_null));
				}
						   
			   // Spinner positions are turned into account _ids through mListSchet.
			   sp = (Spinner) mV.findViewById(R.id.spinSchetFrom);
			   id_schet1 = mListSchet.get(sp.getSelectedItemPosition());
			   sp = (Spinner) mV.findViewById(R.id.spinSchetTo);
			   id_schet2 = mListSchet.get(sp.getSelectedItemPosition());
			   
			   if (id_schet1 == id_schet2){
				   mError++;
			   }
				   mListError.add(res.getString(R.string.schet_move_error_raznie_scheta));
				   
			} 
			log("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd="+mError+",\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd="+mSum.mSumma);
		   if (mError > 0){
			   tvError.setVisibility(View.VISIBLE);
			   for (int i = 0; i < mError; i++){
				   mStrError += mListError.get(i) + " \n";
				   
			   tvError.setText(mStrError);
			   }
			   Animation shake = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.shake);
			   mV.findViewById(R.id.butMove).startAnimation(shake);
		       tvError.startAnimation(shake);
		   }else{
			   tvError.setVisibility(View.GONE);
			   //позиция на спинере - это не id БД, а позиция в списке
			   
			   db.createHistory();
			   
			   opis = ((EditText) mV.findViewById(R.id.editOpis)).getText().toString();
			   // Editing passes both the new and the old accounts, sum and currency with the
			   // record ids; a new transfer passes only the new values.
			   if (id_db != 0){
				   
				   db.moveSchetEdit(id_schet1, id_schet2, mSum.mSumma, mSum.mIdVal,
						   id_schet1_old, id_schet2_old, mSumma_old, mId_val_old,
						   id_db, id_h_db, dateFrom, opis);
			   }else{
				   db.moveSchet(id_schet1, id_schet2, mSum.mSumma, mSum.mIdVal, dateFrom, opis);
			   }
			   // Returns RESULT_OK with the "snackfrom" extra to the calling activity.
			   getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("snackfrom", 32));
		      	getActivity().finish();
		   }
    	}
    
    public void clickMove(){
    	
  	   mV.findViewById(R.id.butMove).setOnClickListener(new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				
  				
  				saveOrError();
  			}
  		});
    }
    
    private void initClicker() {
		
    	mV.findViewById(R.id.butSum).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDialog();
				
			}
		});
	}
	
	/**
	 * Opens the amount dialog preloaded with the current sum and currency id; it answers under
	 * REQUEST_BALANS.
	 */
	private void openDialog() {
		DialogFragment dlg2 = new dialog_balans_new_calc();
		Bundle args = new Bundle(); 
		args.putInt("who", 2);
		args.putInt("who2", 2);
		args.putFloat("summa", mSum.mSumma);
		args.putInt("id_val", mSum.mIdVal);
		dlg2.setArguments(args);
		dlg2.setTargetFragment(this, REQUEST_BALANS);
		FragmentTransaction fr = getFragmentManager().beginTransaction();
		fr.setTransition(FragmentTransaction.TRANSIT_NONE); 
	    fr.add(dlg2, "dlg2");
		fr.commit();
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.e("asd","result bleat)");
		switch (requestCode) {
		case REQUEST_BALANS:
			
			
			 updateSumma(requestCode, data, 1);
			 break;
		case REQUEST_DATE:
			
			 // Falls back to the current time if the extra is missing.
			 dateFrom = data.getLongExtra("date", Calendar.getInstance().getTimeInMillis());
			 spinnDate();
			
			 break;
		case REQUEST_DIALOGS:
			

			
			 // Deletes with the originally loaded accounts, sum and currency plus both record ids,
			 // then closes the activity with RESULT_OK.
			 db.moveSchetDelete(id_schet1_old, id_schet2_old, mSumma_old, mId_val_old, id_db, id_h_db);
			 getActivity().setResult(Activity.RESULT_OK);
      	getActivity().finish();

			 
				 break;
			
			
			
		}
    	
    }
	

 /**
  * With key_edit 1 it reads the dialog's strings into mSum, turning a decimal comma into a point,
  * so "12,5" parses as 12.5; id_val defaults to 1. Any other key only refreshes the button text.
  */
 private void updateSumma(int who, Intent data, int key_edit){
		
		switch (key_edit) {
		case 1:
			
			Float summa = Float.parseFloat(data.getStringExtra("summa").replace(",", "."));
			int id_val = data.getIntExtra("id_val", 1);
			String valName = data.getStringExtra("val");
			
			mSum.mIdVal = id_val;
			mSum.mSumma = summa;
			mSum.mValStr = valName;
			break;
		default:
			break;
		}
		
		TextView tv =   (TextView) mV.findViewById(R.id.butSum);
		// Button text is the formatted amount, two spaces, then the currency name.
		tv.setText(helper.formatSumma(mSum.mSumma)+"  "+mSum.mValStr);

	}

 /**
  * Holds the amount being edited, with its currency id and the display name.
  */
 private class cInfo{
	 	int mIdVal;
	 	float mSumma;
	 	String mValStr;
	 	
	 	private cInfo(float summa, int id_val, String valStr){
            mIdVal = id_val;
            mSumma = summa;
            mValStr = valStr;

        }
	}

 /**
  * Walks the account cursor once, recording each _id and, in edit mode, the positions of the old
  * accounts. Example: rows with ids 7, 3, 9 and old accounts 3 and 9 give positions 1 and 2.
  */
 private void formSpinSchet(){
		
		Log.d("asd","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
		
		
			
		Cursor cursor = db.getForSpinSchetRashodi();		
		
			int spPosSchet1 = 0, spPosSchet2 = 0;
			mListSchet = new ArrayList<Integer>();
			
			if (cursor.moveToFirst()){
				do{
					if (id_db != 0){
						
						
				
					if (id_schet1_old == cursor.getInt(cursor.getColumnIndex("_id"))){
						spPosSchet1 = mSchets;
					}else if (id_schet2_old == cursor.getInt(cursor.getColumnIndex("_id"))){
						spPosSchet2 = mSchets;
					}
					
					}
					
					mSchets++;
					mListSchet.add(cursor.getInt(cursor.getColumnIndex("_id")));
				} while (cursor.moveToNext());
			}
			
			// The cursor stays open because the adapter reads its rows for both spinners.
			sctAdapter = new SchetAdapter(getActivity(), cursor, db, true);
		
		
		Spinner sp;
		sp = (Spinner) mV.findViewById(R.id.spinSchetFrom);
		sp.setAdapter(sctAdapter); 
		sp.setSelection(spPosSchet1);
		
		sp = (Spinner) mV.findViewById(R.id.spinSchetTo);
		sp.setAdapter(sctAdapter); 
		sp.setSelection(spPosSchet2);
	}
}
