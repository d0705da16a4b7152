/*
 * Info screen shown when StartingActivity finds an obnova value other than 313. Three headers
 * toggle their sections open and closed. Start marks setup as done in the default preferences
 * before opening MainAct.
 */
package com.jaltetec.ru;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class StartingAfterUpdate extends FragmentActivity {
	
	DrawCircle cir;
	SharedPreferences sp;
	
	boolean mIsPremium = false;
	boolean vals = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i("asd", "startingAfterUpdate");
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.start_after_update);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		initClicker();
		
		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("после апгрейда");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
	}
	
	void initClicker() {
		
		findViewById(R.id.tvDesign).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A GONE section becomes VISIBLE and any other state becomes GONE, so an INVISIBLE
				// section closes on its first click.
				findViewById(R.id.linDesign).setVisibility(findViewById(R.id.linDesign).getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		
		findViewById(R.id.tvBugs).setOnClickListener(new View.OnClickListener() {
			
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
				
				Log.e("asd_updActClose", "click Start");
				
				
				// Writing obnova 313 together with launch_first false makes StartingActivity open
				// MainAct directly on later starts. commit writes synchronously before the next
				// screen opens.
				SharedPreferences.Editor ed = sp.edit();
				ed.putBoolean("launch_first", false);
				ed.putBoolean("launch_demo", false);
				ed.putInt("obnova", 313);
				ed.commit();

				startActivity(new Intent(StartingAfterUpdate.this, MainAct.class));
				finish();
				
			}
		});
		
		
	}

	
}
