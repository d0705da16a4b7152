/*
 * A dialog that lists accounts from DB.getForSpinSchetRashodi with checkboxes, so the user can
 * choose which ones a filter includes. The "who" argument (0–4) picks the preference key holding a
 * comma-separated id list; that list preselects rows and receives the saved choice. mList holds
 * one FiltrItem per cursor row in cursor order, and the adapter takes check state from mList by
 * position but names and colours from the cursor, so both must stay aligned. OK saves the checked
 * ids, notifies the target fragment and dismisses, and onDismiss closes the cursor and the
 * database.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class dialog_filtr_schet extends DialogFragment implements OnClickListener {

    private View mDV;
    private int who;
    final String LOG_TAG = "asd_dialog";
    Resources res;
    LayoutInflater mInf;
    ListView lvMain;
    dialogFiltrAdapter adap;
    ArrayList<FiltrItem> mList;
    DB db;
    SharedPreferences sp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {

	res = getResources();
	mInf = inflater;
	mDV = inflater.inflate(R.layout.dialog_list_2, null);
	// The arguments bundle must be present, since "who" is read from it without a check.
	who=getArguments().getInt("who");
	initList();
	initClick();
	Log.e("sad","gotovo");
	return mDV;
    }

    public void initClick() {
	TextView but = (TextView) mDV.findViewById(R.id.ok);
	but.setOnClickListener(this);
	TextView but1 = (TextView) mDV.findViewById(R.id.butObr);
	but1.setOnClickListener(this);
	TextView but2 = (TextView) mDV.findViewById(R.id.butAll);
	but2.setOnClickListener(this);
	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	TextView txDialog = (TextView) mDV.findViewById(R.id.dialogTitle);
	txDialog.setText(res.getString(R.string.filtr_select_schet));
	
    }

    public void initList() {
	db = new DB(getActivity());
	db.open();
	lvMain = (ListView) mDV.findViewById(R.id.lvMainFiltr);
	mList=new ArrayList<FiltrItem>();
	Cursor c = db.getForSpinSchetRashodi();
	// With an empty cursor mList stays empty, so checkedOK finds nothing checked and disables OK.
	if (c.moveToFirst()) {			
			
	    sp=PreferenceManager.getDefaultSharedPreferences(getActivity());
	    String strA2=""; 
	    switch (who) {
	    case 0:
		strA2=sp.getString("schets_history", "");		
		break;
	    
	    case 1:
		strA2=sp.getString("schets_rashodi", "");		
		break;
		
	    case 2:
		strA2=sp.getString("schets_dohodi", "");		
		break;
		
	    case 3:
		strA2=sp.getString("schets_otcheti_ras", "");		
		break;
		
	    case 4:
		strA2=sp.getString("schets_otcheti_doh", "");		
		break;
		
	    default:
		break;
	    }	    
	    	    
	    // String.split drops trailing empty strings, so a stored "3,7," gives ["3","7"]; a missing
	    // key gives [""], which matches no id.
	    String[] strA=strA2.split(",");
	    do{
		int id=c.getInt(c.getColumnIndex("_id"));
		boolean temp=false;
		for(int i=0;i<strA.length;i++){
		    if(strA[i].equals(String.valueOf(id))){
			temp=true;
		    }
		}				
		mList.add(new FiltrItem(temp,id));
	    }while(c.moveToNext());
	}
	
	// The first pass checks every row when no stored id matched, e.g. on first use every account
	// is selected.
	checkedOK(true);
	
	// The cursor stays open as the adapter's data; it and db are closed only in onDismiss.
	adap = new dialogFiltrAdapter(c, getActivity());
	lvMain.setAdapter(adap);

	lvMain.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adap, View v, int pos, long id) {
		CheckBox ch=(CheckBox)v.findViewById(R.id.check);
		Log.e("asd","pos="+pos);
		// The model and the visible checkbox are toggled together, so the adapter need not redraw
		// the list.
		mList.get(pos).check=!mList.get(pos).check;
		ch.setChecked(mList.get(pos).check);
		checkedOK(false);
	    }
	});
    }
    
    /**
     * OK is enabled only while at least one row is checked. With first set, an all-unchecked list
     * is first switched to all checked.
     */
    private void checkedOK(boolean first){
	boolean tr=false;	
	for(int i=0;i<mList.size();i++){
	    if(mList.get(i).check){
		tr=true;
		break;
	    }
	}		
	if(first){
	    if(!tr){
		for(int i=0;i<mList.size();i++){
		    mList.get(i).check=true;
		    tr=true;
		}	
	    }
	}	
	TextView but1 = (TextView) mDV.findViewById(R.id.ok);
	but1.setEnabled(tr);
    }

    /**
     * Builds ids with a trailing comma, e.g. rows with ids 3 and 7 checked give "3,7,", which
     * initList parses back the same way.
     */
    public void saveChecked(){
	sp=PreferenceManager.getDefaultSharedPreferences(getActivity());
	Editor ed=sp.edit();
	String str="";
	for(int i=0;i<mList.size();i++){
	    if(mList.get(i).check){
		str+=mList.get(i).id+",";
	    }
	}
	switch (who) {
	case 0:
	    ed.putString("schets_history",str);	    
	    break;
	    
	case 1:
	    ed.putString("schets_rashodi",str);	    
	    break;
	    
	case 2:
	    ed.putString("schets_dohodi",str);	    
	    break;
	    
	case 3:
	    ed.putString("schets_otcheti_ras",str);	    
	    break;
	   
	case 4:
	    ed.putString("schets_otcheti_doh",str);	    
	    break;

	default:
	    break;
	}
	ed.commit();
    }

    
    /**
     * Redraws rows from mList after a bulk change, then recomputes whether OK is enabled.
     */
    public void clickChange(){
	adap.notifyDataSetChanged();
	checkedOK(false);
    }
    
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ok:
	    saveChecked();
	    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
	    dismiss();
	    break;
	    
	case R.id.butAll:	    
	    for(int j=0;j<mList.size();j++){
		mList.get(j).check=true;
	    }
	    clickChange();
	    break;
	    
	case R.id.butObr:	    
	    // Inverting a fully checked list clears it, which disables OK through clickChange.
	    for(int j=0;j<mList.size();j++){
		mList.get(j).check=!mList.get(j).check;
	    }	    
	    clickChange();
	    break;
	    
	}	
    }

    public void onDismiss(DialogInterface dialog) {	
	super.onDismiss(dialog);
	// Closes the cursor and database opened in initList, which stay open while the list shows
	// rows.
	adap.cur.close();
	db.close();
	Log.d(LOG_TAG, "Dialog 2: onDismiss");	
    }

    public void onCancel(DialogInterface dialog) {
	super.onCancel(dialog);
	Log.d(LOG_TAG, "Dialog 2: onCancel");
    }
    
    /**
     * An inner class, so it reads the outer mList for check state while names and colours come
     * from the shared cursor.
     */
    public class dialogFiltrAdapter extends BaseAdapter {
	Context ctx;
	LayoutInflater mInf;
	Cursor cur;
	Resources res;
	String[] mColors;
	int color;
	String tek;
	DrawCircle img;
	TextView tv;
	CheckBox mCheck;
	View mV;
	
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

	    return cur.moveToPosition(position);
	}

	@Override
	public long getItemId(int position) {
	    // Moves the shared cursor and returns the row's _id column.
	    cur.moveToPosition(position);
	    return cur.getInt(cur.getColumnIndex("_id"));
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
	    if (v == null) {
		// Inflates a row only when no recycled view is given; otherwise the old row is refilled.
		mV = mInf.inflate(R.layout.filtr_schet_item, null);
	    }else{
		mV=v;
	    }		
	    
	    tv = (TextView) mV.findViewById(R.id.tvNameSchet);		
	    mCheck = (CheckBox) mV.findViewById(R.id.check);
	    
	    if (mList.get(i).check) {
		mCheck.setChecked(true);
	    } else {
		mCheck.setChecked(false);
	    }

	    cur.moveToPosition(i);
	    // The row's "color" column indexes colors_array, whose entry is a colour resource name
	    // resolved through getIdentifier in the app package.
	    color = ctx.getResources().getColor(
			    ctx.getResources().getIdentifier(
				    mColors[cur.getInt(cur.getColumnIndex("color"))],
				    "color", ctx.getPackageName()));
	    tek = cur.getString(cur.getColumnIndex("name"));
	    // An empty name is shown as "?", and the circle shows the first letter of the name or "?".
	    if (tek.length() > 0) {
		tv.setText(tek);
	    } else {
		tv.setText("?");
	    }

	    img = (DrawCircle) mV.findViewById(R.id.img);
	    if (tek.length() > 0) {
		img.text = tek.substring(0, 1);
	    } else {
		img.text = "?";
	    }
	    img.color = color;

	    Log.i("sad", "adapter Schet gotovo pos="+i);
	    return mV;
	}
    }
    
    /**
     * Check state and database _id of one account row, at the same position as its cursor row.
     */
    public class FiltrItem{
	boolean check;
	int id;
	public FiltrItem(boolean check,int id){
	    this.check=check;
	    this.id=id;
	}
    }
    
    /**
     * These lifecycle overrides only log and pass through to the superclass.
     */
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
}
