/*
 * Hosts a screen that shows a filter fragment above a swipeable pager of rashodi_fragment pages,
 * with a full-screen help overlay. onCreate restores rashodiMode from the default shared
 * preferences. onCreateView reads key_rashodi from the arguments, puts frag_filtr into
 * R.id.frFiltr, and starts the pager at position 500 of 1000, so there are pages on both sides.
 * The sort menu item flips rashodiMode, saves it and reattaches the adapter so pages are rebuilt
 * at the same position. The help item opens a PopupWindow holding DrawView, which finds the list,
 * the sort icon and the filter on screen and draws hints beside them.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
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
import android.widget.ListView;
import android.widget.PopupWindow;

public class rashodi_main extends Fragment{
	final boolean enabled=true;
	/**
	 * Static, so the menu and result handlers reach the pager and adapter; both are null until
	 * onCreateView has run once.
	 */
	static ViewPager pager;
	static MyFragmentPagerAdapter pagerAdapter;
	static final int PAGE_COUNT = 1000;
	static final int REQUEST_FRAGMENT=99;
	/**
	 * Only 0 and 1 are ever written, and the value is saved under "rashodi_mode" whenever it
	 * changes.
	 */
	static int rashodiMode=0;
	/**
	 * Taken from the arguments: 0 picks the _r help text and any other value picks the _d text; it
	 * is also passed to each page and, plus one, to the filter.
	 */
	int key_rashodi;
    final static String TAG = "myLogs";
    View mView2;
    SharedPreferences sp;
    
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Kept so the sort toggle can write the mode back.
        sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
        rashodiMode=sp.getInt("rashodi_mode", 0);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
    	inflater.inflate(R.menu.menu_rashodi, menu);
    	inflater.inflate(R.menu.menu_help, menu);
    	inflater.inflate(R.menu.menu_filtr, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    	
    	Log.d("asd","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd..."+item.getItemId()+"  "+item.getTitle());  
    	switch (item.getItemId()) {
    	case R.id.ab_sort:
    		// 1 becomes 0 and any other value becomes 1.
    		rashodiMode=(rashodiMode==1)?0:1;
    		SharedPreferences.Editor ed = sp.edit();
    		ed.putInt("rashodi_mode", rashodiMode);
    		ed.commit(); 
    		// Setting the adapter again rebuilds the pages and resets the position, so the current
    		// index is saved first and restored after.
    		int currentItem=pager.getCurrentItem();
			 pager.setAdapter(pagerAdapter);
			 pager.setCurrentItem(currentItem);
    		break;
    	case R.id.ab_help:
    		help();	   
    		break;  
    	default:
    	}
    	// The superclass result is returned for every item, handled or not.
    	return super.onOptionsItemSelected(item);
    }
    
    public void help(){
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DrawView mHelpView = new DrawView(getActivity());
		// The action bar height is subtracted below so the popup is moved up by that amount.
		int actionBarHeight=((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
		final PopupWindow pop= new PopupWindow(mHelpView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
		mHelpView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("asd", "event="+event.toString()+",view="+v.toString());
				pop.dismiss();
				// The first touch event of any kind dismisses the overlay; returning false leaves
				// the event unconsumed.
				return false;
			}
		});
		   pop.setTouchable(true);
		   int[] loc=new int[2];
		   mView2.getLocationOnScreen(loc);
		   // Example: if mView2 is at screen y 200 and the bar is 112 px tall, the popup is placed
		   // at y 88.
		   pop.showAtLocation(mView2, Gravity.NO_GRAVITY, loc[0], loc[1]-actionBarHeight);
	}
	     
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	 mView2 = inflater.inflate(R.layout.history_main,null);
   	  // getArguments() must be set with "key_rashodi" before the view is created.
   	  key_rashodi=getArguments().getInt("key_rashodi");
   	  	// Must run after key_rashodi is read, because the filter receives key_rashodi+1.
   	  	initFragFiltr();
        pager = (ViewPager) mView2.findViewById(R.id.pager);
        pagerAdapter =
          new MyFragmentPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(500);
        pager.setOffscreenPageLimit(0);    
        return mView2;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.e("asd", "result bleat v main)");
    	   // On RESULT_OK for any request, the pages are rebuilt the same way as the sort toggle,
    	   // keeping the position.
    	   if(resultCode==getActivity().RESULT_OK) {
    		   	int c=pager.getCurrentItem();
    	   		pager.setAdapter(pagerAdapter);    	   			
   				pager.setCurrentItem(c);	                	               	
        }
   
    	switch(requestCode) {
    	case REQUEST_FRAGMENT:
    		Log.e("asd", "result v historyMain)");    		
    		// For REQUEST_FRAGMENT this runs for every result code, not only RESULT_OK.
    		pagerAdapter.notifyDataSetChanged();
    		break;
    	}
    }
    
    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
          super(fm);        
        }       
        @Override
        public Fragment getItem(int position) {
            // Each page is built only from its position and key_rashodi, so position 500 always
            // produces the same first page.
            return rashodi_fragment.newInstance(position,key_rashodi);
        }
        @Override
        public int getCount() {          
          return PAGE_COUNT;
        }     
      }
    
    	/**
    	 * Uses the parent fragment manager, not the child one, and replaces whatever is in
    	 * frFiltr; example: key_rashodi 0 gives the filter "who" 1.
    	 */
    	public void initFragFiltr(){
    FragmentTransaction fr=getFragmentManager().beginTransaction();
    fr.setTransition(FragmentTransaction.TRANSIT_NONE);
    Fragment fragment = new frag_filtr();  
    Bundle args=new Bundle();
    args.putInt("who", key_rashodi+1);
    fragment.setArguments(args);
    fr.replace(R.id.frFiltr, fragment);
    fr.commit();
    }
    	
