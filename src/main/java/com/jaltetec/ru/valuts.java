/*
 * Lists the currencies from DB in a drag-sortable list and writes the new sort positions after
 * each drag. A tap opens dialog_addVal for that entry, and the add button opens it with mId set to
 * 0. The dialog answers through someEventValuta: a name is saved with actionVal, while a null name
 * opens a confirmation dialog whose confirmation in someEventRemove deletes the entry held in mId.
 * formList rebuilds the adapter from a fresh cursor after each change and on every resume.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

public class valuts extends ActionBarActivity implements dialog_addVal.onValutaEventListener, 
		dialogs.onSomeEventListener{

	/**
	 * Binds the list rows and keeps the cursor it was built with, so it can read rows and write
	 * sort positions.
	 */
	class MaAdapter extends SimpleDragSortCursorAdapter{
		DrawSquare img;
		TextView   txtSumma, txtNow, txtName;
		String mName, mNow;
		float mSumma;
		private Cursor cursor;
		private Resources res;
		View itemView;
	
		public MaAdapter(Context ctx, int rmid, Cursor cursor, String[] cols, int[] ids, int flags){
	     super(ctx, rmid, cursor, cols, ids, flags);
	     this.cursor = cursor;
	     res = getResources();
		}
	
	
		/**
		 * After super.drop remaps the rows, each cursor row's new list position is written as its
		 * sort value. For example, dragging row A from 0 to 2 in A, B, C gives B, C, A, so A gets
		 * 2, B gets 0 and C gets 1. A drop onto the same place writes nothing.
		 */
		@Override
		public void drop(int from, int to) {
			super.drop(from, to);
			if(from != to){
				db.open();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				db.updSortVal(cursor.getInt(cursor.getColumnIndex("_id")), getListPosition(i));
				Log.e("cursor_sort","pos="+getListPosition(i)+", name="+cursor.getString(cursor.getColumnIndex("name")));
			}
			}
	    	notifyDataSetChanged();
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView moves the shared cursor to this row, which is why the reads below take
			// values straight from it.
			itemView = super.getView(position, convertView, parent);
			 txtNow = (TextView) itemView.findViewById(R.id.txtNow);
			 txtSumma = (TextView) itemView.findViewById(R.id.txtSumma);
			 txtName = (TextView) itemView.findViewById(R.id.txtVal);
			 img = (DrawSquare) itemView.findViewById(R.id.drag_handle);
			 img.color = res.getColor(R.color.GrayLight);
			 
			 mName = cursor.getString(cursor.getColumnIndex("name"));
			 mSumma = cursor.getFloat(cursor.getColumnIndex("summa"));
			 
			 
			 // An amount of zero shows the "not used" label and hides the amount.
			 if(mSumma == 0){
				 mNow = res.getString(R.string.valuts_not_used);
				txtSumma.setVisibility(View.GONE);
			 } else {
				 mNow = res.getString(R.string.valuts_now);
				txtSumma.setVisibility(View.VISIBLE);
			 }
			 
			 txtNow.setText(mNow);
			 txtSumma.setText(String.format("%.2f",mSumma));
			 txtName.setText(mName);
			 // The drag handle shows the name's first character, or "?" for a null or empty name.
			 if(mName != null && mName.length()>0){
				 img.text = mName.substring(0, 1);
			 } else  img.text = "?";
			 return itemView; 
		}
	}

	SimpleDragSortCursorAdapter adapter;
	private DB db;
	/**
	 * Id of the currency being edited or deleted, 0 for a new one; the tap handler, the dialog
	 * callbacks and the add button share it.
	 */
	private int mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valuts);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
	        setSupportActionBar(toolbar);

	        android.support.v7.app.ActionBar ab = getSupportActionBar();
	        ab.setTitle(getResources().getString(R.string.valuta));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		db = new DB(this);
		db.open();
		formList();
	}




	@Override
	public void someEventRemove(int key_who) {
		
		// A null name asks actionVal to act on mId with no name, here following a confirmed
		// delete.
		db.actionVal(null, mId);
		formList();
	}




	@Override
	public void someEventValuta(String mName, int id) {
		// A null name from the dialog is a delete request, which first asks for confirmation with
		// key 2.
		if(mName != null){
			db.actionVal(mName, id);
			formList();
		} else {
			mId = id;
			openDialog(mName,2);
		}
	}

private void formList(){
	String[] cols = new String[] { "name" };
	int[] ids = new int[] { R.id.tvSumma };
	Cursor cursor = db.getValAllForValuts();
	// The old cursor is closed only after the list has the new adapter, so no visible row reads a
	// closed cursor.
	Cursor old = adapter == null ? null : adapter.getCursor();
	
	adapter = new MaAdapter(this, R.layout.list_item_valuta, cursor, cols, ids, 0);
	
		DragSortListView dslv = (DragSortListView)findViewById(android.R.id.list);
		dslv.setAdapter(adapter);
		if (old != null) old.close();
	

	
	dslv.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item here is the adapter's cursor placed on the tapped row.
			Cursor c2 = (Cursor) parent.getItemAtPosition(position);
			String mName = c2.getString(c2.getColumnIndex("name"));
			mId = c2.getInt(c2.getColumnIndex("_id"));
			openDialog(mName, 1);
		}
	});
	
}

/**
 * Key 1 opens the edit dialog with the name and mId; key 2 opens the confirmation with who=5; any
 * other key does nothing.
 */
private void openDialog(String mName, int key){
	Fragment dlg2;
	if(key == 1){
	 dlg2 = new dialog_addVal();
	Bundle args = new Bundle();
	args.putString("mName", mName);
	args.putInt("mId", mId);
	dlg2.setArguments(args);
	FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
			fr.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			fr.add(dlg2, "dlgVal");
			fr.commit();
	}
	if(key == 2){
		 dlg2 = new dialogs();
		Bundle args = new Bundle();
		args.putInt("who", 5);
		dlg2.setArguments(args);
		FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
				fr.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
				fr.add(dlg2, "dlgVal");
				fr.commit();
		}
}



@Override
public void onConfigurationChanged(Configuration newConfig) {
	Log.d("asd","config");
	super.onConfigurationChanged(newConfig);
}

@Override
protected void onPostResume() {
	Log.d("asd","postResumed");
	super.onPostResume();
}

@Override
public void onAttachFragment(Fragment fragment) {
	Log.d("asd","attachFragment");
	super.onAttachFragment(fragment);
}

@Override
protected void onResumeFragments() {
	Log.d("asd","resuneFragment");
	super.onResumeFragments();
}

@Override
protected void onStart() {
	Log.d("asd","onStart");
	super.onStart();
}



@Override
protected void onResume() {
	Log.d("asd","onResumed");
	// Rebuilds the list on each resume so changes made elsewhere show up.
	formList();
	super.onResume();
}



public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_valuts, menu);
	return super.onCreateOptionsMenu(menu);
}

public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == android.R.id.home) finish();
	if (item.getItemId() == R.id.ab_add) {
		// mId 0 with a null name opens the dialog for a new currency.
		mId = 0;
		openDialog(null, 1);
	}
	return super.onOptionsItemSelected(item);
}

@Override
protected void onDestroy() {
	db.close();
	super.onDestroy();
}




@Override
protected void onSaveInstanceState(Bundle outState) {
	
	super.onSaveInstanceState(outState);
}

}
