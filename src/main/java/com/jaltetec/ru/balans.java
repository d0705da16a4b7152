/*
 * Shows a screen with two parts: a block of per-currency totals (formBalansAll) and a
 * drag-sortable list of rows from db.getSchetData, where each row lists its own sums (MaAdapter).
 * onCreateView opens db and builds both parts. onStart rebuilds them only once nomer has been set
 * above zero by a menu action, a row click or the floating button. Dragging a row writes every
 * row's new list position back through db.updSortSchet. The help menu item opens a full-screen
 * PopupWindow holding a DrawView, which draws arrows and hint text placed by the screen positions
 * of the add icon and the first two drag handles.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class balans extends Fragment  {

    /**
     * Zero until a user action starts another screen; onStart reads it to decide whether to
     * rebuild the lists.
     */
    int nomer = 0; 
    View mView;
    DragSortListView dslv;
    DB db;
    SimpleDragSortCursorAdapter adapter;
    MY my = new MY();
    String[] colors;
    LayoutInflater inflater;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {            
    	setHasOptionsMenu(true);

        // Kept for formBalansAll, which inflates its total rows with this inflater rather than the
        // one passed to onCreateView.
        inflater = getLayoutInflater(savedInstanceState);
    	// Color names looked up by the integer "color" column in MaAdapter.getView, so stored
    	// values must be valid indexes into this array.
    	colors = getResources().getStringArray(R.array.colors_array);
    	my.initInt(getActivity());

        super.onCreate(savedInstanceState);        
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_balans, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.ab_add: 
    	    Intent i1 = new Intent(getActivity(), schet_new.class);
    	    i1.putExtra("key", 2);
    	    startActivity(i1);
    	    // Set so the lists are rebuilt in onStart on return from schet_new, which this call
    	    // starts without waiting for a result.
    	    nomer=99;
    	    break;
    	case R.id.ab_help:
    		help();
    		break;    		
    	}
    	return super.onOptionsItemSelected(item);
    	
    }

	class DrawView extends View {
		
	    /**
	     * h is the base unit for every drawn size: 20 dp in pixels, so on a density of 2 it is 40,
	     * giving text size 32, stroke width 2 and corner radii 4 and 40.
	     */
	    float mTS,h,lastY;
		Paint p; 
		Bitmap image; 
		Rect rect; 
		Context ctx; 
		Resources res;
		Path path; 
		CornerPathEffect corn5, corn55;
		int [] loc;
		
		public DrawView(Context context) {
			super(context); 
			DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Log.e("asd","density="+metrics.density);
            h=20*metrics.density;
            
			mTS=h*0.8f;
			
			res = getResources();
			p = new Paint();
			rect = new Rect();
			ctx=context;
			loc = new int[2];
			
			p.setStrokeWidth(h/20);
            path = new Path();
            
			image = BitmapFactory.decodeResource(getResources(), R.drawable.palec);
			
			corn5 = new CornerPathEffect(h/10);
			corn55 = new CornerPathEffect(h);
			
		}
		
		// steps y down by h until it is not above the last drawn element
		float checkY(float y){
		// Example with h 40: y 100 and lastY 170 steps to 140, then 180, and 180 is returned; a y
		// already at or below lastY comes back unchanged.
		if(y<lastY) while(y<lastY) y+=h;
		return y;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {			
			
			canvas.drawARGB(200, 85, 85, 85);
			
    		p.setColor(Color.WHITE);
    		p.setTextSize(mTS);
    		p.setTypeface(Typefaces.get(ctx, Typefaces.FontType.LIGHT));
    		
    		View mIcPlus = getActivity().findViewById(R.id.ab_add);
			mIcPlus.getLocationOnScreen(loc);
			// Screen positions are taken relative to this view's own place on the screen.
			int[] own = new int[2];
			getLocationOnScreen(own);
			
	    	// x is the horizontal centre of the add icon and y its top edge, both in this view's
	    	// coordinates.
	    	float x = loc[0]-own[0]+mIcPlus.getWidth()/2;
	    	float y = loc[1]-own[1];
	    	
	    	p.setStyle(Paint.Style.STROKE);
	    	
    		String txt = res.getString(R.string.help_balans_new);

	    		// The first path is the arrow head at the icon; the second, drawn with the large
	    		// corner radius, is a curved shaft running down and left.
	    		path.moveTo(x-h/3, y+h);
	    		path.lineTo(x, y);
	    		path.lineTo(x-h, y+h/3);    		
	    		p.setPathEffect(corn5);
	    		canvas.drawPath(path, p); 
	    		
	    		path.moveTo(x, y);
	    		path.lineTo(x-h-h/5,y+h);
	    		path.lineTo(x-2*h, y + 2*h);
	    		p.setPathEffect(corn55);
	    		canvas.drawPath(path, p);
	    		
	    		p.setStyle(Paint.Style.FILL);
	    		p.setPathEffect(corn5);
	    		canvas.drawText(txt, x-4*h, 1*h+y+1.5f*h, p);
	    		
	    		
	    		
	    		// Marks 3.5 h below the icon top as used, so the wrapped help text starts under
	    		// the arrow label.
	    		lastY = y+3*h+h/2;

	    		String text = res.getString(R.string.help_balans_text);
	    		p.setStyle(Paint.Style.FILL);
	    		p.setPathEffect(corn5);
	    		
	    		float func[] = new float[1];
	    		
	    		y=checkY(lastY);
	    	
	    		int start = 0; 
	    		int end = 0;
	    			    		
	    		p.getTextBounds("1", 0, 1, rect);
	    		
	    		boolean cicle = false; 
	    			        		
	    		// wrap the help text into lines at word boundaries
	    		while(!cicle){
					// Measures how many characters fit in three quarters of the view width, e.g.
					// 810 px of a 1080 px view.
					int cnt = p.breakText(text.substring(start), true, getWidth()-getWidth()/4, func);
					
					Log.d("asd","cnt="+cnt+",lenght=="+ text.substring(start).length());
		        		if(cnt<text.substring(start).length()){
		        			end=start+Math.max(cnt,1); // no space found: break at the measured width
		        			if(cnt>0)
		        				for(int i=cnt; i>1; i--){
		        					if(text.substring(start).charAt(i)==' '){
		        						end=i+start;
		        						break;
		        					}else Log.i("asd","char="+text.substring(start).charAt(i));
		        				}	        			
		        			}else {end=start+text.substring(start).length();
		        			}
		        		
		        		
		        		
		        	Log.e("asd",text.substring(start)+",lenght="+text.substring(start).length()+",end-start="+(end-start));
		        	
		        	// When the chosen end leaves text over, only the slice is drawn and the loop
		        	// continues from end; otherwise the remainder is drawn and the loop stops.
		        	if(text.substring(start).length()>end-start){
                        txt = text.substring(start, end);
		        	}else {
                        txt =text.substring(start);
		        		cicle=true;
		        	}
		        	
		        	start=end;
		        	
		        	// Lines start at 12 % of the width and advance by 1.5 times the height of the
		        	// digit "1" measured above.
		        	canvas.drawText(txt, getWidth()*0.12f,rect.height()*1.1f+y, p); 
		        	y+=rect.height()*1.5f;
		        	
	    		}
	    		
	    		lastY = y;
	    		// The path holds all earlier segments until this reset, so the two arrow paths
	    		// above are drawn twice into the same path.
	    		path.reset();
	    		p.setStyle(Paint.Style.STROKE);
	    		
		    	// Needs at least two rows because it reads the drag handles of the first two
		    	// visible children.
		    	if(dslv.getCount()>1) {	
		    		View v= dslv.getChildAt(0).findViewById(R.id.drag_handle);
                    v.getLocationOnScreen(loc);
                    x = loc[0]-own[0]+v.getWidth()/2;
		    		y = loc[1]-own[1];
			    	
			    	dslv.getChildAt(1).findViewById(R.id.drag_handle).getLocationOnScreen(loc);

			    	// Vertical distance between the first two handles; the double-headed arrow
			    	// spans it and its label sits at its midpoint, h to the right.
			    	float dlina = loc[1]-own[1]-y;
			    	  
		    		txt = res.getString(R.string.help_balans_sort);
		    		
		    		path.moveTo(x-h/3, y+h);
		    		path.lineTo(x, y);
		    		path.lineTo(x+h/3, y+h);    		
		    		p.setPathEffect(corn5);
		    		canvas.drawPath(path, p); 
		    		
		    		path.moveTo(x,y);
		    		path.lineTo(x+h/6, y+dlina/2);
		    		path.lineTo(x,y+dlina);
		    		p.setPathEffect(corn55);
		    		canvas.drawPath(path, p);
		    		
		    		path.moveTo(x-h/3, y+dlina-h);
		    		path.lineTo(x,y+dlina);
		    		path.lineTo(x+h/3, y+dlina -h);
		    		p.setPathEffect(corn5);
		    		canvas.drawPath(path, p);
		    		
		    		p.setStyle(Paint.Style.FILL);
                    canvas.drawText(txt, x + h, y+dlina/2, p);

                    lastY=y+dlina;
		    		
		    	} 
		    	
		    	// Keeps the picture below both the wrapped text and the sort arrow, whichever ends
		    	// lower.
		    	y = checkY(y);
	    		
	    		// Centres a bitmap 4 h wide and 2 h tall; with h 40 on a 1080 px view it spans x
	    		// 460 to 620.
	    		x = (getWidth() - 4*h)/2;
	    		rect.set((int)x, (int)(y), (int)(x+4*h), (int)(y+2*h));
	    		canvas.drawBitmap(image, null, rect, p);
	    		
	    		txt =res.getString(R.string.help_balans_click);
	    		p.getTextBounds(txt, 0, txt.length(), rect);
	    		p.setStyle(Paint.Style.FILL);
	    		// Centres the hint under the picture's centre (x + 2 h) and places it below the
	    		// picture's bottom edge.
	    		canvas.drawText(txt, x-rect.width()/2+2*h , y+rect.height()+2*h, p);
	    		
			}
				
	}
	
	public void help(){
		
		DrawView mHelpView = new DrawView(getActivity());
		PopupWindow pop;
		// The popup is made taller by the action bar height and shown that much higher, so it
		// covers the action bar as well as the fragment view.
		int actionBarHeight = ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
		pop = new PopupWindow(mHelpView, ViewGroup.LayoutParams.MATCH_PARENT, mView.getHeight()+actionBarHeight);		
		mHelpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
	            Log.e("asd","event="+event.toString()+",view="+v.toString());
	            // Any touch on the overlay dismisses it; returning false leaves the event
	            // unconsumed.
	            pop.dismiss();
	            return false;
	        }
	    });
		pop.setTouchable(true);
		
		int [] loc = new int[2];
		mView.getLocationOnScreen(loc);
		pop.showAtLocation(mView, Gravity.NO_GRAVITY, loc[0], loc[1]-actionBarHeight);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
    	
    	mView = inflater.inflate(R.layout.balans, container, false);    	
    	db = new DB(getActivity());
    	db.open();
    	formBalansAll();
    	formSchetAllSort();
    	return mView;
    }

    public void openNewZapis(){
        db.open();
        // Returns without starting the screen when db.checkSchet() is false, leaving nomer
        // unchanged.
        if (!db.checkSchet()) return;
        nomer=2;
        startActivityForResult(new Intent(getActivity(), zapis_new_main.class), 2);
    }

    private void formSchetAllSort(){
    	
    	String [] cols = {"name"};
    	int [] ids = {R.id.tvSumma}; 
    	Cursor cursor = db.getSchetData();
    	// The previous cursor is closed only after the list holds the new adapter, so the list
    	// never points at a closed cursor.
    	Cursor old = adapter == null ? null : adapter.getCursor();
    	adapter = new MaAdapter(getActivity(), R.layout.list_item_schet_group, cursor, cols, ids, 0);
                
    	dslv = (DragSortListView) mView.findViewById(android.R.id.list);

        final FloatingActionButton fab = (FloatingActionButton) mView.findViewById(R.id.fab);
        if (fab != null) {
            ObjectAnimator.ofFloat(fab, "alpha", 0f, 0.75f).setDuration(500).start();
        }

        fab.attachToListView(dslv);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewZapis();
            }
        });

    	dslv.setAdapter(adapter);	
    	if (old != null) old.close();
    	
    	dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View v, int pos, long id) {
				nomer=5;
    	    	Intent i1 = new Intent(getActivity(), schet_new.class);
        	    i1.putExtra("key", 1);
        	    // Passes the row's id, which the cursor adapter takes from the "_id" column,
        	    // narrowed to int.
        	    i1.putExtra("id_schet", (int) id);
        	    startActivityForResult(i1, 2);
    	    	
			}
		});   	
    }
    
    class MaAdapter extends SimpleDragSortCursorAdapter{
    	
    	private Context mCtx; 
    	/**
    	 * Same cursor the superclass binds from; getView and drop read and move it directly.
    	 */
    	private Cursor cursor;
    	private LayoutInflater mInf; 
    	private Resources res; 
    	private DrawCircle mDS;
    	
		public MaAdapter(Context ctx, int item, Cursor c, String[] from, int[] to, int flags) {
			super(ctx, item, c, from, to, flags);
			mCtx=ctx;
			cursor=c;
			mInf = LayoutInflater.from(mCtx);
			res=getResources();
			
		}
		
		@Override 
		public void drop(int from, int to) {
			// The superclass updates its list-to-cursor mapping first, so getListPosition below
			// already reflects the move.
			super.drop(from, to);
			if (from != to) {
				db.open();
				
				// Writes each row's new list position as its sort value; e.g. dragging the first
				// of three rows to the end stores positions 2, 0, 1 for cursor rows 0, 1, 2.
				for(int i=0; i<cursor.getCount(); i++){
					cursor.moveToPosition(i);
					db.updSortSchet(cursor.getInt(cursor.getColumnIndex("_id")), getListPosition(i));
					Log.e("cursor_sort","pos="+getListPosition(i)+", name="+cursor.getString(cursor.getColumnIndex("name")));
				}
			}
			// Called whether or not the position changed.
			notifyDataSetChanged();
			
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
			// The superclass binds the row and moves the shared cursor to it, so the reads below
			// come from this row.
			View mV = super.getView(position, convertView, parent);
			
			int color = res.getColor(res.getIdentifier(colors[cursor.getInt(cursor.getColumnIndex("color"))], "color", mCtx.getPackageName()));
			
			TextView tv = (TextView) mV.findViewById(R.id.tvName);
			String mName = cursor.getString(cursor.getColumnIndex("name"));
			tv.setText(mName);
			
			mDS = (DrawCircle) mV.findViewById(R.id.drag_handle);
			// Uses the first character of the name, or "?" when the name is empty.
			if(mName.length()>0) mDS.setColorAndText(color, mName.substring(0, 1));
			else mDS.setColorAndText(color, "?");
			
			// Opens a second cursor for each bound row, keyed by the row's "_id"; it is closed
			// before the method returns.
			Cursor childCursor = db.getBalansData(cursor.getInt(cursor.getColumnIndex("_id")));
					LinearLayout linLayoutChild = (LinearLayout) mV.findViewById(R.id.linChildList);
			// Rows are recycled, so child views from an earlier binding are cleared before this
			// row's sums are added.
			linLayoutChild.removeAllViews();

			if (childCursor.moveToFirst()) {                
				for (int j = 0; j < childCursor.getCount(); j++) { 

					View itemChild = mInf.inflate(R.layout.list_item_schet_child, null);					
					TextView tv1 = (TextView) itemChild.findViewById(R.id.tvSumma);
					tv1.setText(my.formatSumma(childCursor.getFloat(childCursor.getColumnIndex("summa"))));

					TextView tv2 = (TextView) itemChild.findViewById(R.id.tvValuta);
					tv2.setText(childCursor.getString(childCursor.getColumnIndex("valName")));
					
					linLayoutChild.addView(itemChild); 
					childCursor.moveToNext();

	        	}       	
			}
	        
			childCursor.close();
				  
	        return mV;
	    }    	
    }
    
    private void formBalansAll(){
    	
        getResources().getColor(R.color.GrayLight); 
        LinearLayout linLayout =  (LinearLayout) mView.findViewById(R.id.linBalAll);
        // Cleared first so a rebuild from onStart does not stack rows on top of the previous ones.
        linLayout.removeAllViews();
        Cursor c = db.getBalansAll();
        
        if (c.moveToFirst()) {
        	getResources().getColor(R.color.Black);
        	
        	for (int i = 0; i < c.getCount(); i++) { 

				View item = inflater.inflate(R.layout.list_item_schet_balans, linLayout, false);
				
                TextView tv = (TextView) item.findViewById(R.id.tvBalAll);
                tv.setText(my.formatSumma(c.getFloat(c.getColumnIndex("balSumma"))));
                TextView tv1 =  (TextView) item.findViewById(R.id.tvBalAllVal);
                tv1.setText(c.getString(c.getColumnIndex("valName")));
                
                linLayout.addView(item);
                
                c.moveToNext();

        	}
            
        }
        else {
        	// With no rows, a single row showing "0,0" is added and its currency text is left as
        	// the layout sets it.
        	View item = inflater.inflate(R.layout.list_item_schet_balans, linLayout, false);
        	
            ((TextView) item.findViewById(R.id.tvBalAll)).setText("0,0");
            linLayout.addView(item);
            
        }
        c.close();
    }
    
    @Override
    public void onResume(){
    	Log.d("asd_fr_balans", "onResume "+this);
    	super.onResume();
    }
    
    @Override
    public void onStart() {   	
    	// The lists are rebuilt only after nomer has been set above zero by the add menu item (99),
    	// a list click (5) or the new-record button (2). The first start relies on onCreateView,
    	// and nothing shown resets nomer, so every later start rebuilds.
    	if (nomer>0) {
    		// Reopens db before rebuilding, since the lists query it again.
    		db.open();
    		formBalansAll();
    		formSchetAllSort();
    		}
    	super.onStart();
    }
}
