/*
 * Runs the backup screen, which lists three actions: restore, share a copy of the database, and
 * CSV export. Restore and export depend on MainAct.pro flags; when a flag is off, the premium
 * activity opens with request 22, and its return refreshes the list. To restore, a picked file is
 * copied into mydbtemp and checked with SQLite, and dialog 10 or 9 is shown. When the dialogs
 * callback reports 10, restoreBD overwrites mydb. To share, the database is copied to a dated file
 * under external tempMoney and sent through an ACTION_SEND chooser. Every outcome is shown through
 * a dialogs fragment keyed by "who".
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class rezerv extends ActionBarActivity implements dialogs.onSomeEventListener {
	
	/**
	 * Relative to Environment.getDataDirectory(); File collapses the doubled slashes into single
	 * separators.
	 */
	private final String currentDBPath="//data//com.jaltetec.ru//databases//mydb";
	MyAdapter adapter;
	Uri uri;
	File backupDB;
	File mRestoreDB;
	Resources res;
	/**
	 * Set from exportCSV.createFile(); null selects dialog 15, and otherwise the path goes to
	 * dialog 14.
	 */
	public String exportPath="";
	private DB db;
	
	String tempDir="tempMoney";
	
	private static final int FILE_SELECT_CODE = 0; 
	private static final int FILE_SAVE_CODE = 1;
	private static final int EXPORT_SAVE_CODE = 2;
	
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes share copies left from an earlier visit before anything new is written.
		deleteTemp();
		// This connection is closed before a share or a restore, and nothing in this class reopens
		// it.
		db = new DB(this);
        db.open();
		setContentView(R.layout.rezerv);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        res=getResources();
        ActionBar ab = getSupportActionBar();
		ab.setTitle(res.getString(R.string.pref_rezerv));
		ab.setDisplayHomeAsUpEnabled(true);	
		ab.setHomeButtonEnabled(true);
		
		adapter=new MyAdapter(this);
		ListView lv=(ListView) findViewById(R.id.listRezerv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
			
				Log.d("rezerv_click", "pos="+id);
				// getItemId returns the position, so the id is the row index 0 to 2.
				switch((int)id){
				case 0:
					if (MainAct.pro.ismRezerv()) showFileChooser(0);
					else startActivityForResult(new Intent(rezerv.this,premium.class), 22);
					break;
				case 1:
					// Sharing a backup does not depend on any pro flag.
					showFileChooser(1);
					break;
				case 2:
					if (MainAct.pro.ismExport()) {
						exportCSV ex = new exportCSV(rezerv.this);
    					exportPath=ex.createFile();							
	    				if (exportPath!=null) openDialog(14);
	    				else openDialog(15);    	    	
                    } else startActivityForResult(new Intent(rezerv.this,premium.class), 22);
					
					break;
				}
												
			}
		});
}
    
    /**
     * Runs only from someEventRemove(10), after the check dialog. It copies mRestoreDB over mydb
     * and shows 11 on success or 16 on any exception, including when mRestoreDB is null.
     */
    private void restoreBD(){
    	Boolean correct=false;
    	// The file is replaced only with this screen's own connection closed.
    	db.close();
		try {
		    File dataDir = Environment.getDataDirectory();
		    vLog("");
		    File currentDB = new File(dataDir, "//data//com.jaltetec.ru//databases//mydb");
		      try (FileChannel src = new FileInputStream(mRestoreDB).getChannel();
		           FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
		      // Copies src.size() bytes starting at offset 0; try-with-resources closes both
		      // channels even when the copy throws.
		      dst.transferFrom(src, 0, src.size());
		      }
		      vLog("");
		      correct=true;
		  } catch (Exception e) {vLog(e.toString()+"");}
		  if (correct){
			  openDialog(11);
		  } else openDialog(16);
    }
  
    /**
     * Dialog 10 offers the restore for a valid file; dialog 9 reports an invalid one.
     */
    private void checkBD(File file){
		if (!checkDB2(file)){
			openDialog(9);  
		}
		else openDialog(10);  
    }
    
    /**
     * Returns true only if the file opens read-write and its user_version is above 0. A file that
     * is not a database, or a missing one, throws and returns false; an empty database with
     * version 0 also returns false.
     */
    private static boolean checkDB2(File dbName) {
        SQLiteDatabase checkDB = null;
        Boolean correct=false;

        try {
        	// The two flags are separate bits, so adding them works the same as OR.
        	checkDB = SQLiteDatabase.openDatabase(dbName.getPath(), null, SQLiteDatabase.OPEN_READWRITE+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        	
               correct=checkDB.getVersion()>0;
        } catch (SQLiteException e) {
        	Log.w("asd",e.getMessage());
        }catch (Exception e) {
        }
        finally {
			if (checkDB != null) {
				checkDB.close();
			}

		}                
        return (checkDB == null||!correct) ? false : true;
    }
    
    /**
     * Sets uri only when mydb exists and the copy finishes; otherwise uri keeps its previous
     * value, which is why the caller clears it first. A failed write check is only logged.
     */
    private void saveTemp(int key){
    	try {
    	    File sd = Environment.getExternalStorageDirectory();
    	    File dataDir = Environment.getDataDirectory();
    	    if (!sd.canWrite()) {
    	    	vLog("no write");
    	    }
    	    File tempFolder = new File(sd, tempDir);
    	    if (!tempFolder.exists()) tempFolder.mkdirs();
    	    String currentDBPath = "//data//com.jaltetec.ru//databases//mydb";
    	    Calendar c=Calendar.getInstance();
    	    SimpleDateFormat dateFormat=new SimpleDateFormat("yyy-MM-dd",Locale.getDefault());
    	    // The file name holds the full year, month and day, so a second share on the same day
    	    // overwrites the earlier copy.
    	    String backupDBPath =tempDir+"//backup"+dateFormat.format(c.getTime())+".db";
    	    File currentDB = new File(dataDir, currentDBPath);    	    
    	    File backupDB = new File(sd, backupDBPath);
    	    vLog(currentDBPath+","+backupDBPath+","+currentDB.canRead());    	    
    	    if (currentDB.exists()) {
    	      try (FileChannel src = new FileInputStream(currentDB).getChannel();
    	           FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
    	      dst.transferFrom(src, 0, src.size());
    	      }
    	      uri = Uri.fromFile(backupDB);
    	    }
    	  } catch (Exception e) {vLog(e.toString()+".......");e.printStackTrace();}
    }

    /**
     * Deletes the whole tempMoney folder through a separate rm -r process; the process is not
     * waited on, and a failure to start it is ignored.
     */
    protected void deleteTemp() {
    	 String sd=Environment.getExternalStorageDirectory()+"/"+tempDir;
    	 File file = new File(sd);
    	 if (file.exists()){
    	   Log.e("asd", "delete222");
    	   String deleteCmd = "rm -r " +sd;
    	   Runtime runtime = Runtime.getRuntime(); 
    	   try {
    	    runtime.exec(deleteCmd);
    	   } catch (IOException e) { }
    	 }
    	}

    @Override
    protected void onDestroy() {
    super.onDestroy();
    }
    
    
    /**
     * Type 0 picks a file to restore, type 1 shares a dated copy, and type 2 shares the database
     * file itself through a file Uri.
     */
    private void showFileChooser(int type) {
    	    switch(type){
    	    case 0:
    	    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
        	    intent.setType("application/octet-stream");
        	    startActivityForResult(intent, FILE_SELECT_CODE);
        	    break;
    	    case 1:
    	    	db.close();
    	    	Intent shareIntent = new Intent();
    		    shareIntent.setAction(Intent.ACTION_SEND);
    		    // Cleared so that a failed saveTemp can be detected through a null uri.
    		    uri = null;
    		    saveTemp(0);
    		    if (uri == null) {
    		    	openDialog(16);
    		    	break;
    		    }
    		    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    		    shareIntent.setType("application/octet-stream");
    		    startActivityForResult(Intent.createChooser(shareIntent, res.getString(R.string.pref_select_app)), FILE_SAVE_CODE);
    	    	break;
    	    case 2:
    	    	db.close();
    	    	Intent shareIntent2 = new Intent();
    	    	shareIntent2.setAction(Intent.ACTION_SEND);
    	    	File dataDir = Environment.getDataDirectory();
    	    	File currentDB = new File(dataDir,currentDBPath);    		  
    	    	uri = Uri.fromFile(currentDB);
    	    	shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);
        		shareIntent2.setType("application/octet-stream");
        		startActivityForResult(Intent.createChooser(shareIntent2, res.getString(R.string.pref_select_app)), FILE_SAVE_CODE);
    	    }
    	}
    
    protected void vLog(String s){
    	Log.i("asd_rezerv", s);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case FILE_SELECT_CODE:
            if (resultCode == RESULT_OK) {
                // The picked content is copied in 1 KB chunks into mydbtemp. Copy errors are only
                // printed, and the check still runs on whatever was written, so a partial file
                // fails checkDB2.
                uri = data.getData();                
                Log.d("Asd", "File Uri: " + uri.toString());
                File dataDir = Environment.getDataDirectory();
                File currentDB = new File(dataDir, "//data//com.jaltetec.ru//databases//mydbtemp");
                try{
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(currentDB);
                
                //transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                }
                in.close();
                out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e("asd", ""+currentDB.getPath());
                // Remembered so restoreBD copies this file if the user confirms.
                mRestoreDB=currentDB;
                checkBD(currentDB);
            }
            break;
        case FILE_SAVE_CODE:
        	if (resultCode == RESULT_OK) {
        		openDialog(12);
        	}
        	break;
        case EXPORT_SAVE_CODE:
        	if (resultCode == RESULT_OK) {
        		openDialog(12);
        	}
        	break;
        case 22:
         	// The list is redrawn after the premium screen returns, whatever the result, so the
         	// hint rows match the pro flags again.
         	adapter.notifyDataSetChanged();
        }
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {    
    	if (item.getItemId() == android.R.id.home) {
    		finish();
    	}
           
    return super.onOptionsItemSelected(item);
     }
	
	/**
	 * Shows three fixed rows. text2 is always hidden on row 1, and on rows 0 and 2 it is hidden
	 * only when the matching pro flag is on. A new view is inflated on every call.
	 */
	class MyAdapter extends BaseAdapter{
		Context ctx;
		LayoutInflater inf;
		View itemView;
		String[] txt;
		
		public MyAdapter(Context ctx) {
			this.ctx=ctx;
			txt=new String[3];
			txt[0]=res.getString(R.string.pref_rezerv_in_summary);
			txt[1]=res.getString(R.string.pref_rezerv_out_summary);
			txt[2]=res.getString(R.string.pref_rezerv_exportCSV);
			inf=(LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			itemView=inf.inflate(R.layout.rezerv_list, null);
			((TextView)itemView.findViewById(R.id.text1)).setText(txt[position]);
			if (position==1) itemView.findViewById(R.id.text2).setVisibility(View.GONE);
			else if ((position==0&&MainAct.pro.ismRezerv())||
					(position==2&&MainAct.pro.ismExport())) itemView.findViewById(R.id.text2).setVisibility(View.GONE);
			else itemView.findViewById(R.id.text2).setVisibility(View.VISIBLE);
			return itemView;
		}
		
	}
	
	/**
	 * Adds a dialogs fragment tagged "dlgVal" with "who" set to key; only key 14 also gets the
	 * export path.
	 */
	private void openDialog(int key){
		DialogFragment dlg2 = new dialogs();
		Bundle args=new Bundle();
		args.putInt("who", key); 
    	if (key==14) args.putString("path", exportPath);
    	dlg2.setArguments(args);
    	FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
    	fr.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
    	fr.add(dlg2, "dlgVal");
    	fr.commit(); 
	}

	@Override
	public void someEventRemove(int key_who) {
		if (key_who==10) restoreBD();
		Log.e("asd", "who="+key_who);		
	}
	

}
