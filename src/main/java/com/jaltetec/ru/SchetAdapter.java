/*
 * Adapter that turns a cursor of rows with _id, name and color columns into spinner views. Each
 * row gets a freshly inflated view with the name and a DrawCircle holding the first letter and a
 * color. It also gets one line for each row of the cursor that dba.getForSpinSchetObmenBalans
 * returns for that _id and checkNull, showing summa formatted by mMy.formatSumma and valName.
 * getView and getDropDownView do the same work with different layouts. The view fields are
 * overwritten on every call and hold only the last row built.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SchetAdapter  extends BaseAdapter {
	
	private Cursor cursor;
	private Context context;
	private LayoutInflater mInflater;
	private DB dba;
	private String tek;
	
	private MY mMy = new MY();
	
	private boolean checkNull;
	private Cursor c;
	private View mView, mVB;
	private String[] mColors;
	private int color;
	private DrawCircle img;
	private LinearLayout linBal;
	private TextView tv;
	private Resources res;
	
	/**
	 * The color names and the inflater are fetched once here and reused for every row.
	 */
	public SchetAdapter(Context ctx, Cursor cur, DB dba2, boolean checkNull2) {
		cursor = cur;
		context = ctx;
		dba = dba2;
		checkNull=checkNull2;
		
		res = context.getResources();
		mColors = res.getStringArray(R.array.colors_array);
		
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
			mMy.initInt(context);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return cursor.moveToPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// With no accounts the spinner still asks for row 0, which does not exist.
		if (!cursor.moveToPosition(position)) return AdapterView.INVALID_ROW_ID;
		return cursor.getLong(cursor.getColumnIndex("_id"));
	}

	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		
		// convertView is not reused. Each call inflates a new row, runs one extra query for its
		// lines and closes that cursor before reading the row's name.
		mView = mInflater.inflate(R.layout.spin_item_obmen_schet_drop, null, false);
		tv = (TextView) mView.findViewById(R.id.tvNameSchet);

    	
		linBal = (LinearLayout) mView.findViewById(R.id.linBal);
    	
    	linBal.removeAllViews();
    	
		cursor.moveToPosition(position);

    	c = dba.getForSpinSchetObmenBalans(cursor.getInt(cursor.getColumnIndex("_id")), checkNull);
		if (c.moveToFirst()) {
		  do {
			  mVB = mInflater.inflate(R.layout.list_item_balans_change, null, false);
			  ((TextView) mVB.findViewById(R.id.tvSumma)).setText(""+mMy.formatSumma(c.getFloat(c.getColumnIndex("summa"))));
			  ((TextView) mVB.findViewById(R.id.tvVal)).setText(""+c.getString(c.getColumnIndex("valName")));
			  linBal.addView(mVB);
		  } while (c.moveToNext());
		}
		c.close();

		

		// The color column is an index into colors_array, whose entry is a color resource name
		// resolved at run time. For example, color 2 takes the third name and looks it up as a
		// color resource in this package.
		color = context.getResources().getColor(
				context.getResources().getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("color"))], "color", context.getPackageName())
				);

		tek=cursor.getString(cursor.getColumnIndex("name"));
		
		
		
		// An empty name shows "?" both as the label and in the circle, since substring(0, 1) needs
		// at least one character.
		if(tek.length()>0) {
			tv.setText(tek);
		} else {
			tv.setText("?");
		}

		img = (DrawCircle) mView.findViewById(R.id.img);
		
		
		if(tek.length()>0) {
			img.text = tek.substring(0, 1);
		} else {
			img.text = "?";
		}

		img.color = color;
		
		return mView;
		
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Repeats getDropDownView step for step, using the layout for the selected item instead.
		mView = mInflater.inflate(R.layout.spin_item_obmen_schet, null, false);
			
		tv = (TextView) mView.findViewById(R.id.tvNameSchet);

    	
		linBal = (LinearLayout) mView.findViewById(R.id.linBal);
    	
    	linBal.removeAllViews();
    	
		cursor.moveToPosition(position);

    	c = dba.getForSpinSchetObmenBalans(cursor.getInt(cursor.getColumnIndex("_id")), checkNull);
		if (c.moveToFirst()) {
		  do {
			  mVB = mInflater.inflate(R.layout.list_item_balans_change, null, false);
			  ((TextView) mVB.findViewById(R.id.tvSumma)).setText(""+mMy.formatSumma(c.getFloat(c.getColumnIndex("summa"))));
			  ((TextView) mVB.findViewById(R.id.tvVal)).setText(""+c.getString(c.getColumnIndex("valName")));
			  linBal.addView(mVB);
		  } while (c.moveToNext());
		}
		c.close();

		

		color = context.getResources().getColor(
				context.getResources().getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("color"))], "color", context.getPackageName())
				);

		tek=cursor.getString(cursor.getColumnIndex("name"));
		
		
		
		if(tek.length()>0) {
			tv.setText(tek);
		} else {
			tv.setText("?");
		}

		img = (DrawCircle) mView.findViewById(R.id.img);
		
		
		if(tek.length()>0) {
			img.text = tek.substring(0, 1);
		} else {
			img.text = "?";
		}

		img.color = color;
		
		return mView;
	}


}
