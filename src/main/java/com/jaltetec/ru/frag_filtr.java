/*
 * Shows a filter panel that summarises the selected period and the schet, category and val
 * selections for one of several screens, chosen by the who argument, and opens a dialog fragment
 * to edit each of them. Selections live in the default SharedPreferences, and who picks the
 * preference keys from the three key arrays. When a dialog returns RESULT_OK, onActivityResult
 * rebuilds the pager of the matching screen and recomputes the summaries. The summary methods read
 * counts from db, so callers open it before them and close it afterwards.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

public class frag_filtr extends Fragment implements OnClickListener{

	DB db;
	View rootView;
	Resources res;
	SharedPreferences prefs;
	int who;
	long dateFrom,dateTo;
	int dateMode,dateModeOld;
	/**
	 * onActivityResult does not look at the request code; only REQUEST_PER and REQUEST_SCHET are
	 * passed to the dialogs.
	 */
	final int REQUEST_PER = 1, REQUEST_SCHET = 2,REQUEST_CAT=3, REQUEST_VAL = 4;
	/**
	 * Each array is indexed by who, so initCat, initSchets and initVals need who between 0 and 4.
	 */
	final String [] mas_cats = {"cats_history","cats_rashodi","cats_dohodi","cats_otcheti_ras","cats_otcheti_doh"}; 
	final String [] mas_schets = {"schets_history","schets_rashodi","schets_dohodi","schets_otcheti_ras","schets_otcheti_doh"}; 
	final String [] mas_vals = {"vals_history","vals_rashodi","vals_dohodi","vals_otcheti_ras","vals_otcheti_doh"}; 
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is needed so the host passes the ab_filtr action to onOptionsItemSelected.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 	{
		res=getResources();
		rootView = inflater.inflate(
				R.layout.frag_filtr, null);
		// The fragment must be created with a who argument, which picks the screen whose filters
		// are shown and refreshed.
		who = this.getArguments().getInt("who");		
		db=new DB(getActivity());
		db.open();
		initClickAbb();
		prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The frFiltr panel lives in the activity layout, not in rootView; the saved filtr flag
		// restores whether it was open.
		if (prefs.getBoolean("filtr", false)) {
			if (getActivity().findViewById(R.id.frFiltr)!=null)getActivity().findViewById(R.id.frFiltr).setVisibility(View.VISIBLE);
		}else {
			if (getActivity().findViewById(R.id.frFiltr)!=null)getActivity().findViewById(R.id.frFiltr).setVisibility(View.GONE);
		}		
		// These four calls read counts and need db open; it is closed again right after them.
		initTextAbb();
		initSchets();
		initCat();
		initVals();
		db.close();
		return rootView;
	} 
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ab_filtr:
			Editor ed;
			ed=prefs.edit();
			// Toggles the panel and saves the new state under filtr, so the next onCreateView
			// restores it.
			if (getActivity().findViewById(R.id.frFiltr).getVisibility()==View.VISIBLE) {
				ed.putBoolean("filtr", false);
				getActivity().findViewById(R.id.frFiltr).setVisibility(View.GONE);
			}else {
				ed.putBoolean("filtr", true);
				getActivity().findViewById(R.id.frFiltr).setVisibility(View.VISIBLE);
				}
			ed.commit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}



	private void initCat() {
		// count is the number of all categories for this screen; count_in is how many of the saved
		// selection s exist. A partial selection shows, for example, 3, the localized "of" and 10.
		// No match or a full match shows the "all" label and resets the key to its default, so
		// selecting everything is stored the same as selecting nothing.
		String s = prefs.getString(mas_cats[who], "");
		int count  = db.getCatsCol(who);
		int count_in = db.getCatsColIn(s,who);	
		Log.e("asd", "cats ="+s);
		TextView tv=(TextView)rootView.findViewById(R.id.tvAbbCatSub);
			if (count_in>0 && count_in!=count) {
				tv.setText(count_in+" "+res.getString(R.string.filtr_of)+" "+count);
			}else{
				tv.setText(res.getString(R.string.filtr_button_all));
				Editor ed =	prefs.edit();
				ed.putString(mas_cats[who], "");
				ed.commit();
			}
		
	}



	private void initSchets() {
		// Follows the same rule as initCat for schets, except that the selected count is taken
		// without who.
		String s = prefs.getString(mas_schets[who], "");
		int count  = db.getSchetsCol(who);
		int count_in = db.getSchetsColIn(s);	
		Log.e("asd", "schets ="+s);
		TextView tv=(TextView)rootView.findViewById(R.id.tvAbbSchetSub);
			if (count_in>0 && count_in!=count) {
				tv.setText(count_in+" "+res.getString(R.string.filtr_of)+" "+count);
			}else{
				tv.setText(res.getString(R.string.filtr_button_all));
				Editor ed =	prefs.edit();
				ed.putString(mas_schets[who], "");
				ed.commit();
			}
		
	}



	private void initVals() {
		// Follows the same rule as initCat for vals.
		String s = prefs.getString(mas_vals[who], "");
		int count  = db.getValsCol(who);
		int count_in = db.getValsColIn(s);	
		Log.e("asd", "vals ="+s);
		TextView tv=(TextView)rootView.findViewById(R.id.tvAbbValSub);
			if (count_in>0 && count_in!=count) {
				tv.setText(count_in+" "+res.getString(R.string.filtr_of)+" "+count);
			}else{
				tv.setText(res.getString(R.string.filtr_button_all));
				Editor ed =	prefs.edit();
				ed.putString(mas_vals[who], "");
				ed.commit();
			}
		
	}


	public void initTextAbb() {
		// The mode defaults to 2, the current month. Modes 0 to 3 get a range computed from now;
		// any other mode keeps the stored custom range.
		dateMode=prefs.getInt("dateMode", 2);
		dateModeOld=dateMode;
		Calendar cal = Calendar.getInstance();
		// The custom range is read from dateFromH and dateToH but written back to dateFrom and
		// dateTo, so this method never overwrites the custom bounds.
		dateFrom = prefs.getLong("dateFromH", 0);
		dateTo = prefs.getLong("dateToH", 0);
		// A stored value of 0 means no custom start, so the range falls back to the start of the
		// current month. This moves cal, and the dateTo fallback keeps working on that same cal; the
		// switch below starts again from now.
		if (dateFrom==0){ 
			cal.set(Calendar.DATE,cal.getActualMinimum(Calendar.DAY_OF_MONTH));
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateFrom = cal.getTimeInMillis();
			}
		if (dateTo==0){
			cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			dateTo = cal.getTimeInMillis();
			}
		
		cal = Calendar.getInstance();
		String[] per = res.getStringArray(R.array.filtr_array_periods);
		switch (dateMode) {
		// Today runs from 00:00:00.001 to the next midnight at .000, so a call on the 10th spans
		// exactly the 10th.
		case 0:
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 1);
				dateFrom = cal.getTimeInMillis();
				cal.add(Calendar.DATE, 1);
				cal.set(Calendar.MILLISECOND, 0);
				dateTo = cal.getTimeInMillis();
			break;
		case 1:
			// Steps back one day at a time until Monday, six steps at most, so the week runs from
			// Monday 00:00:00.001 to the next Monday 00:00:00.000.
			while(cal.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY) {
				cal.add(Calendar.DATE, -1);
			}
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 1);
			dateFrom = cal.getTimeInMillis();
			cal.add(Calendar.DATE, 7);
			cal.set(Calendar.MILLISECOND, 0);
			dateTo = cal.getTimeInMillis();
			break;
		case 2:
			// Runs from the 1st of this month at 00:00:00.001 to the 1st of next month. Because
			// the day is set to 1 before the month is added, a call on the 31st cannot be clamped
			// to a shorter month.
			cal.set(Calendar.DATE,1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 1);
	        dateFrom = cal.getTimeInMillis();
	        cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.MILLISECOND, 0);
	        dateTo = cal.getTimeInMillis();
			break;
		case 3:
			// The year range starts at exactly 00:00:00.000 on January 1, unlike the .001 start of
			// the other modes, and ends on the next January 1.
			cal.set(Calendar.DAY_OF_YEAR,1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
            dateFrom = cal.getTimeInMillis();
            cal.add(Calendar.YEAR, 1);
            dateTo = cal.getTimeInMillis();
			break;

		default:
			break;
		}	
		// Saves the computed range and mode; commit writes synchronously, before the summary text
		// is set.
		Editor ed =	prefs.edit();
		ed.putLong("dateTo", dateTo);
		ed.putLong("dateFrom", dateFrom);
		ed.putInt("dateMode", dateMode);
		ed.commit();
        TextView tv=(TextView)rootView.findViewById(R.id.tvAbbPerSub);
		// dateMode must be a valid index into filtr_array_periods.
		tv.setText(per[dateMode]);

	}

	public void initClickAbb() {
		rootView.findViewById(R.id.linAbbPer).setOnClickListener(this);
		rootView.findViewById(R.id.linAbbSchet).setOnClickListener(this);
		rootView.findViewById(R.id.linAbbCat).setOnClickListener(this);
		rootView.findViewById(R.id.linAbbVal).setOnClickListener(this);
       
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("asd", "result bleat filtr fragment)");
	    if (resultCode == Activity.RESULT_OK) {
	    		Log.e("asd", "frag_filtr RESULT_OK,who="+who);
	    		// current stays 500 when the period mode changed after the dialog opened, so the
	    		// pager restarts at page 500 instead of keeping its page.
	    		int current = 500;
	    		switch (who) {
				case 0:
					if(history_main.pager != null){
						// dateModeOld is the mode this fragment last showed, set again in onClick when
						// the period dialog opens.
						if (prefs.getInt("dateMode", 2)==dateModeOld)current=history_main.pager.getCurrentItem();
						// Setting the adapter again makes the pager rebuild its pages under the
						// new filter; setCurrentItem then keeps or resets the page.
						history_main.pagerAdapter.notifyDataSetChanged();
						history_main.pager.setAdapter(history_main.pagerAdapter);
						history_main.pager.setCurrentItem(current);
						Log.i("asd", "current="+current);
						}
					break;
				case 1:
					if(rashodi_main.pager != null){
						if (prefs.getInt("dateMode", 2)==dateModeOld)current=rashodi_main.pager.getCurrentItem();
						rashodi_main.pagerAdapter.notifyDataSetChanged();
						rashodi_main.pager.setAdapter(rashodi_main.pagerAdapter);
						rashodi_main.pager.setCurrentItem(current);
						Log.i("asd", "current="+current);
						}
					break;
				// who 1 and who 2 both refresh rashodi_main, and who 3 and who 4 both refresh
				// otcheti_main.
				case 2:
					if(rashodi_main.pager != null){
						if (prefs.getInt("dateMode", 2)==dateModeOld)current=rashodi_main.pager.getCurrentItem();
						rashodi_main.pagerAdapter.notifyDataSetChanged();
						rashodi_main.pager.setAdapter(rashodi_main.pagerAdapter);
						rashodi_main.pager.setCurrentItem(current);
						Log.i("asd", "current="+current);
						}
					break;
				case 3:
					if(otcheti_main.pager != null){
						if (prefs.getInt("dateMode", 2)==dateModeOld)current=otcheti_main.pager.getCurrentItem();
						otcheti_main.pagerAdapter.notifyDataSetChanged();
						otcheti_main.pager.setAdapter(otcheti_main.pagerAdapter);
						otcheti_main.pager.setCurrentItem(current);
						Log.i("asd", "current="+current);
						}
					break;
				case 4:
					if(otcheti_main.pager != null){
						if (prefs.getInt("dateMode", 2)==dateModeOld)current=otcheti_main.pager.getCurrentItem();
						otcheti_main.pagerAdapter.notifyDataSetChanged();
						otcheti_main.pager.setAdapter(otcheti_main.pagerAdapter);
						otcheti_main.pager.setCurrentItem(current);
						Log.i("asd", "current="+current);
						}
					break;
				// who 5 refreshes categoryMain's pager through its adapter field.
				case 5:
					if(categoryMain.pager != null){
						if (prefs.getInt("dateMode", 2)==dateModeOld)current=categoryMain.pager.getCurrentItem();
						categoryMain.adapter.notifyDataSetChanged();
						categoryMain.pager.setAdapter(categoryMain.adapter);
						categoryMain.pager.setCurrentItem(current);
						Log.i("asd", "current="+current);
						}
					break;
				default:
					break;
				}
	    		// db was closed at the end of onCreateView, so it is reopened for the summary
	    		// refresh.
	    		db.open();
	    		initTextAbb();
	    		initSchets();
	    		initCat();
	    		initVals();
	    		db.close();
	    }
	
	}

	@Override
	public void onClick(View v) {
		Log.i("asd_fr_hM", v.toString());
		// Each row opens its dialog as a fragment with this fragment as target, so the dialog's
		// result comes back to onActivityResult.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.linAbbPer:
            // The period dialog gets no arguments, unlike the three selection dialogs, which
            // receive who.
            DialogFragment dialog_fPeriodF=new dialog_filtr_period();
            dialog_fPeriodF.setTargetFragment(this, REQUEST_PER);
            ft.add(dialog_fPeriodF, "dialogFiltrPeriod");
            ft.commit();
            // Records the mode shown now, so onActivityResult can tell whether the dialog changed
            // it. The commit above only schedules the dialog, so this line runs before the dialog
            // appears.
            dateModeOld=dateMode;
            break;
		case R.id.linAbbSchet:
			DialogFragment dialog_fFiltrSchet=new dialog_filtr_schet();
			bundle.putInt("who", who);
			dialog_fFiltrSchet.setArguments(bundle);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			dialog_fFiltrSchet.setTargetFragment(this, REQUEST_SCHET);
			ft.add(dialog_fFiltrSchet,"dialogFiltrSchet");
			ft.commit();
			break;
		case R.id.linAbbCat:
			DialogFragment dialog_fFiltrCat=new dialog_filtr_cat();
			bundle.putInt("who", who);
			dialog_fFiltrCat.setArguments(bundle);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			dialog_fFiltrCat.setTargetFragment(this, REQUEST_SCHET);
			ft.add(dialog_fFiltrCat,"dialogFiltrCat");
			ft.commit();
			break;
		case R.id.linAbbVal:
			DialogFragment dialog_fFiltrVal=new dialog_filtr_val();
			bundle.putInt("who", who);
			dialog_fFiltrVal.setArguments(bundle);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			dialog_fFiltrVal.setTargetFragment(this, REQUEST_SCHET);
			ft.add(dialog_fFiltrVal,"dialogFiltrVal");
			ft.commit();
			break;
		}
		
		
	}

	
}
