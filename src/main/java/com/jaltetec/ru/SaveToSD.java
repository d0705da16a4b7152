/*
 * Activity that copies the app's database file from the data directory into a MyMoney folder on
 * external storage as soon as it is created. On success it shows a dialogs fragment with key 13
 * and the backup path. It finishes when that dialog reports back through someEventRemove with the
 * same key. On any exception it prints the trace and finishes without showing a dialog.
 */
package com.jaltetec.ru;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SaveToSD extends ActionBarActivity implements dialogs.onSomeEventListener {

	private final String currentDBPath = "//data//com.jaltetec.ru//databases//mydb";
	
	private String backupDBPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		save();
	}
	
	public void save() {
		
	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();

	    	vLog("\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	    	
	        String mDir = "MyMoney";
        
	        File f1 = new File(sd, mDir);
        
	        if(!f1.exists()) {
				f1.mkdirs();
				vLog("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}        
		    
		    Calendar c = Calendar.getInstance();
		    SimpleDateFormat ff = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		    
		    // The name carries only the day, so a second backup on the same day replaces the
		    // first, since FileOutputStream truncates an existing file.
		    backupDBPath = mDir + "//backup"+ff.format(c.getTime())+".db";

        
	        File currentDB = new File(data, currentDBPath);
	        File backupDB = new File(sd, backupDBPath);

        vLog(currentDBPath+","+backupDBPath );
	        // try-with-resources closes both channels even when the copy throws.
	        try (FileChannel src = new FileInputStream(currentDB).getChannel();
	             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
	        dst.transferFrom(src, 0, src.size());
	        }
	        
	        vLog("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
	        // backupDBPath has been set above, so openDialog can pass it to the dialog as "path".
	        openDialog(13);
	    } catch (Exception e) {
	    	e.printStackTrace();
	        finish();
	    }
		
	}
	
	
    private void openDialog(int key) {
		Fragment dlg2 = new dialogs();
		Bundle args = new Bundle();
		args.putInt("who", key);
        if (key == 13 ) {
            args.putString("path", backupDBPath);
        }
		dlg2.setArguments(args);

		FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
		fr.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		fr.add(dlg2, "dlgVal");
		fr.commit();
	}


	protected void vLog(String str) {
		Log.i("asd_rezerv", str);
	}


	
	@Override
	public void someEventRemove(int key_who) {
		// Only key 13, the dialog opened after a backup, closes the activity; other keys are just
		// logged.
		if(key_who==13) {
			finish();
        }
        Log.e("asd", "who="+key_who);
	}
}