/**
 * Draws the help overlay; the constructor sizes everything from screen density and records the
 * filter box once, and onDraw stacks the text down the screen using lastY to avoid overlap.
 */
class DrawView extends View{	
	
		Paint paint;
		Context ctx;
		int[] loc;
		Path path;
		CornerPathEffect corn5;
		CornerPathEffect corn55;
		Bitmap image;
		float lastY;
		Rect rect;
		String text;
		float unitSize=50;
		float textSize=43;float filterCenterX=0;float filterCenterY=0;
		boolean mFvis=false;
		PathEffect pathEffect;
		Path pathF;
		Resources res;
    
	public DrawView(Context context) {
		super(context);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.e("asd", "density="+metrics.density);
		// unitSize is 20 dp; example: at density 2 it is 40 px with 32 px text, and at density
		// 0.75 it is 15*0.8=12 px with 9.6 px text.
		unitSize=20*metrics.density;
		if (metrics.density<1) unitSize=unitSize*0.8f;
		textSize=unitSize*0.8f;
		res=getResources();
		paint=new Paint();
		rect=new Rect();
		ctx=context;
		loc=new int[2];
		path = new Path();
		image=BitmapFactory.decodeResource(getResources(), R.drawable.palec);
		corn5 = new CornerPathEffect(unitSize/10);		
		corn55 = new CornerPathEffect(unitSize);		
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(unitSize/20);
		paint.setTypeface(Typefaces.get(ctx, Typefaces.FontType.LIGHT));
		// ComposePathEffect applies its inner effect first, so the outline is jittered, then
		// rounded, then dashed; at unitSize 40 the dashes are 16 px with 4 px gaps.
		pathEffect =new ComposePathEffect(new DashPathEffect(new float[]{unitSize/2.5f, unitSize/10}, 0), corn55);
		pathEffect =new ComposePathEffect(pathEffect, new DiscretePathEffect(unitSize,unitSize/10));
		pathF = new Path();
		// The filter position is read once here, so moving the filter later does not update the
		// overlay.
		View v=getActivity().findViewById(R.id.frFiltr);
		v.getLocationOnScreen(loc);
		if(v.getVisibility()==View.VISIBLE){
			mFvis=true;
			// The box is inset by unitSize/5 on the left, right and bottom, but not at the top.
			pathF.addRect(loc[0]+unitSize/5, loc[1], loc[0]+v.getWidth()-unitSize/5, loc[1]+v.getHeight()-unitSize/5, Path.Direction.CW);
			filterCenterX=loc[0]+((v.getWidth()/2));
			filterCenterY=loc[1]+(v.getHeight()/2);
		}
	}
	
	/**
	 * Wraps text into centred lines no wider than three quarters of the view, with line height
	 * taken from the bounds of "1", and leaves lastY below the last line.
	 */
	void textWrite(String text,float mX,float mY,float mWidth,Canvas mCanvas) {			
		paint.setPathEffect(corn5);
		float[] measuredWidth = new float [1];  
		int start=0;
		int end=0;
		String txt="1";
		boolean cicle=false;		
		paint.getTextBounds(txt, 0, 1, rect);
		while(!cicle){		
		int cnt=paint.breakText(text.substring(start), true, getWidth()-getWidth()/4, measuredWidth);
		Log.d("asd", "cnt="+cnt+",lenght=="+text.substring(start).length());
		if (cnt<text.substring(start).length()){
		// If not everything fits, the line breaks at the last space at index 2 or later within the
		// fitting count; max(cnt,1) keeps the loop moving when no character fits. Example: "ab cd
		// ef" with cnt 5 breaks at index 5, drawing "ab cd".
		end=start+Math.max(cnt,1);
		if (cnt>0) for (int i=cnt;i>1;i--) {	
			if (text.substring(start).charAt(i)==' ') {end=i+start; break;}
			Log.i("asd", "char="+text.substring(start).charAt(i));
			}
		}
		else end=start+text.substring(start).length();		
		Log.e("asd", text.substring(start)+",lenght="+text.substring(start).length()+",end-start="+(end-start));
		// The loop ends once the remaining text fits completely.
		if(text.substring(start).length()>(end-start)) txt=text.substring(start,end);
		else {txt=text.substring(start);cicle=true;}		
		start=end;
			// The baseline sits 1.1 glyph heights below mY, and each line advances 1.5 glyph
			// heights.
			mCanvas.drawText(txt, getWidth()/2, mY+rect.height()*1.1f, paint);
			mY+=rect.height()*1.5f;

	}
		lastY=mY;
}
	
