/*
 * Shows one period page of rows selected by key_rashodi, either grouped by category with
 * proportional bars or as a flat dated list. onCreate turns the page argument into an offset and
 * opens db. onCreateView builds the period filter in initDateTop, fills the totals strip in
 * formBalansAll and starts loader 0 (groups) or loader 2 (flat list), chosen by
 * rashodi_main.rashodiMode. MyCursorLoader runs the matching db query off the main thread, and
 * onLoadFinished hands the cursor to one of three BaseAdapter subclasses. Tapping a group floats
 * its row to the top and restarts loader 1 for that group; handlers h and h2 reveal the list only
 * after both an animation delay and a load have signalled.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class rashodi_fragment extends Fragment  implements LoaderManager.LoaderCallbacks<Cursor> {
	private  ListView lvMain;
	private  GroupListAdapter grAdapter;
	private  ChildListAdapter chAdapter;
	private  ListMainAdapter listAdapter;
	/**
	 * Largest "summa" in the first non-empty group load; formSet sets it and isLoad uses it.
	 */
	private  float summaMax;
	/**
	 * Signed period offset from the current one: 0 for the current period, negative for earlier
	 * ones.
	 */
	private  int page;
	/**
	 * Bar scale per unit of summa, set by formSet and read by GroupListAdapter.getView.
	 */
	private  float koef;
	private ViewGroup mView; 
	private LayoutInflater mInf;
	/**
	 * Screen y of the tapped group row before it was floated, kept so the return animation can
	 * slide it back there.
	 */
	private  float coord_y;
	/**
	 * Slide time in ms for floating a group row and returning it: 0 for position 0, otherwise 300.
	 */
	private  int duration;
	/**
	 * The tapped group row, moved out of the list into relLay as a header while a group's child
	 * rows are shown.
	 */
	private  View mViewDrag;
	/**
	 * tempHandler counts signals for h and tempHandler2 for h2; the list is shown when a counter
	 * reaches 2.
	 */
	private  int tempHandler;
	private  int tempHandler2;
	private  Handler h;
	private  Handler h2;
	/**
	 * SQL condition on R.date built by initDateTop; it is null until initDateTop runs.
	 */
	private String filtr;
	private MY my=new MY();
	private final boolean active=true;
	/**
	 * Passed to every db query, and plus one as the "key" extra to zapis_edit.
	 */
	private int key_rashodi=0;
	/**
	 * main is true while group rows are shown and false while one group's child rows are shown;
	 * isLoad becomes true once a load has fixed koef.
	 */
	private boolean animateBars=true, main=true, isLoad=false;
	private DB db;
	public String[] mColors;
	/**
	 * View id given to the floated row so the list can be laid out below it.
	 */
	private final int DRAW_ID=44;
	RelativeLayout relLay;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps the page argument to a signed offset around 500: page 500 gives 0, page 498 gives
        // -2.
        page=(500-getArguments().getInt("page"))*-1;
        key_rashodi=getArguments().getInt("key_rashodi");
        setHasOptionsMenu(true);
        mColors=getResources().getStringArray(R.array.colors_array);
        my.initInt(getActivity());
        db= new DB(getActivity());
        db.open();
        
        Log.e("asd", "key="+getArguments().getInt("key_rashodi"));
    }

    /**
     * The caller's page counts up from 500 for the current period; see onCreate.
     */
    static Fragment newInstance(int page, int key_rashodi) {
    	Fragment pageFragment = new rashodi_fragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        arguments.putInt("key_rashodi", key_rashodi);
        pageFragment.setArguments(arguments);
        return pageFragment;
      }

    /**
     * Opens zapis_new_main only when db.checkSchet() returns true; request code 2 is not checked
     * in onActivityResult, so any OK result triggers a reload.
     */
    public void openNewZapis() {
    	db.open();
		if (db.checkSchet()) {
			Intent i1 = new Intent(getActivity(),	zapis_new_main.class);
			startActivityForResult(i1, 2);
		}

	}
    	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	mInf=inflater;
    	mView = (ViewGroup) inflater.inflate(R.layout.rashodi_fragment, container, false);
    	lvMain=(ListView) mView.findViewById(R.id.list);
    	
        FloatingActionButton fab = (FloatingActionButton) mView.findViewById(R.id.fab);
        if(fab !=null){
        // Fades the button in to 75% opacity over 500 ms.
        ObjectAnimator.ofFloat(fab, "alpha", 0f, 0.75f).setDuration(500)
		.start();
        }
        // Ties the floating button to lvMain so it reacts to the list's scrolling.
        fab.attachToListView(lvMain);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openNewZapis();
            }
            
        });
        
        // All three adapters start with no cursor, so getCount returns 0 until a loader delivers.
        grAdapter = new GroupListAdapter(getActivity(),null);
        chAdapter = new ChildListAdapter(getActivity(),null);
        listAdapter = new ListMainAdapter(getActivity(),null);
        // Must run before initLoader and formBalansAll, because both read filtr and it is null
        // until this call.
        initDateTop();
        relLay=(RelativeLayout) mView.findViewById(R.id.relLay); 
        // The mode is read only when the view is created, so switching it needs a new view to take
        // effect.
        if (rashodi_main.rashodiMode==0) {
        	lvMain.setAdapter(grAdapter);
        	getLoaderManager().initLoader(0, null, this);
        } else {
        	lvMain.setAdapter(listAdapter);
        	getLoaderManager().initLoader(2, null, this);
        }
        
        
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// The adapters' getItem returns their single shared cursor, already moved to pos.
				Cursor c=(Cursor) parent.getItemAtPosition(pos);
				if (parent.getAdapter().equals(listAdapter)) {
					Intent i1=new Intent(getActivity(),zapis_edit.class);
            		// The same extras are sent from the flat list and from a group's child rows;
            		// only the row's _id changes.
            		i1.putExtra("key", key_rashodi+1);
            		i1.putExtra("id_db", c.getInt(c.getColumnIndex("_id")));
            		i1.putExtra("id_h_db", 0);
            		startActivityForResult(i1, 12);
					
				} else {
				// Restarts both counters so each handler waits for a fresh pair of signals from
				// this transition.
				tempHandler=tempHandler2=0;
				// Group rows rebuilt later, for example on return, draw their bars at full length
				// with no grow animation.
				animateBars=false;
				c.moveToPosition(pos); 
            	if (main) {
            		main=false;
            		Log.d("asd", "sctAdapterGroup");
            		int[] location = new int[2];
            		// Example: list top at y=200 and tapped row at y=500 give a starting
            		// translationY of 300, so the row appears where it was and slides up to 0 in
            		// 300 ms.
            		lvMain.getLocationOnScreen(location);
            		int[] location2 = new int[2];
            		v.getLocationOnScreen(location2);
            		coord_y=location2[1];
            		// Clearing the adapter removes the list's row views, so v has no parent and
            		// can be added to relLay.
            		lvMain.setAdapter(null);
            		// The first row gets no slide; every other row slides for 300 ms.
            		duration=pos==0?0:300;
            		mViewDrag=v;
            		mViewDrag.setId(DRAW_ID);
            		relLay.addView(mViewDrag);
            		// Hidden until hc has counted both the delay message and loader 1's result.
            		lvMain.setVisibility(View.GONE);
            		mViewDrag.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					// Going back: the header slides to its old screen y, loader 0 reloads,
        					// and h2 removes the header once both the delay and the load have
        					// reported.
        					main=true;
        					int[] location = new int[2];
        					v.getLocationOnScreen(location);
        					// Animates from 0 to the offset between the recorded y and the current
        					// y, so the row ends at its old screen position.
        					ObjectAnimator.ofFloat(mViewDrag, "translationY", 0, coord_y-location[1]).setDuration(duration).start();
        					lvMain.setVisibility(View.GONE);
        					getLoaderManager().getLoader(0).forceLoad();
        					lvMain.setAdapter(grAdapter);
        					// One of the two signals hc2 waits for; the other is message 10 from
        					// loader 0 in onLoadFinished.
        					h2.sendEmptyMessageDelayed(5, duration);
        		            
        				}
        				
        			});
            		// Edits lvMain's own layout params in place, so relLay places the list under
            		// the view with DRAW_ID.
            		mParams=(RelativeLayout.LayoutParams) lvMain.getLayoutParams();
            		mParams.addRule(RelativeLayout.BELOW, DRAW_ID);
            		
            		
            		
            		// The 50 ms margin lets the slide finish before this delay signal counts
            		// toward revealing the list.
            		h.sendEmptyMessageDelayed(5,duration+50);
            		

            		// Pins scaling to the top edge of the floated row.
            		ViewHelper.setPivotY(mViewDrag, 0);
            		ObjectAnimator.ofFloat(mViewDrag, "translationY", location2[1]-location[1], 0).setDuration(duration).start();
            		Bundle bun=new Bundle();
            		// Reads the group's keys before the cursor can move again, since it is shared
            		// with grAdapter.
            		bun.putInt("id_cat", c.getInt(c.getColumnIndex("id_cat")));
            		bun.putInt("id_val", c.getInt(c.getColumnIndex("id_val")));
            		// restartLoader, not initLoader, so each tap builds a new loader with this
            		// group's id_cat and id_val and the current filtr.
            		getLoaderManager().restartLoader(1, bun, rashodi_fragment.this);
            		lvMain.setAdapter(chAdapter);
            	} else {
            		// While child rows are shown, a tap opens that row for editing instead of
            		// floating it.
            		Intent i1=new Intent(getActivity(),zapis_edit.class);
            		i1.putExtra("key", key_rashodi+1);
            		i1.putExtra("id_db", c.getInt(c.getColumnIndex("_id")));
            		i1.putExtra("id_h_db", 0);
            		startActivityForResult(i1, 12);
            	}
				}
			}
		});
        
        formBalansAll();
        
        // Creates h and h2; onLoadFinished and the click handlers post to them.
        initHandler();
        return mView;
    }
   // shows the list once both the loader and the delay have reported
   Handler.Callback hc=new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Message 5 is a click's delay and 10 is loader 1 finishing; they may arrive in
				// either order.
				if(msg.what==10||msg.what==5){
					tempHandler++;
				}
				// Only the exact count 2 shows the list, so later messages push the counter past 2
				// without acting again.
				if(tempHandler==2){
					
					lvMain.setVisibility(View.VISIBLE);
					}
				return false;
			}
		};
   	
   Handler.Callback hc2=new Handler.Callback() {
   		
   		@Override
   		public boolean handleMessage(Message msg) {
   			// Counts loader 0's result (10) and the return delay (5), reset in the item click
   			// handler.
   			if(msg.what==10||msg.what==5){
				tempHandler2++;
			}
   			if(tempHandler2==2){
   				
   				// Removes the floated header only once the group list is loaded and the slide has
   				// ended.
   				relLay.removeView(mViewDrag);
					lvMain.setVisibility(View.VISIBLE);
				}
   			return false;
   		}
   	};

   public void initHandler()
   {
   	h=new Handler(hc);
   	h2=new Handler(hc2);
   }
   
   @Override
	public void onStart() {
		super.onStart();
		Handler handler = new Handler();
		// Rows built within 750 ms of each start animate their bars; rows built later, for example
		// on scroll, show them at once.
		handler.postDelayed(new Runnable() {
		public void run() {
			animateBars=false;
		}
		}, 750);
	}
 
	
    /**
     * Static, so it holds only what it is given: db, the filter, key, loader id and args. filtr is
     * fixed per instance, so a loader reused by initLoader keeps the filter it was created with.
     */
    static class MyCursorLoader extends CursorLoader {
       
		DB db;
       int page, key,id ;
       Bundle bun;
       String filtr;

          public MyCursorLoader(Context context,DB db,String filtr, int key, int id, Bundle args) {
              super(context);
              this.db = db; 
              this.filtr=filtr;
              this.key=key;
              this.id=id;
              bun=args;
        	  
           }
          
           @Override
          protected void onForceLoad() {
          	super.onForceLoad();
          	Log.e("asd", "forced loader id="+id);
          			
          }

          @Override
          public Cursor loadInBackground() {
        	  Log.e("asd", "load cursor dalee");
        	  Log.i("asd", "filtr="+filtr);
              Cursor cursor= null;
              
              // Chooses the query by loader id: 0 groups by category, 1 a group's rows from args
              // id_cat and id_val, 2 the flat list; any other id returns null.
              switch(id) {
              case(0):cursor= db.getRashodiGroupCategory(key,filtr);
              break;
              case(1): cursor= db.getRashodiChildCategory(bun.getInt("id_cat"), key ,bun.getInt("id_val"),filtr);
              break;
              case(2):cursor= db.getRashodiList(key,filtr);
              }
              
              
              return cursor;
           }

       }
    
    RelativeLayout.LayoutParams mParams;
    /**
     * Group rows: category and currency names, a total, and a bar whose width follows the total
     * via koef.
     */
    public class  GroupListAdapter extends BaseAdapter {
    	  
    	  Context context;
    	  LayoutInflater inflater;
    	  Cursor cursor;
    	  Resources res;
    	  int cnt;
 
    	  public GroupListAdapter(Context ctx,  Cursor cursor) {
    	    context = ctx;
    	    this.cursor=cursor;
    	    inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    res=getResources();
    	  }
    	  
		/**
		 * Replaces the cursor and redraws; onLoadFinished is the only caller.
		 */
		public void swapCursor(Cursor newCursor) {
			Log.e("asd", "swapCursor in adapter");
			cursor=newCursor;
			notifyDataSetChanged();
		}
    	  // кол-во элементов
    	  @Override
    	  public int getCount() {
    		  // Null before the first load, giving an empty list instead of a failure.
    		  return cursor==null?0:cursor.getCount();
    	  }
    	 
    	  // элемент по позиции
    	  @Override
    	  public Cursor getItem(int position) {
    		  Log.d("asd", "getItem");
    		  // Moves and returns the one shared cursor, so callers must read it before anything
    		  // moves it again.
    		  cursor.moveToPosition(position);
    	      return  cursor;
    	  }
    	 
    	  // id по позиции
    	  @Override
    	  public long getItemId(int position) {
    	    Log.d("asd", "getItemId");
    	    cursor.moveToPosition(position);
    	    return  cursor.getLong(cursor.getColumnIndex("_id"));
    	  }
    	 
    	  // пункт списка
    	  @Override
    	  public View getView(int position, View convertView, ViewGroup parent) {
    		  View itemView;
    		  // Inflates a new row on each call and keeps no holder, so every row is rebuilt from
    		  // the cursor.
    		  itemView = inflater.inflate(R.layout.list_item_rashodi_group, parent, false);
    		  
    		TextView txtCat=  (TextView) itemView.findViewById(R.id.tvNameCat);
    		TextView txtVal=(TextView) itemView.findViewById(R.id.tvValuta);
    		TextView txtSumma=(TextView) itemView.findViewById(R.id.tvSumma);
    		  cursor.moveToPosition(position);
    		String mCat=cursor.getString(cursor.getColumnIndex("catName"));
    		String mVal=cursor.getString(cursor.getColumnIndex("valName"));
    		float mSumma=  cursor.getFloat(cursor.getColumnIndex("summa"));
    		// The "color" column is an index into mColors, whose entries are color resource names
    		// resolved by name in this package.
    		int color=res.getColor(res.getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("color"))], 
  					"color", getActivity().getPackageName()));
    		txtSumma.setTextColor(color);
    		txtSumma.setText(my.formatSumma(mSumma));
    		txtVal.setTextColor(color);
    		txtVal.setText(mVal);
    		txtCat.setTextColor(color);
    		txtCat.setText(mCat);
    		View vv=itemView.findViewById(R.id.linPbRashodi);
    		
        		vv.setBackgroundColor(color);
        		
        		ViewHelper.setPivotX(vv, 0);
        		// Scales from the left edge (pivot 0) from 1 to koef times the total; the repeated
        		// end value holds the final width.
        		ObjectAnimator barAnimator=ObjectAnimator.ofFloat(vv, "scaleX", 1, koef*mSumma, koef*mSumma);
        		// The animated grow (300 ms delay, 700 ms run) happens only while animateBars is true.
        		// animateBars is cleared 750 ms after onStart or when a row is tapped.
        		if(animateBars){
        			barAnimator.setDuration(700);
        			barAnimator.setStartDelay(300);
        			
        		}else{
        			barAnimator.setDuration(0);
        			
        		}
        		barAnimator.start();
        	
    		Log.i("asd", "GroupAdapter, item"+position);
    		
    	    return itemView;
    	  }
    	}
    
    
    /**
     * One group's rows, newest layout with a day header shown only where the calendar day changes.
     */
    public class  ChildListAdapter extends BaseAdapter {
  	  
  	  Context context;
  	  LayoutInflater inflater;
  	  Cursor cursor;
  	  int color;
  	  ViewHolder holder;
  	  Calendar c;
  	  SimpleDateFormat fd,ft;
  	  Resources res;
  	  String str,strDate;
  	  View itemView;
  	  /**
  	   * Calendar and formatters are built once and reused for every row, so getView runs only on
  	   * the main thread.
  	   */
  	  public ChildListAdapter(Context ctx,  Cursor cursor) {
  		  
  		  context = ctx;
  		  this.cursor=cursor;
  		  inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		   
  		   res=getResources();
  		   c = Calendar.getInstance();
  		   fd = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
  		   ft = new SimpleDateFormat("HH:mm",Locale.getDefault());
  	  }
    public void swapCursor(Cursor newCursor) {
		Log.e("asd", "swapCursor in adapter");
		cursor=newCursor;
		notifyDataSetChanged();
	}
  	  @Override
  	  public int getCount() {
  		  return cursor==null?0:cursor.getCount();
  	  }
  	 
  	 
  	  @Override
  	  public Cursor getItem(int position) {
  		cursor.moveToPosition(position);
  	    return  cursor;
  	  }
  	 
  	  @Override
  	  public long getItemId(int position) {
  		  cursor.moveToPosition(position);
  	    return  cursor.getLong(cursor.getColumnIndex("_id"));
  	  }
  	  // пункт списка
  	public  View getView(int position, View convertView, ViewGroup parent) {
  	    // используем созданные, но не используемые view
  		  itemView = convertView;
  		// Positions the cursor before any column is read; the previous-row check below moves it
  		// and must move it back.
  		cursor.moveToPosition(position);
  	    // Reuses recycled rows through the ViewHolder stored in their tag, inflating only when
  	    // none is given.
  	    if (itemView==null) {
  	    	itemView = inflater.inflate(R.layout.list_rashodi_item, null);
  	    	 holder= new ViewHolder();
	    	 holder.txtDate=  (TextView) itemView.findViewById(R.id.tvDate);
	    	 holder.txtTime=  (TextView) itemView.findViewById(R.id.tvTime);
	    	 holder.txtSchet=  (TextView) itemView.findViewById(R.id.schetName);
	    	 holder.txtSumma=  (TextView) itemView.findViewById(R.id. tvSumma);
	    	 holder.txtVal=  (TextView) itemView.findViewById(R.id.tvValuta);
	    	 holder.txtCat=  (TextView) itemView.findViewById(R.id.tvCat);
	    	 holder.imgFon=  (ImageView) itemView.findViewById(R.id.imgFon);
	    	 holder.txtDop=  (TextView) itemView.findViewById(R.id.tvDop);
	    	 holder.img=(DrawCircle) itemView.findViewById(R.id.img);
	    	 itemView.setTag(holder);
		} else {	    	
			holder=(ViewHolder) itemView.getTag();
		}
  	    	    		
	     	c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
	     	holder.txtTime.setText(ft.format(c.getTime()));
	     	holder.txtDate.setText(fd.format(c.getTime()));
	     	// The circle is hidden in these rows but still given color and text below.
	     	holder.img.setVisibility(View.GONE);
     	strDate=fd.format(c.getTime());
     	// Example: rows at 10.03 09:00, 10.03 18:00 and 11.03 08:00 show the date on rows 0 and 2
     	// only, since row 1 has the same dd.MM.yyyy as row 0.
     	if(position>0&&cursor.moveToPrevious()){
     		c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
 			
 			if(strDate.equals(fd.format(c.getTime()))){
 			holder.txtDate.setVisibility(View.GONE);
 			holder.imgFon.setVisibility(View.GONE);
 			}else{
 			holder.txtDate.setVisibility(View.VISIBLE);
 			holder.imgFon.setVisibility(View.VISIBLE);
 			}
 		// Returns the cursor to this row so the fields below read the right entry.
 		cursor.moveToNext();
 		} else{
 			holder.txtDate.setVisibility(View.VISIBLE);
 			holder.imgFon.setVisibility(View.VISIBLE);
 		}
		// формируем введеные данные
    	color=res.getColor(res.getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("color"))], 
					"color", getActivity().getPackageName()));
    	 holder.txtSchet.setTextColor(color);
    	 holder.txtSchet.setText(cursor.getString(cursor.getColumnIndex("schetName")));
    	 holder.txtSumma.setText(my.formatSumma(cursor.getFloat(cursor.getColumnIndex("summa"))));
    	 holder.txtVal.setText(cursor.getString(cursor.getColumnIndex("valName")));
    	 // An empty "opis" hides the extra line; otherwise its text is shown.
    	 str=cursor.getString(cursor.getColumnIndex("opis"));
    	 if(str.length()>0){
    	 holder.txtDop.setVisibility(View.VISIBLE);
    	 holder.txtDop.setText(str);
    	 }else{
    	 holder.txtDop.setVisibility(View.GONE);
    	 }
    	 String mCat=cursor.getString(cursor.getColumnIndex("catName"));
    	 // Uses the first letter of the category in the circle; a null or empty name shows a fixed
    	 // resource string and "?".
    	 if(mCat!=null&&mCat.length()>0){
    		 holder.img.setColorAndText(color, mCat.substring(0, 1));

	    	 holder.txtCat.setText(mCat);
    	 } else{
    		 holder.txtCat.setText(res.getString(R.string.rashodi_not_category));
    		 holder.img.setColorAndText(color, "?");
    		 
    	 }
  	    return itemView;
  	  }
  	}
    /**
     * Caches one list_rashodi_item row's views; both list adapters store it as the row's tag.
     */
    static class ViewHolder {
    	DrawCircle img;
	 	  TextView txtDate;
	 	  TextView txtTime;
	 	  TextView txtSchet;
	 	  TextView txtSumma;
	 	  TextView txtVal;
	 	  TextView txtCat;
	 	  ImageView imgFon;
	 	  TextView txtDop;
    }
    
    /**
     * Flat list of all rows in the period, with the same day headers as ChildListAdapter plus
     * subcategory text.
     */
    public class  ListMainAdapter extends BaseAdapter {
    	  
    	  Context context;
    	  LayoutInflater inflater;
    	  Cursor cursor;
    	  int color;
    	  ViewHolder holder;
    	  Calendar c;
    	  SimpleDateFormat fd,ft;
    	  TextView tv;
    	  Resources res;
    	  String str,strDate;
    	  String mCat,mOpis,mPodCat;
    	  View itemView;
    	  /**
    	   * Like ChildListAdapter, shares one Calendar and two formatters across all rows.
    	   */
    	  public ListMainAdapter(Context ctx,  Cursor cursor) {
    		  
    		  context = ctx;
    		  this.cursor=cursor;
    		  inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		   
    		   res=getResources();
    		   c = Calendar.getInstance();
    		   fd = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
    		   ft = new SimpleDateFormat("HH:mm",Locale.getDefault());
    	  }
      public void swapCursor(Cursor newCursor) {
  		Log.e("asd", "swapCursor in adapter");
  		cursor=newCursor;
  		notifyDataSetChanged();
  	}
    	  @Override
    	  public int getCount() {
    		  return cursor==null?0:cursor.getCount();
    	  }
    	 
    	 
    	  @Override
    	  public Cursor getItem(int position) {
    		Log.d("asd", "getItem");
    		cursor.moveToPosition(position);
    	    return  cursor;
    	  }
    	 
    	  @Override
    	  public long getItemId(int position) {
    		  Log.d("asd", "getItemId");
    		  cursor.moveToPosition(position);
    	    return  cursor.getLong(cursor.getColumnIndex("_id"));
    	  }
    	  // пункт списка
    	public  View getView(int position, View convertView, ViewGroup parent) {
    	    // используем созданные, но не используемые view
    		  itemView = convertView;
    		cursor.moveToPosition(position);
    	    if (itemView==null) {
    	    	itemView = inflater.inflate(R.layout.list_rashodi_item, null);
    	    	 holder= new ViewHolder();
  	    	 holder.txtDate=  (TextView) itemView.findViewById(R.id.tvDate);
  	    	 holder.txtTime=  (TextView) itemView.findViewById(R.id.tvTime);
  	    	 holder.txtSchet=  (TextView) itemView.findViewById(R.id.schetName);
  	    	 holder.txtSumma=  (TextView) itemView.findViewById(R.id. tvSumma);
  	    	 holder.txtVal=  (TextView) itemView.findViewById(R.id.tvValuta);
  	    	 holder.txtCat=  (TextView) itemView.findViewById(R.id.tvCat);
  	    	 holder.imgFon=  (ImageView) itemView.findViewById(R.id.imgFon);
  	    	 holder.txtDop=  (TextView) itemView.findViewById(R.id.tvDop);
  	    	 holder.img=(DrawCircle) itemView.findViewById(R.id.img);
  	    	 itemView.setTag(holder);
		} else {	    	
			holder=(ViewHolder) itemView.getTag();
		}
    	    		
	     	c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
	     	holder.txtTime.setText(ft.format(c.getTime()));
	     	holder.txtDate.setText(fd.format(c.getTime()));
         	strDate=fd.format(c.getTime());
         	// Same day-change rule as ChildListAdapter: the date and its background show on
         	// position 0 and wherever the day differs from the row above.
         	if(position>0&&cursor.moveToPrevious()){
         		c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
     			
     			if(strDate.equals(fd.format(c.getTime()))){
     			holder.imgFon.setVisibility(View.GONE);
     			holder.txtDate.setVisibility(View.GONE);
     			}else{
     			holder.imgFon.setVisibility(View.VISIBLE);
     			holder.txtDate.setVisibility(View.VISIBLE);
     			}
     		cursor.moveToNext();
     		} else{
     			holder.imgFon.setVisibility(View.VISIBLE);
     			holder.txtDate.setVisibility(View.VISIBLE);
     		}
    		// формируем введеные данные
        	color=res.getColor(res.getIdentifier(mColors[cursor.getInt(cursor.getColumnIndex("color"))], 
  					"color", getActivity().getPackageName()));
        	
        	holder.txtSchet.setText(cursor.getString(cursor.getColumnIndex("schetName")));
        	holder.txtSumma.setText(my.formatSumma(cursor.getFloat(cursor.getColumnIndex("summa"))));
        	holder.txtVal.setText(cursor.getString(cursor.getColumnIndex("valName")));
        	str=cursor.getString(cursor.getColumnIndex("opis"));
        	if(str.length()>0){
        		holder.txtDop.setVisibility(View.VISIBLE);
        		holder.txtDop.setText(str);
        	}else{
        		holder.txtDop.setVisibility(View.GONE);
        	}
        	
        	// настало время для категорий
        	mCat=cursor.getString(cursor.getColumnIndex("catName"));
        	// podCatName is used only when catName is non-empty.
        	str=cursor.getString(cursor.getColumnIndex("podCatName"));
        	
        	if(mCat!=null&&mCat.length()>0){
        		// With both names the row reads "category / subcategory" and the circle gets both
        		// initials.
        		if(str!=null && str.length()>0){
        			holder.txtCat.setText(mCat+" / "+str);
        			// doubleText is set before each draw call, because recycled rows may carry the
        			// previous row's mode.
        			holder.img.doubleText=true;
        			holder.img.setColorAndDoubleText(color, mCat.subSequence(0, 1), str.subSequence(0, 1));
        		}else{
        			holder.txtCat.setText(mCat);
        			holder.img.doubleText=false;
        			holder.img.setColorAndText(color, mCat.substring(0, 1));
        		}
        	
        	} else{
        	       holder.txtCat.setText(res.getString(R.string.rashodi_not_category));
        	       holder.img.doubleText=false;
        	       holder.img.setColorAndText(color, "?");
        	}
   
			// конец формирования введеных данных
    	    return itemView;
    	  }
    	}
    
    /**
     * Runs a synchronous db query on the main thread and writes one total per result row into
     * linRashodiAll.
     */
    private void formBalansAll(){
    	Cursor c=db.getRashodiAll(key_rashodi,filtr);
   	 // With no rows the strip is left as the layout had it.
   	 if(c.moveToFirst()){
   		 LinearLayout linLayout = (LinearLayout) mView.findViewById(R.id.linRashodiAll);
   	     linLayout.setVisibility(LinearLayout.VISIBLE);
   	     // Clears earlier items so a repeat call does not duplicate them.
   	     linLayout.removeAllViews();
   	     // Each row becomes one item with its "summa" and "valName".
   	     for( int i =0; i<c.getCount();i++){
   	    	 View item = mInf.inflate(R.layout.list_item_rashodi_balans, linLayout, false);
   	    	 TextView tv = (TextView) item.findViewById(R.id.tvBalAll);
   	    	 tv.setText(my.formatSumma(c.getFloat(c.getColumnIndex("summa"))));
   	    	 TextView tv1 = (TextView) item.findViewById(R.id.tvBalAllVal);
   	    	 tv1.setText(c.getString(c.getColumnIndex("valName")));
   	    	 linLayout.addView(item);
   	    	 c.moveToNext();
   	     }
   	     
   	 }
   	 // Closes the cursor on both paths, since it is not handed to any adapter.
   	 c.close();
    }
    /**
     * Finds the largest "summa" and sets koef so that value fills the screen width less 20 dp, in
     * dp units.
     */
    public void formSet(Cursor cursor){
    	
    	DisplayMetrics metric=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		float dens=metric.density;
		// Subtracts 20 dp of margin from the screen width in pixels.
		int width=(int) (metric.widthPixels-(20*dens));
    	float summaNew;
    	summaMax=0;
    	if(cursor.moveToFirst()){
    		 do{
    		 summaNew=cursor.getFloat(cursor.getColumnIndex("summa"));
    		 // Starting from 0, so totals of 0 or below leave summaMax at 0.
    		 if(summaNew>=summaMax){
    			 summaMax=summaNew;
    		 }
    		 } while(cursor.moveToNext());
    		 }
    	
    	
    	
    	// Example: 1080 px wide at density 3 gives width 1020, so koef = 340 / summaMax; the
    	// largest total scales its bar by 340 and half that total by 170.
    	koef=width/dens/summaMax;
    	
    	
    }
    /**
     * Turns the saved period and dateMode into this page's bounds, sets filtr from them and writes
     * the label into tvSelDate. Missing preferences read as 0.
     */
    private void initDateTop(){
    	String text="";
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		long dateFromNew0=sp.getLong("dateFrom",0);
		long dateToNew0=sp.getLong("dateTo",0);
		int dateMode=sp.getInt("dateMode",0);
    	long dateFromNew=dateFromNew0;
    	long dateToNew=dateToNew0;
    	// Span length in ms, counting both ends; one day stored as start to start + 86399999 gives
    	// 86400000, so page -1 moves to the day before.
    	long dd=dateToNew0-dateFromNew0+1;
    	Calendar c = Calendar.getInstance();
		SimpleDateFormat ff=new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
    	switch (dateMode)
    	{
    	// Mode 0 shifts the span by whole spans and labels only its start date.
    	case (0):
    		dateFromNew=dateFromNew0+page*dd;
    		dateToNew=dateToNew0+page*dd;
    		c.setTimeInMillis(dateFromNew);
    		text=ff.format(c.getTime());
    		break;
    	// Mode 1 shifts like mode 0 and labels "start  -  end"; mode 4 does the same.
    	case(1):
    		dateFromNew=dateFromNew0+page*dd;
    		dateToNew=dateToNew0+page*dd;
    		c.setTimeInMillis(dateFromNew);
    		text=ff.format(c.getTime());
    		c.setTimeInMillis(dateToNew);
    		text=text+"  -  "+ff.format(c.getTime());
    		break;
    	// Mode 2 moves whole calendar months from the saved start, so month lengths are respected.
    	case(2):
    		c.setTimeInMillis(dateFromNew);
    		c.add(Calendar.MONTH, page);
        	// Only the day is reset, so the start keeps the saved start's time of day.
        	c.set(c.DATE, c.getActualMinimum(Calendar.DATE));
        	dateFromNew=c.getTimeInMillis();
        	c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        	// The end becomes the last millisecond of the month's last day.
        	c.set(Calendar.HOUR_OF_DAY,23);
        	c.set(Calendar.MINUTE,59);
        	c.set(Calendar.SECOND,59);
        	c.set(Calendar.MILLISECOND,999);
        	dateToNew=c.getTimeInMillis();
        	DateFormatSymbols russSymbol;
        	// When the lang string is "ru", month names come from the array in the code; otherwise
        	// the default locale names them.
        	if (getResources().getString(R.string.lang).equals("ru")) {
            	String[] russianMonat = {"январь","февраль","март","апрель","май","июнь","июль","август","сентябрь","октябрь","ноябрь","декабрь"};
            	russSymbol = new DateFormatSymbols();
            	russSymbol.setMonths(russianMonat);
            	ff=new SimpleDateFormat("MMMM, yyyy",russSymbol);
        	} else {
        		ff=new SimpleDateFormat("MMMM, yyyy",Locale.getDefault());
        	}
        	
    		text=ff.format(c.getTime());
    		break;
    	// Mode 3 moves by whole years: the start goes to the first day of the shifted year and the
    	// end is the saved end shifted by the same number of years.
    	case(3):
    		c.setTimeInMillis(dateFromNew);
    		c.add(Calendar.YEAR, page);
        	c.set(c.DAY_OF_YEAR, c.getActualMinimum(Calendar.DAY_OF_YEAR));
        	dateFromNew=c.getTimeInMillis();
        	c.setTimeInMillis(dateToNew);
        	c.add(Calendar.YEAR, page);
        	dateToNew=c.getTimeInMillis();
        	ff=new SimpleDateFormat("yyyy",Locale.getDefault());
        	c.setTimeInMillis(dateFromNew);
        	text=ff.format(c.getTime());
        	break;
        	case(4):
        		dateFromNew=dateFromNew0+page*dd;
        		dateToNew=dateToNew0+page*dd;
        		c.setTimeInMillis(dateFromNew);
        		text=ff.format(c.getTime());
        		c.setTimeInMillis(dateToNew);
        		text=text+"  -  "+ff.format(c.getTime());
    	}
    	// Both bounds are inclusive and given in ms. Any other dateMode leaves the saved bounds
    	// unshifted and the label empty.
    	filtr=" R.date>="+dateFromNew+"  AND ";
    	filtr=filtr+" R.date<="+dateToNew;
    	((TextView) mView.findViewById(R.id.tvSelDate)).setText(text);
    	
    }

	/**
	 * Gives each new loader the current filtr, key_rashodi, its id and args, which are null for
	 * ids 0 and 2.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		return new MyCursorLoader(getActivity(), db ,filtr, key_rashodi, id, args);
		}
	/**
	 * The loader id picks the adapter and the handler signal. The progress bar is hidden and the
	 * empty text is shown for whichever load finishes.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.e("asd", "id="+loader.getId());
		switch(loader.getId()) {
		// Message 10 to h2 is one of the two signals needed before the floated header is removed.
		case 0: if(grAdapter!=null)grAdapter.swapCursor(cursor);
				h2.sendEmptyMessage(10);
		// koef is computed only from the first group load that has rows. Later reloads keep that
		// scale rather than rescaling to the new maximum.
		if(!isLoad)	formSet(cursor);
				// Stays false while the group list has no positive total, so the next group load
				// tries formSet again.
				isLoad=summaMax>0;
			break;
		case 1: if(chAdapter!=null)chAdapter.swapCursor(cursor);
				// Message 10 to h is one of the two signals needed before the child list is shown.
				h.sendEmptyMessage(10);
			break;
		// The flat list has no animation, so no handler signal is sent.
		case 2:if(listAdapter!=null)listAdapter.swapCursor(cursor);
		}
		Log.e("asd", "swapCursor in loader");
		mView.findViewById(R.id.pbLoad).setVisibility(View.GONE);
		// The empty text follows the count of the cursor that just arrived.
		if(cursor.getCount()==0){
			mView.findViewById(R.id.tvNull).setVisibility(View.VISIBLE);
		}else{
			mView.findViewById(R.id.tvNull).setVisibility(View.GONE);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("asd", "result in rashodi_main");
		super.onActivityResult(requestCode, resultCode, data);
	  	// Any successful result, from a new or edited entry, returns to the grouped view and
	  	// reloads loader 0; the flat list (mode 1) reloads its own loader 2.
	  	if(resultCode==Activity.RESULT_OK){
    		main=true;
    		// The floated header is hidden rather than removed from relLay, and the group adapter
    		// is set back before the reload.
    		if(mViewDrag!=null) mViewDrag.setVisibility(View.GONE);
    		if (rashodi_main.rashodiMode==0) {
    		lvMain.setAdapter(grAdapter);
    		getLoaderManager().getLoader(0).forceLoad();
    		} else getLoaderManager().getLoader(2).forceLoad();
	      } 

	}
  
}
