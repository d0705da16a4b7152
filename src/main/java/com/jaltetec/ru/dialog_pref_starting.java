/*
 * Lets the user choose the section the app opens at, from a single-choice list of the
 * razdel_array_pref strings. The current choice comes from the "start_razdel" int preference.
 * Tapping a row stores its position there, passes it to the host activity and closes the dialog.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class dialog_pref_starting extends DialogFragment {
	ListView lvMain;
	private View mDV;
	final String LOG_TAG = "dialog_pref_starting";
	SharedPreferences sp;
	onPrefStartListener prefStartListener;
	Resources res;

	public interface onPrefStartListener {
        public void returnStartRazdel(Integer mPos);
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		res = getResources();
	    sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mDV = inflater.inflate(R.layout.pref_dialog_list_multi, null);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tvText =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
		tvText.setText(res.getString(R.string.pref_starting)) ;
		initList();
		initClick();
		return mDV;
	}

	@Override  
	public void onAttach(Activity activity) {  
	    super.onAttach(activity);  
		Bundle bun = getArguments() ;
	    try {  
	    	// The host activity must implement onPrefStartListener, otherwise attaching throws
	    	// ClassCastException.
	    	this.prefStartListener = (onPrefStartListener) activity;  
	    }  
	    catch (ClassCastException e) {  
	      throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");  
	    }  
	}  

	public void initClick() {
	}

	public void initList() {
		final String[] ss = res.getStringArray(R.array.razdel_array_pref);
		lvMain = (ListView)mDV.findViewById(R.id.list);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_single_choice, ss);
	    lvMain.setAdapter(adapter);
	    // Marks the stored index, or the first row when nothing has been stored yet.
	    lvMain.setItemChecked(sp.getInt("start_razdel", 0), true);

		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> adap,View v, int pos, long id) { 
		        Log.d(LOG_TAG, "pos=" + pos + ", ss=" + ss[pos]);
				SharedPreferences.Editor ed = sp.edit() ;
				ed.putInt("start_razdel", pos);
				// commit writes synchronously, so the preference already holds the new index when
				// the activity is called back.
				ed.commit();
				// pos is the row's index in the string array, e.g. tapping the third row stores
				// and passes 2.
				prefStartListener.returnStartRazdel(pos);
				dismiss();
			}
		});
	}
	
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      Log.d(LOG_TAG, " onDismiss");
    }

    public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      Log.d(LOG_TAG, " onCancel");
    }
}