	/**
	 * Moves y down in whole unitSize steps until it is no longer above lastY; example: lastY 300,
	 * unitSize 40, y 250 gives 290, then 330.
	 */
	float checkY(float y){
		if (y<lastY) {
			while (y<lastY) y+=unitSize;
		}
		return y;
	}
	
	protected void onDraw(Canvas canvas){
		canvas.drawARGB(200, 85, 85, 85);
		if (key_rashodi==0) text=res.getString(R.string.help_rashodi_text_r);
		else text=res.getString(R.string.help_rashodi_text_d); 
		// The intro text starts 5 units down in landscape and 6.5 units down in portrait.
		if (getWidth()>getHeight())
			textWrite(text, 0, unitSize*5, 0, canvas);
		else textWrite(text, 0, unitSize*6.5f, 0, canvas);
		path.reset();
		
		float x,y;
		// The anchor is the first list row, or the list itself when it is empty, or y 250 when no
		// list is found.
		ListView v=(ListView)getActivity().findViewById(R.id.list);
		if (v!=null){
			if(v.getCount()>0) {
				v.getChildAt(0).getLocationOnScreen(loc);			
			}
			else v.getLocationOnScreen(loc);
		}
		else loc[1]=250;
		// The finger image is 4x2 units and centred horizontally, one unit below the anchor after
		// it is pushed past the intro text.
		x=getWidth()/2-unitSize*2;
		y=loc[1];
		y=checkY(y)+unitSize;
		rect.set((int)x, (int)y, (int)(x+unitSize*4), (int)(y+unitSize*2));
		canvas.drawBitmap(image, null, rect, paint);
		// lastY is set below the image so the click hint is pushed under it by checkY.
		lastY=y+unitSize*2;
		text=res.getString(R.string.help_rashodi_click);
		
		y=checkY(y)+(unitSize/2);
		textWrite(text, 0, y, 0, canvas);		
		
		text=res.getString(R.string.help_rashodi_double_click);
		y=checkY(y)+(unitSize/2);
		textWrite(text, 0, y, 0, canvas);
		
		View mIcSort=getActivity().findViewById(R.id.ab_sort);
		if(mIcSort!=null){
			mIcSort.getLocationOnScreen(loc);
			 x=loc[0]+mIcSort.getWidth()/2;
			 y=loc[1]+mIcSort.getHeight()/2;
			 paint.setStyle(Paint.Style.STROKE);
			 text=res.getString(R.string.help_rashodi_change);
			 // The first stroke is the arrowhead meeting at the icon centre, drawn with small
			 // corner radii.
			 path.moveTo(x-unitSize/3,y+unitSize);
			 path.lineTo(x, y);
			 path.lineTo(x-unitSize,y+unitSize/3);
			 paint.setPathEffect(corn5);
			 canvas.drawPath(path, paint);
			 // The shaft is added to the same path, so the second drawPath also redraws the head,
			 // this time with the large corner radius.
			 path.moveTo(x,y);
			 path.lineTo(x-unitSize-unitSize/5,y+unitSize);
			 path.lineTo(x-unitSize*2,y+unitSize*2);
			 paint.setPathEffect(corn55);
			 canvas.drawPath(path, paint);
			 paint.setStyle(Paint.Style.FILL);
			 paint.setPathEffect(corn5);
			 // The label is centred on the shaft's end point, half a unit below it.
			 canvas.drawText(text, x-unitSize*2,y+unitSize*2.5f,paint);
		}
		// Only when the filter was visible at construction: the label is drawn at the filter
		// centre inside the dashed box.
		if(mFvis) {
			text=res.getString(R.string.help_rashodi_filtr);
			paint.setTextSize(textSize);
			canvas.drawText(text, filterCenterX, filterCenterY, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(pathEffect);
			canvas.drawPath(pathF, paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}
	
}
}
