/*
 * Shows categories and subcategories from a cursor in a dialog and reports the tapped row to its
 * caller. The "fragment" argument picks the route: when true the adapter appends an add row and
 * the position goes to the target fragment through the host activity's intent; when false onAttach
 * requires the activity to implement onSomeCategoryListener, and the row's color, id and texts go
 * to it. initList opens the database and picks the cursor from the "catNew" argument;
 * onDestroyView closes that cursor and the database.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class dialog_cat_zapis extends DialogFragment {

	final String LOG_TAG = "asd_dialog";
	/**
	 * key and id_db are passed to the category queries in initList and newCursor.
	 */
	int key;
	/**
	 * Stays true when there are no arguments, so the add row and the target-fragment route are
	 * then used.
	 */
	boolean frag = true;
	int id_db;
	
	DB db;
	ListView lvMain;
	CategoryAdapter adapter;
	Resources res;
	
	private View mDV;
	
	//интерфейсы
	public interface onSomeCategoryListener{
		void someCategoryEvent(int color, int catId, String str, String subStr);
	}
	onSomeCategoryListener someEventListener;
        
    public dialog_cat_zapis(){ 	
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
    	res = getResources();
    	
    	if(getArguments()!=null){
    		key = getArguments().getInt("key");
    		frag = getArguments().getBoolean("fragment", true);
    		id_db = getArguments().getInt("id_db", 0);
    	}
    	
    	mDV = inflater.inflate(R.layout.dialog_list_cat_zapis, null);
    	
    	initList();   
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		((TextView) mDV.findViewById(R.id.dialogTitle)).setText(res.getString(R.string.zapis_select_cat));
    	return mDV;
    }
    
    /**
     * The listener is needed only when "fragment" is false; with no arguments or a true flag the
     * target fragment receives the result instead.
     */
    public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    if(getArguments()!=null){
	    	if(!getArguments().getBoolean("fragment", true))
		    	try{
		    		someEventListener = (onSomeCategoryListener)activity;
		    	}catch(ClassCastException e){
		    		throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
		    	}
	    }
	    
	}
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// The outer class can read the adapter's private cursor field because the adapter is an
    	// inner class.
    	adapter.cursor.close();
    	db.close();
    }
    
    public void initList(){
    	db = new DB(getActivity());
    	db.open();
    	
    	lvMain = (ListView) mDV.findViewById(R.id.lvMainFiltr);
		
    	Cursor c;
    	// "catNew" selects the subcategory query built from key and id_db; otherwise the query
    	// takes key alone.
    	if(getArguments()!=null && getArguments().getBoolean("catNew", false))
    		c = db.getForSpinPodCatRashodi(0, key, id_db);
    	else
    		c = db.getForSpinCatRashodiNEW(key);
    	
		// создаем адаптер
    	adapter = new CategoryAdapter(getActivity(), c);
		
		// устанавливаем адаптер
    	lvMain.setAdapter(adapter);
    	lvMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(frag){
					Intent i1 = getActivity().getIntent();
					
					i1.putExtra("pos", position);

					// The add row is last: with 5 category rows the count is 6, so position 5 sets
					// "newcat" to true.
					if(adapter.getCount() == position+1)
						i1.putExtra("newcat", true);
					else
					{
						Log.e("asd", "pos=" + position);
						i1.putExtra("newcat", false);
					}
					
					getTargetFragment().onActivityResult(getTargetRequestCode(),
							Activity.RESULT_OK, i1);
				}
				else
				{
					// Without the add row every position is a cursor row, so id is that row's _id
					// from getItemId.
					someEventListener.someCategoryEvent(adapter.getColorItem(position), (int)id, adapter.getCatTxtItem(position), adapter.getPodCatTxtItem(position));
				}
				dismiss();
			}
		});
    }
    
    /**
     * Reads rows straight from the cursor by position; rows with id_roditel 0 are top-level
     * categories, the others subcategories.
     */
    public class CategoryAdapter extends BaseAdapter {
	
		private String [] mColors;
	
		private Context context;
		private LayoutInflater mInflater;
		private Cursor cursor;
		private TextView tv;
		private TextView tv2;
		
		private View mView;
		private Resources res;
	
		public CategoryAdapter(Context ctx, Cursor cursor1) {
			cursor = cursor1;
			context = ctx;
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = getResources();
			mColors = res.getStringArray(R.array.colors_array);
		}
		
		/**
		 * The row's "color" value indexes colors_array, whose entry names a color resource that is
		 * then resolved; a position outside the cursor gives 0.
		 */
		int getColorItem(int position){			
			if(cursor.moveToPosition(position)){
				return res.getColor(
		    		res.getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("color"))],"color",context.getPackageName())
				);
			}
			return 0;
		}
		
		/**
		 * A top-level row gives its own name; a subcategory gives its nameGroup column, while
		 * getPodCatTxtItem supplies its own name.
		 */
		String getCatTxtItem(int position){			
			if(cursor.moveToPosition(position))
				return (cursor.getInt(cursor.getColumnIndex("id_roditel"))==0)?
						cursor.getString(cursor.getColumnIndex("name")):
						cursor.getString(cursor.getColumnIndex("nameGroup"));
			return "";
		}
		
		String getPodCatTxtItem(int position){			
			if(cursor.moveToPosition(position) && cursor.getInt(cursor.getColumnIndex("id_roditel"))!=0){
				return cursor.getString(cursor.getColumnIndex("name"));
			}
			return null;
		}
		
		// кол-во элементов
		@Override
		public int getCount() {
			// Adds one position for the add row when frag is true.
			return cursor.getCount()+(frag?1:0);
		}
	
		// элемент по позиции
		@Override
		public Object getItem(int position) {
			// Returns whether the cursor could move to the position, boxed, not the row's data.
			return cursor.moveToPosition(position);
		}
		
		/**
		 * Swaps in a fresh cursor from the plain query and redraws the list; the "catNew" query is
		 * not used here.
		 */
		public void newCursor()
	    {
	    	cursor = db.getForSpinCatRashodiNEW(key);
	    	this.notifyDataSetChanged();
	    }
		

		// id по позиции
		@Override
		public long getItemId(int position) {
			// The add row lies past the cursor's end, so it gets its position as id.
			return cursor.moveToPosition(position) 
					? cursor.getLong(cursor.getColumnIndex("_id")) : position;
		}
	
		// пункт списка
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int color = 0; String tek = "";
			
			// The position equal to the cursor's row count is the add row; a new view is inflated
			// on every call.
			if(cursor.getCount()==position){
				mView = mInflater.inflate(R.layout.spin_item_category_drop_add,null, false);
				tv = (TextView) mView.findViewById(R.id.tvName);
				tv.setText(res.getString(R.string.add));
			}
			else{
				mView = mInflater.inflate(R.layout.spin_item_category_drop,null, false);
				tv = (TextView) mView.findViewById(R.id.tvName);	
						
				cursor.moveToPosition(position);
				
				color =  res.getColor(
		    		res.getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("color"))],"color",context.getPackageName())
				); 
				
				// Top-level rows use the medium font at 16; subcategories are smaller and prefixed
				// with "- ".
				if (cursor.getInt(cursor.getColumnIndex("id_roditel")) == 0) {
					tv.setTypeface(Typefaces.get(context, Typefaces.FontType.MEDIUM));
					tv.setTextSize(16f);
					tek = cursor.getString(cursor.getColumnIndex("name"));
				} else {
					tv.setTextSize(14f);
					tek = "- " + cursor.getString(cursor.getColumnIndex("name"));
				}

				tv.setTextColor(color);
	
				tv.setText(tek);
				
			}
			return mView;
		}		
	}
 
}
