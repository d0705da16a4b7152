/*
 * A dialog for choosing the date range of a filter, either from a preset list or as a custom
 * from/to pair. On creation it reads the stored bounds from the default SharedPreferences
 * ("dateFromH"/"dateToH"), falls back to the current month, and shows them in the two date fields
 * through spinDate. Tapping a preset row other than index 4 computes the range in setSaveDate,
 * stores it with its mode, reports RESULT_OK to the target fragment and dismisses. Row 4 swaps the
 * list for a custom panel, whose date fields open dialog_date with request codes 12/13 and get the
 * chosen millis back in onActivityResult; OK then saves those bounds as mode 4.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class dialog_filtr_period extends DialogFragment implements OnClickListener {

    private View mDV;
    private int who;
    final String LOG_TAG = "asd_dialog";
    Resources res;
    LayoutInflater mInf;
    ListView lvMain;
    final int REQUEST_DATE_FROM = 12;
    final int REQUEST_DATE_TO = 13;
    /**
     * Epoch millis of the current range bounds; presets and defaults set them to 00:00:00.000 of
     * the first day and 23:59:59.999 of the last day, so both ends are inclusive.
     */
    long dateFrom, dateTo;
    boolean mCustomPeriod=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {

	res = getResources();
	mInf = inflater;
	// The view must be inflated before readData, because readData calls spinDate, which writes
	// into the date fields of mDV.
	mDV = inflater.inflate(R.layout.dialog_list, null);
	readData();
	initList();
	initClick();
	return mDV;
    }
    
    /**
     * A stored value of 0 counts as unset and is replaced by the current month, e.g. for a 30-day
     * month from day 1 at 00:00:00.000 to day 30 at 23:59:59.999.
     */
    public void readData(){
	SharedPreferences sp = PreferenceManager
		.getDefaultSharedPreferences(getActivity());
	dateFrom=sp.getLong("dateFromH", 0);
	dateTo=sp.getLong("dateToH", 0);
	if(dateFrom==0){
	    Calendar c= Calendar.getInstance();
	    c.set(Calendar.DAY_OF_MONTH,c.getActualMinimum(Calendar.DAY_OF_MONTH));
	    c.set(Calendar.HOUR_OF_DAY,0);
	    c.set(Calendar.MINUTE,0);
	    c.set(Calendar.SECOND,0);
	    c.set(Calendar.MILLISECOND,0);
	    dateFrom=c.getTimeInMillis();	    
	}
	
	if(dateTo==0){
	    Calendar c= Calendar.getInstance();
	    // getActualMaximum uses the calendar's current month, so the end is day 28 or 29 in
	    // February and day 31 in a 31-day month.
	    c.set(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH));
	    c.set(Calendar.HOUR_OF_DAY,23);
	    c.set(Calendar.MINUTE,59);
	    c.set(Calendar.SECOND,59);
	    c.set(Calendar.MILLISECOND,999);
	    dateTo=c.getTimeInMillis();
	}
	
	spinDate(1,dateFrom);
	spinDate(2,dateTo);
	
    }

    public void initClick() {
	TextView but1 = (TextView) mDV.findViewById(R.id.ok);
	but1.setOnClickListener(this);
	TextView but2 = (TextView) mDV.findViewById(R.id.cancel);
	but2.setOnClickListener(this);
	TextView tvDate = (TextView) mDV.findViewById(R.id.editDateFrom);
	// This runs inside onCreateView, before the returned view is set as the dialog's content;
	// window features must be requested before content is set.
	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	TextView txDialog = (TextView) mDV.findViewById(R.id.dialogTitle);
	txDialog.setText(res.getString(R.string.filtr_select_period));

	tvDate.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		showDateDialog(1);
	    }
	});
	
	TextView tvDate1 = (TextView) mDV.findViewById(R.id.editDateTo);
	tvDate1.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		showDateDialog(2);
	    }
	});
	
	// Back undoes what row 4 does: it hides the custom panel and itself and shows the preset list
	// again.
	mDV.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mDV.findViewById(R.id.back).setVisibility(View.GONE);
		mDV.findViewById(R.id.tabCustomPeriod).setVisibility(View.GONE);
		lvMain.setVisibility(View.VISIBLE);
		mCustomPeriod=false;
	    }
	});
    }

    public void initList() {
	final String[] ss = res.getStringArray(R.array.filtr_array_periods);
	lvMain = (ListView) mDV.findViewById(R.id.lvMainFiltr);
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
		android.R.layout.simple_list_item_1, ss);

	lvMain.setAdapter(adapter);

	lvMain.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adap, View v, int pos, long id) {
		Log.e("asd", "pos=" + pos + ", ss=" + ss[pos]);
		// Row 4 is the custom-period entry; rows 0–3 map directly onto the cases of setSaveDate.
		if(pos==4){
		    lvMain.setVisibility(View.GONE);
		    mDV.findViewById(R.id.tabCustomPeriod).setVisibility(View.VISIBLE);
		    mDV.findViewById(R.id.back).setVisibility(View.VISIBLE);
		    mCustomPeriod=true;
		}else{
		    setSaveDate(pos);
		    // No Intent is passed, so the chosen range reaches the target only through the
		    // preferences that setSaveDate has just committed.
		    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		    dismiss();
		}
	    }
	});
    }


    /**
     * Ids 0–3 compute today, this Monday-to-Sunday week, this month and this year. Any other id,
     * such as 4 from OK, keeps dateFrom/dateTo as they are and only saves them with that mode.
     */
    public void setSaveDate(int id){        
	Calendar c=Calendar.getInstance();
	switch (id) {
	case 0:
	    c.set(Calendar.HOUR_OF_DAY,0);
	    c.set(Calendar.MINUTE,0);
	    c.set(Calendar.SECOND,0);
	    c.set(Calendar.MILLISECOND,0);	    
	    dateFrom=c.getTimeInMillis();
	    c.set(Calendar.HOUR_OF_DAY,23);
	    c.set(Calendar.MINUTE,59);
	    c.set(Calendar.SECOND,59);
	    c.set(Calendar.MILLISECOND,999);
	    dateTo=c.getTimeInMillis();
	    break;
	    
	case 1:
	    // Stepping back one day at a time lands on this week's
	    // Monday, taking up to 6 steps on a Sunday, and the end is that Monday plus 6 days.
	    while(c.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
		c.add(Calendar.DAY_OF_MONTH,-1);
	    }
	    c.set(Calendar.HOUR_OF_DAY,0);
	    c.set(Calendar.MINUTE,0);
	    c.set(Calendar.SECOND,0);
	    c.set(Calendar.MILLISECOND,0);
	    dateFrom=c.getTimeInMillis();
	    // Calendar.add rolls over month and year ends, so a week that starts on a month's last
	    // Monday ends correctly in the next month.
	    c.add(Calendar.DAY_OF_MONTH,6);
	    c.set(Calendar.HOUR_OF_DAY,23);
	    c.set(Calendar.MINUTE,59);
	    c.set(Calendar.SECOND,59);
	    c.set(Calendar.MILLISECOND,999);
	    dateTo=c.getTimeInMillis();
	    break;	    

	case 2:
	    c.set(Calendar.DAY_OF_MONTH,1);
	    c.set(Calendar.HOUR_OF_DAY,0);
	    c.set(Calendar.MINUTE,0);
	    c.set(Calendar.SECOND,0);
	    c.set(Calendar.MILLISECOND,0);
	    dateFrom=c.getTimeInMillis();
	    
	    // A fresh instance taken from the current time is in the same month, so the end falls on
	    // that month's actual last day.
	    c=Calendar.getInstance();
	    c.set(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH));
	    c.set(Calendar.HOUR_OF_DAY,23);
	    c.set(Calendar.MINUTE,59);
	    c.set(Calendar.SECOND,59);
	    c.set(Calendar.MILLISECOND,999);
	    dateTo=c.getTimeInMillis();
	    break;
	    
	case 3:
	    c.set(Calendar.DAY_OF_YEAR,1);
	    c.set(Calendar.HOUR_OF_DAY,0);
	    c.set(Calendar.MINUTE,0);
	    c.set(Calendar.SECOND,0);
	    c.set(Calendar.MILLISECOND,0);
	    dateFrom=c.getTimeInMillis();
	    // The year's last day is 365 or 366, depending on leap years.
	    c.set(Calendar.DAY_OF_YEAR,c.getActualMaximum(Calendar.DAY_OF_YEAR));
	    c.set(Calendar.HOUR_OF_DAY,23);
	    c.set(Calendar.MINUTE,59);
	    c.set(Calendar.SECOND,59);
	    c.set(Calendar.MILLISECOND,999);
	    dateTo=c.getTimeInMillis();
	    break;
	
	default:
	    break;
	}

	SharedPreferences sp = PreferenceManager
		.getDefaultSharedPreferences(getActivity());
	Editor ed=sp.edit();
	ed.putLong("dateFromH", dateFrom);
	ed.putLong("dateToH", dateTo);
	ed.putInt("dateMode", id);
	// commit writes synchronously, so the values are stored before the caller notifies the target
	// fragment.
	ed.commit();

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.e("asd","result bleat)");
	// Only the two request codes set in showDateDialog are handled. The picked millis arrive in
	// the "date" extra, which falls back to the current time when it is absent.
	switch (requestCode) {
	case REQUEST_DATE_FROM:
	    dateFrom = data.getLongExtra("date", Calendar.getInstance()
		    .getTimeInMillis());	    
	    spinDate(1,dateFrom);
	    break;

	case REQUEST_DATE_TO:
	    dateTo = data.getLongExtra("date", Calendar.getInstance()
		    .getTimeInMillis());
	    spinDate(2,dateTo);
	    break;
	}
	
    }
    
    /**
     * Id 1 edits the start and any other id edits the end. The picker gets the current bound as
     * its initial date, and its target is set to this fragment so the result comes back through
     * onActivityResult with code 12 or 13.
     */
    public void showDateDialog(int id) {
	DialogFragment newFrDate=new dialog_date();		
	Bundle args=new Bundle();
	args.putInt("id", id);
	
	if(id==1){
	    args.putLong("date", dateFrom);
	    newFrDate.setTargetFragment(dialog_filtr_period.this, REQUEST_DATE_FROM);	    
	}else{
	    args.putLong("date", dateTo);
	    newFrDate.setTargetFragment(dialog_filtr_period.this, REQUEST_DATE_TO);	    
	}	
	
	args.putBoolean("fragment", true);
	
	newFrDate.setArguments(args);
	newFrDate.show(getFragmentManager(), "datePicker");		
    }	

    /**
     * Stores the date into the bound chosen by id and shows it as dd.MM.yyyy with zero padding.
     * Calendar months start at 0, hence the +1: day 5 with month index 2 becomes "05.03." followed
     * by the year.
     */
    public void spinDate(int id,long date){
	String sData;
	Calendar c = Calendar.getInstance();
	c.setTimeInMillis(date);
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DATE);

	
	if(id==1){
	    dateFrom=date;
	    if (mDay < 10) {
		sData = "0" + mDay;
	    } else {
		sData = "" + mDay;
	    }
	    if (mMonth + 1 < 10) {
		sData = sData + ".0" + (mMonth + 1);
	    } else {
		sData = sData + "." + (mMonth + 1);
	    }
	    sData = sData + "." + mYear;
	    ((EditText) mDV.findViewById(R.id.editDateFrom)).setText(sData);
	}else{
	    dateTo=date;
	    if (mDay < 10) {
		sData = "0" + mDay;
	    } else {
		sData = "" + mDay;
	    }
	    if (mMonth + 1 < 10) {
		sData = sData + ".0" + (mMonth + 1);
	    } else {
		sData = sData + "." + (mMonth + 1);
	    }
	    sData = sData + "." + mYear;
	    ((EditText) mDV.findViewById(R.id.editDateTo)).setText(sData);
	}	
	
	// Logs both bounds with full time and zone so the stored range can be checked.
	Calendar c2=Calendar.getInstance();
	c2.setTimeInMillis(dateFrom);
	SimpleDateFormat ff=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ",Locale.getDefault());
	Log.e("asd","spinDate,from="+ff.format(c2.getTime()));
	c2.setTimeInMillis(dateTo);
	Log.e("asd","spinDate,to="+ff.format(c2.getTime()));
    }

    /**
     * i stays 0 for any view other than OK or Cancel, so only those two dismiss the dialog.
     */
    public void onClick(View v) {
	int i = 0;

	switch (v.getId()) {
	case R.id.ok:
	    i = R.string.yes;	    	    
	    	    
	    // Mode 4 falls to the default case, so the custom bounds already set by spinDate are saved
	    // unchanged.
	    setSaveDate(4);
	    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
	    break;
	case R.id.cancel:
	    i = R.string.no;	    
	    // мы поняли, что ответ отрицательный
	    break;
	}
	if (i > 0) {
	    Log.d(LOG_TAG, "Dialog 2: " + getResources().getString(i));
	    dismiss();
	}
    }

    public void onDismiss(DialogInterface dialog) {
	super.onDismiss(dialog);
	Log.d(LOG_TAG, "Dialog 2: onDismiss");
    }

    public void onCancel(DialogInterface dialog) {
	super.onCancel(dialog);
	Log.d(LOG_TAG, "Dialog 2: onCancel");
    }

}
