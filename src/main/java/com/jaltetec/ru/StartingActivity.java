/*
 * Entry activity that routes each launch after reporting a screen view to the analytics tracker.
 * When the password preference is on, it asks LockPatternActivity to compare the stored pattern
 * and continues only on RESULT_OK. main() picks the next screen from launch_first, db.checkSchet()
 * and the obnova value. StartingAfterUpdate and the currency callback in StartingFirst set obnova
 * to 313 and launch_first to false.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.haibison.android.lockpattern.LockPatternActivity;

public class StartingActivity extends Activity {

	DB 					db;
	SharedPreferences 	sp;

    private static final int         REQ_ENTER_PATTERN		= 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Log.i("asd", "startingActivity");

		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("старт");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(sp.getBoolean("password", false)) {
			
	        // The stored pattern string is passed as the char array that the compare action checks
	        // the user's input against.
	        char[] savedPattern = sp.getString("password_txt", "").toCharArray(); 
	        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
	        intent.putExtra(LockPatternActivity.EXTRA_PATTERN, savedPattern);
	        startActivityForResult(intent, REQ_ENTER_PATTERN);

			// Returning here defers main() until onActivityResult receives RESULT_OK.
			return;
		} else {
			main();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQ_ENTER_PATTERN: {
                /**
                 * NOTE that there are 4 possible result codes! RESULT_OK,
                 * RESULT_CANCELED, RESULT_FORGOT_PATTERN, and
                 * RESULT_FAILED
                 */
                switch (resultCode) {
                    // Any result other than RESULT_OK finishes this activity without routing
                    // further.
                    case RESULT_OK:
                    	main();
                        break;
                    case RESULT_CANCELED:
    					finish();
                        break;
                    case LockPatternActivity.RESULT_FAILED:
    					finish();
                        break;
                    case LockPatternActivity.RESULT_FORGOT_PATTERN:
    					finish();
    					break;
                }

                /**
                 * In any case, there's always a key EXTRA_RETRY_COUNT, which
                 * holds the number of tries that the user did.
                 */
                int retryCount = data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0);

                break;
            }// REQ_ENTER_PATTERN
        }
    }
    
    private void main() {
		 
		// launch_first defaults to true, so a fresh install goes to StartingFirst unless
		// db.checkSchet() returns true.
		boolean mFirst = sp.getBoolean("launch_first", true);

		DB db = new DB(this);
		db.open();
		
		 if (!mFirst || db.checkSchet()) {
			 
			 int mObnova = sp.getInt("obnova", 0);
			// Any stored obnova other than 313, including the default 0, sends the user through
			// StartingAfterUpdate. That screen writes 313, so the next start goes straight to
			// MainAct.
			if (mObnova!=313) {
				db.close();
				startActivity(new Intent(this, StartingAfterUpdate.class));
				finish();
			} else {
				db.close();
				startActivity(new Intent(this, MainAct.class));
				finish();
			}
		 } else {
				SharedPreferences.Editor ed = sp.edit();
				// kogda records the current time in milliseconds at the moment the first-run
				// screen is opened.
				ed.putLong("kogda", System.currentTimeMillis());
				ed.commit();
				db.close();
	    	 	startActivity(new Intent(this, StartingFirst.class));
	    	 	finish();
	    }

    }
}
