/*
 * Writes the app's money records to a CSV file on external storage and returns its path relative
 * to that storage root, or null if writing fails. createFile opens the database and writes up to
 * three sections in order, each from its own cursor: the expense-and-income records, then the
 * change history, then the moving history. Each section has a dashed title row, a localized header
 * row and one row per record. Amounts are printed with three decimals, and each record's date
 * column is split into a date field and a time field.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class exportCSV {
	
	final String LOG_TAG = "export CSV";
	Context ctx;
	Resources res;
	
	public exportCSV(){
	}
	/**
	 * createFile reads ctx for resources and for the DB, so an instance used for export needs this
	 * constructor; the no-argument one leaves ctx unset.
	 */
	public exportCSV(Context cnt){
		ctx = cnt;
	}
	/**
	 * The returned name is relative to the external storage root: MyMoney//export, then today's
	 * date as yyyy-MM-dd, then .csv. A second export on the same day targets the same file, and
	 * FileWriter truncates it.
	 */
	public String createFile(){
		File storageDir = Environment.getExternalStorageDirectory(); 
		String folder="MyMoney"; 
		File dir = new File(storageDir, folder); 
		// mkdirs creates MyMoney and any missing parents. Its result is not checked, so a failure
		// only appears as an IOException when the FileWriter opens.
		if(dir.exists()==false) { 
			dir.mkdirs();
			}
		res = ctx.getResources();	
		Calendar cal=Calendar.getInstance();
		// sd names the file; sd1 and st format each record's stored millisecond timestamp as its
		// date and its HH:mm time.
		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		SimpleDateFormat sd1=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		SimpleDateFormat st=new SimpleDateFormat("HH:mm",Locale.getDefault());
		String fileName=folder + "//export"+sd.format(cal.getTime())+".csv";
		File file = new File(storageDir,fileName);
		DB db =new DB(ctx);
		db.open();
		try {
						
			Cursor c;
			String [] mas;
		    CSVWriter csvWrite= new CSVWriter(new FileWriter(file),',');
		    // This title is written even when the cursor has no rows; the other two sections write
		    // their title only when they have rows.
		    csvWrite.writeNext(new String[]{new StringBuilder().append("-------------------------- ").append(res.getString(R.string.expense_and_income)).append(" ---------------------------------").toString()});
	        c=db.getRashodiForExportCSV();
		    // The header and row writes below use indices 0 to 8, so this cursor must return at
		    // least nine columns.
		    mas=new String[c.getColumnCount()];
		  
		    if (c.moveToFirst()==true) {
		      int j =0;
		      // The raw column names are copied first and the first nine are then replaced by
		      // localized labels, so any column past the ninth keeps its raw name in the header.
		      for (String str : c.getColumnNames()) { 
		    	  mas[j]=str; 
		    	  j++;
		      }
		     
		      mas[0] = res.getString(R.string.transaction);
		      mas[1] = res.getString(R.string.rashodi_schet);
		      mas[2] = res.getString(R.string.amount);
		      mas[3] = res.getString(R.string.valuta);
		      mas[4] = res.getString(R.string.category_category);
		      mas[5] = res.getString(R.string.subcategory);
		      mas[6] = res.getString(R.string.rashodi_date);
		      mas[7] = res.getString(R.string.time);
		      mas[8] = res.getString(R.string.rashodi_prim);
		      csvWrite.writeNext(mas);
		      
		      do{ 
			      int i = 0;
				  // transaction 0 is an expense, anything else is income
				  if (c.getInt(c.getColumnIndex("transaction")) == 0) {
					  mas[i] = res.getString(R.string.vvod_name_button_rashod);
		    	  }else{
		    		  mas[i] = res.getString(R.string.vvod_name_button_dohod);
		    	  }
				  i++;		      
				  mas[i] = c.getString(c.getColumnIndex("account"));
				  i++;
				  // %.3f uses the default locale, so 12.5 becomes 12.500, or 12,500 where the
				  // comma is the decimal separator.
				  mas[i]= String.format("%.3f", c.getFloat(c.getColumnIndex("summa")));
				  i++;
				  mas[i] = c.getString(c.getColumnIndex("currency"));
				  i++;
				  mas[i] = c.getString(c.getColumnIndex("category"));
				  i++;
				  mas[i] = c.getString(c.getColumnIndex("subcategory"));
				  i++;
		          // SimpleDateFormat accepts a Long as epoch milliseconds. The same date value
		          // feeds this date field and the HH:mm field next, so a record stamped at 14:05
		          // gives its day plus 14:05.
		          mas[i] = sd1.format(c.getLong(c.getColumnIndex("date")));
			  	  i++;
				  mas[i] = st.format(c.getLong(c.getColumnIndex("date")));
				  i++;
				  mas[i] = c.getString(c.getColumnIndex("note"));
				  csvWrite.writeNext(mas);
			    
			   } while(c.moveToNext());
			 }			   
			   
		    c.close();
		    c=db.getObmenForExportCSV();
		    // mas is resized for this cursor, but only indices 0 to 7 are filled for its header
		    // and rows.
		    mas=new String[c.getColumnCount()];
		    if (c.moveToFirst()){
		    	csvWrite.writeNext(new String[]{new StringBuilder().append("------------------------------- ").append(res.getString(R.string.history_change)).append(" ----------------------------").toString()});
		    
		    	int i = 0;
		    	mas[0] = res.getString(R.string.rashodi_schet);
		    	mas[1] = res.getString(R.string.amount_from);
		    	mas[2] = res.getString(R.string.valuta_from);
		    	mas[3] = res.getString(R.string.amount_to);
		    	mas[4] = res.getString(R.string.valuta_to);
		    	mas[5] = res.getString(R.string.rashodi_date);
		    	mas[6] = res.getString(R.string.time);
		    	mas[7] = res.getString(R.string.rashodi_prim);
		    	csvWrite.writeNext(mas);
		    		
		    	do{
		    		i = 0;    
		    		mas[i] = c.getString(c.getColumnIndex("account"));
		    		i++;
		    		mas[i]= String.format("%.3f",  c.getFloat(c.getColumnIndex("summaFrom")));
		    	    i++;
		    		mas[i]= c.getString(c.getColumnIndex("currencyFrom"));
		    		i++;
		    		mas[i]= String.format("%.3f", c.getFloat(c.getColumnIndex("summaTo")));
		    	    i++;
		    		mas[i]= c.getString(c.getColumnIndex("currencyTo"));
		    		i++;
		    		mas[i] = sd1.format(c.getLong(c.getColumnIndex("date")));
		    		i++;
		    	    mas[i] = st.format(c.getLong(c.getColumnIndex("date")));
		    		i++;
		    	    mas[i] = c.getString(c.getColumnIndex("note"));
		    		csvWrite.writeNext(mas);
		    	}while(c.moveToNext());
		    }
		    c.close();
		    c=db.getMovingForExportCSV();
		    mas=new String[c.getColumnCount()];
		    if (c.moveToFirst()){
		    	csvWrite.writeNext(new String[]{new StringBuilder().append("--------------------------------- ").append(res.getString(R.string.history_moving)).append(" -----------------------------------------").toString()});

		    	int i = 0;
		    	mas[0] = res.getString(R.string.schet_from);
		    	mas[1] = res.getString(R.string.schet_to);
		    	mas[2] = res.getString(R.string.amount);
		    	mas[3] = res.getString(R.string.valuta);
		    	mas[4] = res.getString(R.string.rashodi_date);
		    	mas[5] = res.getString(R.string.time);
		    	mas[6] = res.getString(R.string.rashodi_prim);
		    	csvWrite.writeNext(mas);
		    	do{
		    		i = 0;
		    		mas[i] = c.getString(c.getColumnIndex("accountFrom"));
		    		i++;
		    		mas[i] = c.getString(c.getColumnIndex("accountTo"));
		    		i++;
		    		mas[i]= String.format("%.3f", c.getFloat(c.getColumnIndex("summa")));
		    	    i++;
		    	    mas[i] = c.getString(c.getColumnIndex("currency"));
		    		i++;
		    		mas[i] = sd1.format(c.getLong(c.getColumnIndex("date")));
		    		i++;
		    	    mas[i] = st.format(c.getLong(c.getColumnIndex("date")));
		    		i++;
		    	    mas[i] = c.getString(c.getColumnIndex("note"));
		    		csvWrite.writeNext(mas);
		    	}while(c.moveToNext());
		    }
			
		    // The cursor, database and writer are closed only on this success path; closing the
		    // writer flushes the rows to the file.
		    c.close();
		    db.close();
		    csvWrite.close();
		    return fileName;

		} catch(IOException e) {
			e.printStackTrace();
			return  null;
		}

	}

}
