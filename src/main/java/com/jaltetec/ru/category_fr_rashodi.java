/*
 * Shows the category groups for one page (the "page" argument) in a drag-sortable list, and
 * switches that same list between group mode and child mode. Tapping a group lifts its row into
 * the surrounding layout, animates it to the top and swaps in a cursor of that group with its
 * children. Tapping row 0 in child mode reverses the animation and reloads the groups. Dragging in
 * group mode writes the new order to the database. main() rebuilds everything, and
 * onActivityResult calls it again after a successful edit or new record.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.melnykov.fab.FloatingActionButton;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class category_fr_rashodi extends Fragment {
	View mViewDrag,mView;
	private RelativeLayout relLay;
	/**
	 * Binds the "name" column to tvSumma; both adapters also set their text views by hand in
	 * getView.
	 */
	String[]cols={"name"};
	int[]ids={R.id.tvSumma};
	private SimpleDragSortCursorAdapter sctAdapter,sctAdapterChild;
	private DragSortListView elvMain;
	private DB db;
	private int key_rashodi=0;
	private String[] colors;
	/**
	 * True while the list shows groups; set false on expand and true again on collapse.
	 */
	private boolean main=true;
	/**
	 * Expand animation length, kept so the collapse replays it with the same value (0 when the
	 * first row was tapped).
	 */
	private int duration;
	/**
	 * Screen y of the expanded row, saved so the collapse can animate it back to where it came
	 * from.
	 */
	private float coord_y;
	Handler h;
	ActionBar bar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    setHasOptionsMenu(true);
	    super.onCreate(savedInstanceState);
	}
	
	
	
	/**
	 * The page number travels in the arguments Bundle; onCreateView reads it back and keeps 0 when
	 * there are no arguments.
	 */
	static Fragment newInstance(int page) {
	    Fragment pageFragment = new category_fr_rashodi();
	    Bundle arguments = new Bundle();
	    arguments.putInt("page", page);
	    pageFragment.setArguments(arguments);
	    return pageFragment;
	  }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
		    Bundle bun = getArguments();
		    if (bun != null)
		    	key_rashodi = bun.getInt("page");
		    mView = inflater.inflate(R.layout.category, null);
		    main();
		    return mView;
		  }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("asd","result in car_fr_ras");
		switch (requestCode) {
		// Request codes 1, 2 (a new record, which may have added a category) and 991 (an edit or
		// delete started by a long click) rebuild the list.
		case 1:
		case 2:
		case 991:
			if (resultCode==Activity.RESULT_OK)
				main();
			break;

		
		}
	}
	/**
	 * The new-record screen opens only when db.checkSchet() returns true; request code 2 brings a
	 * successful result back to main().
	 */
	public void openNewZapis(){
		db.open();
		if (db.checkSchet()){
			Intent intent = new Intent(getActivity(), zapis_new_main.class);
			startActivityForResult(intent,2);
		}
		
	}
	/**
	 * Re-entrant: each call opens a new DB, resets to group mode, reloads colors and the group
	 * cursor, and rewires the FAB and both listeners.
	 */
	private void main(){
		db = new DB(getActivity());
        db.open();
        main=true;
        colors = getResources().getStringArray(R.array.colors_array);
        Cursor cursor=db.getCategoryGroup(key_rashodi);
        db.logCursor(cursor);
        sctAdapter = new MaAdapter(getActivity(), R.layout.list_item_cat_group, cursor, cols, ids, 0);
		elvMain = (DragSortListView) mView.findViewById(R.id.listCat);
		final FloatingActionButton fab = (FloatingActionButton) mView.findViewById(R.id.fab);
		// Ties the floating button to this list's scrolling.
		fab.attachToListView(elvMain);
		fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openNewZapis();
            }
        });
        elvMain.setDragEnabled(main);
        elvMain.setAdapter(sctAdapter);
        elvMain.setDragEnabled(true);
        relLay=(RelativeLayout) mView.findViewById(R.id.relLay);
        
        
        elvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adap, View v, final int pos,
					final long id) {
				if (main){
					// expand the clicked group: lift its row out of the list and show its children
					main=false;
					Log.d("asd","sctAdapterGroup");
				
				// location is the list's top on screen and location2 the tapped row's top, for
				// example 200 and 500.
				int[] location = new int[2];
				elvMain.getLocationOnScreen(location);
				int[] location2 = new int[2];
				v.getLocationOnScreen(location2);
				
				// The row's screen y is kept for the collapse; in the example it is 500.
				coord_y=location2[1];
				elvMain.setAdapter(null);
				duration=300;
				if (pos==0) duration=0;
				mViewDrag=v;
				Log.e("asd","null=?"+(mViewDrag==null?"null":"not null"));
				// The tapped row view goes into relLay so it stays visible while the list is
				// hidden and cleared.
				relLay.addView(mViewDrag);
				elvMain.setVisibility(View.GONE);
				ViewHelper.setPivotY(mViewDrag, 0);
				
				// Animates from the row's offset inside the list to 0, so in the example it slides
				// from 300 to the top.
				ObjectAnimator.ofFloat(mViewDrag, "translationY", location2[1]-location[1], 0).setDuration(duration).start();
				
				Handler handler = new Handler();
				// Runs after the animation ends. It installs the child cursor for the tapped group
				// id, then closes the old group cursor and hides the lifted row.
				handler.postDelayed(new Runnable(){
					public void run() {
						
						sctAdapterChild = new MaAdapterChild(getActivity(), R.layout.list_item_cat_group, 
								db.getCategoryGroupWithChild(key_rashodi,(int)id), cols, ids, 0);
						elvMain.setAdapter(sctAdapterChild);
						sctAdapter.getCursor().close();
						mViewDrag.setVisibility(View.GONE);
						elvMain.setVisibility(View.VISIBLE);
					}}, duration);
				} else {
					// In child mode only row 0 reacts; taps on other rows do nothing.
					if (pos==0){
						// collapse back to the group list
						main=true;
						int[] location = new int[2];
						elvMain.getLocationOnScreen(location);
						elvMain.setAdapter(null);
						mViewDrag.setVisibility(View.VISIBLE);
						ViewHelper.setPivotY(mViewDrag, 0);
						// Runs the expand in reverse, from 0 back to the saved offset (500 - 200 =
						// 300 in the example).
						ObjectAnimator.ofFloat(mViewDrag, "translationY", 0, coord_y - location[1]).setDuration(duration).start();
						elvMain.setVisibility(View.GONE);
						Handler handler2 = new Handler();
						handler2.postDelayed(new Runnable(){
							public void run() {
								// A fresh group cursor is queried, so any change made while
								// expanded shows up. Then the child cursor is closed and the
								// lifted row is removed from relLay.
								sctAdapter = new MaAdapter(getActivity(), R.layout.list_item_cat_group, 
										db.getCategoryGroup(key_rashodi), cols, ids, 0);
								
								elvMain.setAdapter(sctAdapter);
								sctAdapterChild.getCursor().close();
								relLay.removeView(mViewDrag);
								elvMain.setVisibility(View.VISIBLE);
							}}, duration);
					}
				}
				// Dragging is allowed only in group mode.
				elvMain.setDragEnabled(main);
			}});
		
		elvMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adap, View view,
					int pos, long id) {
				
				int id_db;
				Log.d("asd","pos="+pos+",id="+id+",...="+ adap.getItemAtPosition(pos).toString());
				// For a cursor adapter the item is the shared Cursor, already moved to the pressed
				// row.
				Cursor c2=(Cursor)adap.getItemAtPosition(pos);
				Log.d("asd","_id="+c2.getInt(c2.getColumnIndex("_id")) +",name="+c2.getString(c2.getColumnIndex("name")));
				id_db=c2.getInt(c2.getColumnIndex("_id"));
				// The category whose _id equals key_rashodi + 1 cannot be edited; pressing it
				// shows the cat_error snackbar. Any other category opens category_new in edit mode
				// with request code 991.
				if (id_db!=key_rashodi+1){
					Intent i1 = new Intent(getActivity(), category_new.class);
					i1.putExtra("key_edit", 1);
					i1.putExtra("id_db", id_db);
					i1.putExtra("key_rashodi", key_rashodi);
					
					startActivityForResult(i1, 991);
				} else {
					new SnackBar.Builder(getActivity())
					.withMessageId(R.string.cat_error).withDuration((short) 2500).show();
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}});
	}
	@Override
	public void onDestroy() {
		Log.d("asd_fr_cat","onDestroy");
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		Log.d("asd_fr_cat","onDestroyView");
		super.onDestroyView();
	}



	@Override
	public void onPause() {
		Log.d("asd_fr_cat","onPause");
		super.onPause();
	}
	
	/**
	 * Adapter for child mode. Rows with id_roditel 0 get a colored letter badge, and the other
	 * rows are indented with " - ".
	 */
	class MaAdapterChild extends SimpleDragSortCursorAdapter {
	    
		private Cursor cursor;
	    private Context mCtx;
	    private Resources res;
	    private DrawCircle mDS;
	    
	    

	    public MaAdapterChild(Context ctx, int layout, Cursor c, String[] from, int[] to, int flags) {
	    	super(ctx, layout, c, from, to, flags);
	      mCtx = ctx;
	      cursor=c;
	      res = getResources();
	    }
	    
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	       
	      // super.getView moves the shared cursor to position, so the reads below see this row.
	      View mV = super.getView(position, convertView, parent);
	      Log.e("asd","pos="+position);
	      TextView tv=(TextView) mV.findViewById(R.id.tvName);
	      String mName=cursor.getString(cursor.getColumnIndex("name"));
	      
	      // The row's "color" value indexes colors_array, and that string names a color resource
	      // in this package.
	      int color = res.getColor(res.getIdentifier(colors[cursor.getInt(cursor.getColumnIndex("color"))], "color", mCtx.getPackageName()));
	      mDS=(DrawCircle) mV.findViewById(R.id.drag_handle);
	      if (cursor.getInt(cursor.getColumnIndex("id_roditel"))==0){
	    	  mDS.setVisibility(View.VISIBLE);
	    	  if (mName.length()>0){
	    	  
	    		  // The badge shows the first character of the name, or "?" when the name is
	    		  // empty.
	    		  mDS.text=mName.substring(0, 1);
	    	  } else  mDS.text="?";
	    	  tv.setText(mName);
	    	  mDS.color=color;
	      } else {
	    	  
	    	  tv.setText(" - "+mName);
	    	  // INVISIBLE rather than GONE, so child text keeps the same indent as the group rows.
	    	  mDS.setVisibility(View.INVISIBLE);
	    	  
	      }

	      return mV;
	    }
	    }
	
	
	class MaAdapter extends SimpleDragSortCursorAdapter {
	    
		private Cursor cursor;
	    private Context mCtx;
	    private Resources res;
	    private DrawCircle mDS;
	    
	    

	    public MaAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to, int flags) {
	    	super(ctx, layout, c, from, to, flags);
	      mCtx = ctx;
	      cursor=c;
	      res = getResources();
	    }
	    
	    @Override
        public void drop(int from, int to) {
            super.drop(from, to);
            int cat_id=0;
            if(from != to) {
            	// store the new order of every category
            	db.open();
            	int i=0;
            	for (i = 0; i < cursor.getCount(); i++) {
            		cursor.moveToPosition(i);
            		cat_id=cursor.getInt(cursor.getColumnIndex("_id"));
            		db.updSortCat(cat_id, getListPosition(i));
            		Log.e("cursor_sort","pos="+getListPosition(i)+", name="+cursor.getString(cursor.getColumnIndex("name")));
            	}
            	
                
            }
        }
	  
	    /**
	     * Group row: shows the name, the "kolvo" count in parentheses and a badge with the color
	     * and first letter ("?" for an empty name).
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	       
	      View mV = super.getView(position, convertView, parent);
	      Log.e("asd","pos="+position);
	      int color = res.getColor(res.getIdentifier(colors[cursor.getInt(cursor.getColumnIndex("color"))], "color", mCtx.getPackageName()));
	      TextView tv=(TextView) mV.findViewById(R.id.tvName);
	      String mName=cursor.getString(cursor.getColumnIndex("name"));
	      tv.setText(mName);
	      TextView tv1=(TextView) mV.findViewById(R.id.tvKolvo);
	      tv1.setText("(  "+cursor.getInt(cursor.getColumnIndex("kolvo")) +"  )");
	      mDS=(DrawCircle) mV.findViewById(R.id.drag_handle);
	      
	      mDS.setVisibility(View.VISIBLE);
	      if (mName.length()>0){
	    	  mDS.setColorAndText(color,mName.substring(0, 1));
	      } else  mDS.setColorAndText(color,"?");
	      
	      

	      return mV;
	    }
	    }
}
