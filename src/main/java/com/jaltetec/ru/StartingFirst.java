/*
 * First-run screen opened by StartingActivity, with two headers that toggle their sections. Start
 * opens MainAct when db.checkVals() is true, and otherwise shows dialog_addVal with first set to
 * true. When that dialog calls back someEventValuta, the chosen name goes to db.actionValFirst.
 * The setup flags are then written to the default preferences and MainAct opens.
 */
package com.jaltetec.ru;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class StartingFirst extends FragmentActivity implements dialog_addVal.onValutaEventListener {
	
	SharedPreferences 	sp;
	
	boolean mIsPremium = false;
	boolean vals = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("asd", "startingFirst");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.start_new);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		initClicker();

		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("первое открытие");
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}

	@Override
	public void someEventValuta(String mName, int mId) {
		// Opens and closes its own DB instance around the single call, so nothing stays open once
		// this activity finishes.
		DB db = new DB(this);
    	db.open();
		db.actionValFirst(mName, 0);
		db.close();
		
		// These are the same flags StartingAfterUpdate writes. They keep StartingActivity from
		// sending the user back here or to the update screen.
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("launch_first", false);
		ed.putBoolean("launch_demo", false);
		ed.putInt("obnova", 313);
		ed.commit();
        
		startActivity(new Intent(StartingFirst.this, MainAct.class));
		finish();
	}
	
	 void initClicker() {
		
		findViewById(R.id.lintvBugs).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				findViewById(R.id.linBugs).setVisibility(findViewById(R.id.linBugs).getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		
		findViewById(R.id.tvFuture).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.linFuture).setVisibility(findViewById(R.id.linFuture).getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		
		findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("asd_First", "click Start");
				
				
		    	DB db = new DB(StartingFirst.this);
		    	db.open();
		    	
		    	// finish() does not leave this method, so db.close() below runs on both branches.
		    	if(!db.checkVals()) {

		    		valuts();
		    		
		    	} else {
					startActivity(new Intent(StartingFirst.this, MainAct.class));
					finish();
		    	}
		    	
		    	db.close();
			}
		});
		
		
	}
	 
	/**
	 * Passes an empty name, id 0 and first set to true as arguments. The result comes back through
	 * someEventValuta, which this activity implements.
	 */
	private void valuts() {
			Fragment dlg2 = new dialog_addVal();
			Bundle args = new Bundle();
			args.putString("mName","");
			args.putInt("mId", 0);
			
			args.putBoolean("first", true);
			
			dlg2.setArguments(args);
	
			FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			fr.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			fr.add(dlg2, "dlgVal");
			fr.commit();
		}
	
}
