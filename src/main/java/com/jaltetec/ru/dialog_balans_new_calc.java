/*
 * Shows a calculator keypad dialog for entering an amount and picking a currency, then hands the
 * amount text, currency id and currency name back to its caller. onAttach reads who2 to choose
 * where the result goes. onCreateView wires the buttonN keys, seeds the first operand from saved
 * state, from arguments or from a database row, and fills the currency list through butVal while
 * the database is open. onClick then runs a two-operand state machine over mStr1, mStr2, mZnak and
 * the separator flags, with raschet folding a pending operation into mStr1. The OK key delivers
 * mStr1 to the target fragment or to the host activity's listener.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class dialog_balans_new_calc extends DialogFragment implements OnClickListener {

	//инторфейс сигнала
	public interface onSomeBalansListener{
		/**
		 * Receives the amount as typed text (with the locale or "," separator), the chosen
		 * currency's _id and its name.
		 */
		void someEvent(String s, Integer i, String str);
	}
	onSomeBalansListener someEventListener;
	
	private final String TAG = "asd_DialogBalansNew";
	/**
	 * When 2, the result goes to the target fragment through onActivityResult; any other value
	 * requires the host activity to implement onSomeBalansListener.
	 */
	int who2;
	private MY my;
	private DB db;
	
	private View mDV;
	private TextView tv;
	
	/**
	 * mVals and mValsId are parallel lists filled row by row in butVal, both indexed by mSpinTek.
	 */
	private ArrayList<String>mVals;
	private ArrayList<Integer>mValsId;
	private int mSpinTek = 0;
	/**
	 * Currency id to preselect; butVal moves mSpinTek to the row whose _id equals it.
	 */
	private int mIdVal = 0;
	/**
	 * Number of the previous key, used to tell a repeated operator or "=" press from a fresh one.
	 */
	private int lastSign = 0;
	
	/**
	 * mStr1 is the first operand and the shown result, mStr2 the second operand; both are typed
	 * text that raschet parses after turning "," into ".".
	 */
	private String mStr1 = "0";
	private String mStr2 = "0";
	/**
	 * True once an operator has been chosen, so keys edit mStr2 instead of mStr1.
	 */
	private boolean mCheckFirst = false;
	/**
	 * Set once a separator is in the matching operand, so the point key adds at most one.
	 */
	private boolean mCheckPoint1 = false;
	private boolean mCheckPoint2 = false;
	/**
	 * Pending operation: 0 none, 1 divide, 2 multiply, 3 subtract, 4 add.
	 */
	private int mZnak = 0;
	private boolean mCalc = false;	
	private float summa = 0;
	/**
	 * Passed to getValAllForDialogBalans to choose the currency rows; set to -2 when who is 2 or
	 * 3.
	 */
	private int mKeyVal = 0;
	/**
	 * True when the currency is fixed: button18 then has no click listener, and the flag is saved
	 * so a rebuilt view drops it again.
	 */
	private boolean mValLock = false;
	
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
   
    // my must be ready before onCreateView, because checkNull reads my.decimalFlag.
    my = new MY();
    my.initInt(getActivity());
  }
  
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView, so who2 is already known when the OK key picks its delivery
		// route.
		Bundle bun = getArguments();
		if (bun != null) {
			who2 = bun.getInt("who2");
		}
		if(who2!=2){
			try{
				someEventListener = (onSomeBalansListener)activity;
			}catch(ClassCastException e){
				throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle mSaved){
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDV = inflater.inflate(R.layout.dialog_balans_new_calc, null);
		
		// Keys button0 to button21 are found by building their resource names; button17 is skipped
		// here, so it keeps its layout font and size, and gets its listener below.
		for(int i=0;i<22;i++){
			if(i !=17)
			{
				tv = (TextView)mDV.findViewById(getResources().getIdentifier("button"+i,"id",getActivity().getPackageName()));
				tv.setOnClickListener(this);

				if(i<20)
				{
					tv.setTextSize(30f);					
					tv.setTypeface(Typefaces.get(getActivity(),Typefaces.FontType.THIN));
				}
				else
				tv.setTypeface(Typefaces.get(getActivity(),Typefaces.FontType.MEDIUM));			
			}
		}
		
		mDV.findViewById(R.id.button17).setOnClickListener(this);
		
		db = new DB(getActivity());
		db.open();
		
		// mIdVal is not saved, so after a rebuild butVal keeps the restored mSpinTek unless some
		// row has _id 0.
		if(mSaved!=null) //для драга
		{
			mStr1 = (String)mSaved.get("mStr1");
			mStr2 = (String)mSaved.get("mStr2");
			mCheckFirst = mSaved.getBoolean("mCheckFirst", false);
			mCheckPoint1 = mSaved.getBoolean("mCheckPoint1", false);
			mCheckPoint2 = mSaved.getBoolean("mCheckPoint2", false);
			mZnak = mSaved.getInt("mZnak", 0);
			mSpinTek = mSaved.getInt("mSpinTek", 0);
			mKeyVal = mSaved.getInt("mKeyVal", 0);
			mValLock = mSaved.getBoolean("mValLock", false);
			if(mValLock) mDV.findViewById(R.id.button18).setOnClickListener(null);
		}
		else{
			int who = 0;
			Bundle bun = getArguments();
			if (bun != null) {
				who = bun.getInt("who");
			}
			
			// who 1 loads the amount and currency from the database using "id_used" and locks the
			// currency; who 2 and 3 take both from the arguments.
			switch(who)
			{
				case 1:	
					Log.d(TAG,"\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd_dialog_balans_new");
					mIdVal = bun.getInt("id_used");	
					Cursor cursor = db.getTempSummaForSchetNewDialog(mIdVal);
					if(cursor.moveToFirst()){
						summa = cursor.getFloat(cursor.getColumnIndex("summa"));
						// The row's id_val replaces the "id_used" value, so butVal preselects the
						// stored currency.
						mIdVal = cursor.getInt(cursor.getColumnIndex("id_val"));	
						mDV.findViewById(R.id.button18).setOnClickListener(null);
						mValLock = true;
					}
					cursor.close();
					break;
				case 2:
					mIdVal = bun.getInt("id_val");
					summa = bun.getFloat("summa");
					mKeyVal = -2;
					break;
				case 3:
					Log.d(TAG,"who="+who);
					mIdVal = bun.getInt("id_val");
					summa = bun.getFloat("summa");
					mKeyVal = -2;
					break;
				default: 
					Log.d(TAG,"who="+who+",default");
					break;
			}
			// Only a fresh start formats summa into mStr1; a restored mStr1 keeps what the user
			// had typed.
			checkNull();
		}
		Log.i("asd","summa=" + summa + ",valsid="+mIdVal);
		// butVal reads the database, so it must run before db.close below.
		butVal();
		
		db.close();
		
		tv = (TextView)mDV.findViewById(R.id.tvDialogText);
		tv.setText(mStr1);
				
		return mDV;
	}
	
	/**
	 * Formats summa as the first operand and trims trailing zeros when my.decimalFlag is 1: 12.5
	 * -> "12,50" -> "12,5" (point flag set), 12 -> "12,00" -> "12,0" -> "12", 12.34 stays "12,34".
	 * The separator follows the default locale.
	 */
	private void checkNull()
	{
		if(my.decimalFlag==1){
			mStr1 = String.format("%.2f", summa);
			if(mStr1.substring(mStr1.length()-1,mStr1.length()).equalsIgnoreCase("0"))
				mStr1 = mStr1.substring(0,mStr1.length()-1);				
			if(mStr1.substring(mStr1.length()-1,mStr1.length()).equalsIgnoreCase("0"))
				mStr1 = mStr1.substring(0,mStr1.length()-2);				
			else
				mCheckPoint1 = true;
		}
		else
		{
			mStr1 = String.format("%.0f", summa);
		}
	}
	
	/**
	 * Shows the operator keys when mCalc is true and hides them otherwise (button15 only turns
	 * invisible, so it keeps its space), then flips mCalc for the next call.
	 */
	private void calcOn()
	{
		if(mCalc)
		{
			mDV.findViewById(R.id.button11).setVisibility(View.VISIBLE);
			mDV.findViewById(R.id.button12).setVisibility(View.VISIBLE);
			mDV.findViewById(R.id.button13).setVisibility(View.VISIBLE);
			mDV.findViewById(R.id.button14).setVisibility(View.VISIBLE);
			mDV.findViewById(R.id.button15).setVisibility(View.VISIBLE);
			mDV.findViewById(R.id.linBut16).setVisibility(View.VISIBLE);
			
		}
		else
		{
			mDV.findViewById(R.id.button11).setVisibility(View.GONE);
			mDV.findViewById(R.id.button12).setVisibility(View.GONE);
			mDV.findViewById(R.id.button13).setVisibility(View.GONE);
			mDV.findViewById(R.id.button14).setVisibility(View.GONE);
			mDV.findViewById(R.id.button15).setVisibility(View.INVISIBLE);
			mDV.findViewById(R.id.linBut16).setVisibility(View.GONE);
		}
		mCalc = !mCalc;
	}
	
	/**
	 * The input state, the list key and the currency lock are saved. summa, mIdVal and lastSign
	 * are not saved.
	 */
	public void onSaveInstanceState(Bundle outState) {

			outState.putInt("mZnak", mZnak);
			outState.putInt("mSpinTek", mSpinTek);
			outState.putInt("mKeyVal", mKeyVal);
			outState.putBoolean("mValLock", mValLock);
			
			outState.putBoolean("mCheckFirst", mCheckFirst);
			outState.putBoolean("mCheckPoint1", mCheckPoint1);
			outState.putBoolean("mCheckPoint2", mCheckPoint2);
			
			outState.putString("mStr1", mStr1);
			outState.putString("mStr2", mStr2);
			Log.d(TAG,"onSaveInstanceState");
			super.onSaveInstanceState(outState);
	}
	
	/**
	 * Rebuilds the currency lists from the cursor and points mSpinTek at the row matching mIdVal;
	 * with rows _id 3, 7, 9 and mIdVal 7, mSpinTek becomes 1. With no match mSpinTek keeps its
	 * value.
	 */
	private void butVal()
	{
		Cursor c = db.getValAllForDialogBalans(mKeyVal);
		db.logCursor(c);
	
		mVals = new ArrayList<String>();	
		mValsId = new ArrayList<Integer>();
		
		if (c.moveToFirst()){
			for(int i=0;i<c.getCount();i++) 
			{	
				mVals.add(c.getString(c.getColumnIndex("name")));
				
				int id = c.getInt(c.getColumnIndex("_id"));
				mValsId.add(id);
								
				Log.i("asd","id="+mIdVal+", tekmValsId="+String.valueOf(mValsId.get(i))+",mValsname="+mVals.get(i));
					if(id == mIdVal)
					{
						mSpinTek = i;
					}
				c.moveToNext();
			}
		}
		
		c.close();
		
		tv = (TextView)mDV.findViewById(R.id.button18);
		// The cursor must return at least one row and mSpinTek must fall inside the list, since
		// the name is read by index.
		tv.setText(mVals.get(mSpinTek));
	}
	
	/**
	 * Applies mZnak to the two operands, writes the result into mStr1 and resets the second
	 * operand, the flags and the operator, so the result becomes the next first operand.
	 */
	private void raschet()
	{
		BigDecimal mS1 = new BigDecimal(mStr1.replace(",", "."));
		BigDecimal mS2 = new BigDecimal(mStr2.replace(",", "."));
		
		BigDecimal mRez = new BigDecimal("0");
		
		switch (mZnak){
		case 1:  
			// Division keeps two decimals with half-even rounding; a zero divisor leaves the
			// result at 0.
			if(mS2.signum()!=0)
			mRez = mS1.divide(mS2,2,BigDecimal.ROUND_HALF_EVEN);
			break;
		case 2: 
			mRez = mS1.multiply(mS2);
			break;
		case 3: 
			mRez = mRez.add(mS1.subtract(mS2));
			break;
		case 4: 
			mRez = mS1.add(mS2);
			break;
		}
		Log.e("calc", "ms1="+mS1+",ms2="+mS2+",rez="+mRez+"ruchn="+258693.1f);
		
		Log.d("calc", "" + (mRez.compareTo(new BigDecimal(mRez.toBigInteger()))==0));
		// Shows as few decimals as the value needs: whole results get none, results equal to their
		// one-decimal rounding get one, others get two.
		if(mRez.compareTo(new BigDecimal(mRez.toBigInteger()))==0) mStr1 = String.format("%.0f", mRez);
		else
		{
			BigDecimal bd1 = new BigDecimal(mRez.toString());
			// For 7 / 2 = 3.50: rounding to one place and times 10 gives 35.0, equal to 35.00, so
			// mStr1 becomes "3,5" in a comma locale; 2.25 gives 22.0 against 22.50, so it shows
			// two places.
			bd1 = bd1.setScale(1, BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal("10"));
			if(bd1.compareTo(mRez.multiply(new BigDecimal("10"))) == 0) mStr1 = String.format("%.1f", mRez);
			else mStr1 = ""+String.format("%.2f", mRez);
		}
		
		mStr2 = "0";
		mCheckFirst = false;
		// A fractional result already has its separator, so the point key must refuse another.
		mCheckPoint1 = mStr1.contains(",") || mStr1.contains(".");
		mCheckPoint2 = false;
		mZnak = 0;
	}
	
	@Override
	public void onClick(View v) {
		int id = 0;
		
		// Cycles through the currencies, wrapping from the last back to the first.
		if (v.getId() == R.id.button18) { // прокрутка валют

			mSpinTek++;
			if (mSpinTek >= mVals.size()) 
				mSpinTek = 0;
			
			tv = (TextView)v;
			tv.setText(mVals.get(mSpinTek));

		} else if (v.getId() == R.id.button21) { // ok	
			for(int i=0;i<mValsId.size();i++){
			}
			// A pending operation is applied first, so the result is returned from mStr1.
			if(mCheckFirst) raschet();
			String valName = mVals.get(mSpinTek);
			int idVal = mValsId.get(mSpinTek);
			
			// The host activity's own intent carries the result to the target fragment, with
			// result code 1.
			if(who2 == 2)
			{
				Intent i1 = getActivity().getIntent();		
				i1.putExtra("val", valName);
				i1.putExtra("id_val", idVal);
				if(!mCheckFirst || mStr2.length()<=0)
					i1.putExtra("summa", mStr1);
				else
					i1.putExtra("summa", mStr2);		
				getTargetFragment().onActivityResult(getTargetRequestCode(), 1, i1);
			}
			else	//отправляем сигнал по интерфейсу
			{
				if(!mCheckFirst || mStr2.length()<=0)
					someEventListener.someEvent(mStr1, idVal, valName);
				else
					someEventListener.someEvent(mStr2, idVal, valName);
			}
			dismiss();

		} else if (v.getId() == R.id.button20) { //cancel
			dismiss();
		}
		// Resource names end in "/buttonN", so the text after "/button" is the key number, e.g.
		// "button12" gives 12. Keys 18, 20 and 21 match no branch below but still update lastSign
		// and the display.
		String strId = getResources().getResourceName(v.getId()); 	
		strId=strId.substring(strId.lastIndexOf("/button")+7);
		Log.d(TAG,"onClick1: "+strId); //вот наш id
		id = Integer.parseInt(strId);
		// Digits go to the active operand: "0" is replaced ("0" then 5 gives "5"), "-0" keeps its
		// minus sign ("-4"), anything else is appended ("5" then 3 gives "53").
		if(id>=0 && id<10)
		{
			if(!mCheckFirst)
			{
					if(mStr1.equalsIgnoreCase("-0"))
						mStr1 = "-"+id;
					else
						if(!mStr1.equalsIgnoreCase("0"))
							mStr1 = mStr1 + id;
						else
							mStr1 = "" + id;		
			}
			else
			{
					if(mStr2.equalsIgnoreCase("-0"))
						mStr2 = "-"+id;
					else
						if(!mStr2.equalsIgnoreCase("0"))
							mStr2 = mStr2 + id;
						else
							mStr2 = "" + id;	
			}
		}
		else
			if(id==10)					//кнопка ","
			{
				if(!mCheckFirst)
				{
					if(!mCheckPoint1)
					{
						mStr1 = mStr1 + ",";
						mCheckPoint1 = true;
					}				
				}
				else
				{
					if(!mCheckPoint2)
					{
						mStr2 = mStr2 + ",";
						mCheckPoint2 = true;
					}
				}
				
			}
			else
				if(id>10 && id<15)		//кнопки +,-,*,/
				{
					// A second operator key in a row only swaps mZnak. Otherwise the first
					// operator moves input to mStr2, and one pressed while mStr2 is active
					// computes the pending step first: 2 + 3 × leaves "5" in mStr1 with × pending.
					if(lastSign<11 || lastSign>14)
					{
						if(!mCheckFirst){
							mCheckFirst = true;
						}
						else
						{
							raschet();
							mCheckFirst = true;
						}	
					
					}
					// Keys 11 to 14 map to mZnak 1 to 4: divide, multiply, subtract, add.
					mZnak = id-10;
				}
				else
					if(id==15)	//кнопка =
					{
						// "=" with no pending operator, and repeated "=" presses, do nothing,
						// because raschet has already cleared mZnak.
						if(lastSign != id && mZnak != 0)
							raschet();
					}
					else
						if(id==16)	//кнопка С
						{
							// Clears both operands and the pending operator but keeps the chosen
							// currency.
							mStr1 = "0";
							mStr2 = "0";
							mCheckFirst = false;
							mCheckPoint1 = false;
							mCheckPoint2 = false;
							mZnak = 0;
						}
						else 
							if(id==19)	//кнопка +-
							{
								if(!mCheckFirst){
									// The minus sign is put on or taken off the typed text, so every
									// digit stays: "0" -> "-0" (the digit branch then keeps the
									// minus sign), "2,5" -> "-2,5", "-12" -> "12".
									mStr1 = mStr1.startsWith("-") ? mStr1.substring(1) : "-" + mStr1;
								}
								else
								{
									mStr2 = mStr2.startsWith("-") ? mStr2.substring(1) : "-" + mStr2;
								}
							}
							else if(id==17)		//кнопка стереть <-
							{							
								// Deleting the separator clears its flag so it can be typed again.
								// Deleting the last remaining digit (with its minus sign) leaves "0".
								if(!mCheckFirst){
									if(mStr1.replace("-", "").length()>1){
										if(mStr1.substring(mStr1.length()-1,mStr1.length()).equalsIgnoreCase(","))
											mCheckPoint1 = false;
										mStr1 = mStr1.substring(0,mStr1.length()-1);
										}
									else mStr1 = "0";
								}
								else
								{
									if(mStr2.replace("-", "").length()>1){
										if(mStr2.substring(mStr2.length()-1,mStr2.length()).equalsIgnoreCase(","))
											mCheckPoint2 = false;
										mStr2 = mStr2.substring(0,mStr2.length()-1);
									}
									else mStr2 = "0";
								}
							}
		
		
		lastSign = id;
		tv = (TextView)mDV.findViewById(R.id.tvDialogText);
		// After an operator key the display keeps mStr1, the first operand or chained result,
		// until digits of the second operand are typed.
		if(id>10 && id<15)
			tv.setText(mStr1);
		else
			tv.setText(!mCheckFirst?mStr1:mStr2);
		tv.setSaveEnabled(true);
	}

}
