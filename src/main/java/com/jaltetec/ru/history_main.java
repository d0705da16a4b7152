/*
 * Shows a paged history screen. onCreateView inflates the layout, puts a filter fragment into the
 * frFiltr container and fills a ViewPager with PAGE_COUNT pages, each made by
 * history_fragment.newInstance. Choosing the help menu item opens a full-screen PopupWindow
 * holding DrawView, which paints a translucent overlay with wrapped help text, a picture near the
 * first list row and, when the filter area is visible, an outline around it. onActivityResult
 * reattaches the adapter and refreshes its pages. pager and pagerAdapter are static, so every
 * instance of this fragment shares them.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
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
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

public class history_main extends Fragment {

	final boolean enabled = true;
	static final String TAG = "myLogs";
	static final int REQUEST_FRAGMENT = 99;
	/**
	 * The adapter reports this fixed count, and onCreateView opens at PAGE_COUNT/2 = 500, which
	 * leaves 500 pages before the start and 499 after it.
	 */
	static final int PAGE_COUNT = 1000;
	// adapter that will supply pages
	static PagerAdapter pagerAdapter;
	// ViewPager as a container of pages
	static ViewPager pager;
	
	/**
	 * Root view from onCreateView; help() anchors the popup to it and reads its screen position,
	 * so help() must not run before onCreateView.
	 */
	View mView2;
	
	
	public history_main() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this call the framework never calls this fragment's onCreateOptionsMenu or
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 // Both menu resources go into the same menu, so the help and filter items appear
		 // together.
		 inflater.inflate(R.menu.menu_help, menu);
		 inflater.inflate(R.menu.menu_filtr, menu);
		 super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd..." + item.getItemId()+"  "+item.getTitle());
		// Only ab_help is handled here, and every item is still passed to the superclass, whose
		// result is returned.
		switch (item.getItemId()) {
		case R.id.ab_help:
			help();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	//вывод помощи по текущему фрагменту
	public void help (){
		DrawView mHelpView = new DrawView(getActivity()); 
		// The cast requires the host to be an ActionBarActivity. The popup's y is the root view's
		// screen y minus this height.
		int actionBarHeight = ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();
		final PopupWindow pop = new PopupWindow(mHelpView,WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT);
		// The first touch anywhere on the overlay closes it. Returning false leaves the event
		// unconsumed.
		mHelpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("asd","event="+event.toString()+",view="+v.toString());
				pop.dismiss();
				return false;
			}
		});
		pop.setTouchable(true);
		int [] loc = new int[2];
		mView2.getLocationOnScreen(loc);
		// With NO_GRAVITY, the coordinates are the popup's top-left corner in screen pixels.
		pop.showAtLocation(mView2, Gravity.NO_GRAVITY, loc[0], loc[1]-actionBarHeight);
	}
	
	class DrawView extends View {
		String text;
		/**
		 * h is the layout unit for the overlay. The constructor sets it to 20dp in pixels: at
		 * density 2, h = 40, text size = 32 and stroke width = 2.
		 */
		float h =50,xF=0,yF=0;
		Path path;
		int[] loc;
		boolean mFvis=false;
		Context ctx;
		Paint p;
		Rect rect;
		float mTS;
		PathEffect peF;
		Resources res;
		/**
		 * Bottom of the last thing drawn. textWrite and onDraw set it, and checkY reads it so
		 * later items don't overlap earlier ones.
		 */
		float lastY;
		Bitmap image;
		CornerPathEffect corn5,corn55;
		Path pathF;
		
		public DrawView(Context context) {
			super(context);
			DisplayMetrics metrics = new DisplayMetrics();
			
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.e("asd", "density="+metrics.density);
			h=20*metrics.density;
			mTS=h*0.8f;
			res=getResources();
			p = new Paint(); 
			rect = new Rect();
			ctx=context;
			loc = new int[2];
			path = new Path();
			image = BitmapFactory.decodeResource(getResources(),R.drawable.palec);
			
			corn5 = new CornerPathEffect(h/10);
			corn55= new CornerPathEffect(h/1);
			p.setTextSize(mTS);
			p.setStyle(Paint.Style.FILL);
			p.setTextAlign(Paint.Align.CENTER);
			p.setColor(Color.WHITE);
			p.setStrokeWidth(h/20);
			p.setTypeface(Typefaces.get(ctx,Typefaces.FontType.LIGHT));
			float [] intervals =  new float[]{h/2.5f,h/10};
			float phase =0;
			peF = new ComposePathEffect(new DashPathEffect(intervals, phase), corn55);
			// The outline effect runs the discrete jitter first (segments of length h, deviation
			// h/10), then corners of radius h, then dashes. For h = 40 the dashes are 16 px on and
			// 4 px off.
			peF = new ComposePathEffect(peF, new DiscretePathEffect(h, h/10));
			pathF = new Path(); 
			// The filter is outlined only if frFiltr is visible when the view is built. Its
			// position is captured once here.
			View v = getActivity().findViewById(R.id.frFiltr);
			if(v.getVisibility()==View.VISIBLE){
				mFvis=true;
				v.getLocationOnScreen(loc);
				Log.e("asd","x="+loc[0]+",y="+loc[1]+",\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd="+v.getHeight());
				// The rectangle is inset by h/5 on the left, right and bottom but not the top.
				pathF.addRect(loc[0]+h/5, loc[1],loc[0]+v.getWidth()-h/5, loc[1]+v.getHeight()-h/5,Path.Direction.CW);
				xF=loc[0]+v.getWidth()/2;
				yF=loc[1]+v.getHeight()/2;
			}
		}

		/**
		 * Centres each line horizontally and wraps at 3/4 of the view width. It breaks at the last
		 * space found before the limit, or at the limit when there is none.
		 */
		void textWrite(String text,float mX,float mY,float mWidth,Canvas mCanvas){
			p.setPathEffect(corn5);
			p.setStyle(Paint.Style.FILL);
			float[]  measuredWidth = new float[1];
			int ost=0;
			int end=0;
			int cnt;
			String txt = "1";
			boolean cicle=false;
			// The bounds of "1" give the line height: each line's baseline is 1.1 heights below
			// mY, and the next line starts 1.5 heights lower.
			p.getTextBounds(txt, 0, 1, rect);
			while(!cicle){
				cnt = p.breakText(text.substring(ost),true,getWidth()-getWidth()/4,measuredWidth);
				Log.d("asd", "cnt="+cnt+",lenght=="+text.substring(ost).length());
				if(cnt<text.substring(ost).length()){
					// At least one character is taken per line, so the loop always moves forward
					// even when nothing fits.
					end = Math.max(cnt,1)+ost;
					if(cnt>0){
						// The scan backs up from cnt toward index 2 looking for a space. For the
						// remainder "ab cd ef" with cnt = 5, charAt(5) is a space, so the line is
						// "ab cd" and the next remainder is " ef".
						for(int i=cnt;i>1;i--){
							if(text.substring(ost).charAt(i)==' '){
								end = i+ost;
								break; }
								else{Log.i("asd", "char="+text.substring(ost).charAt(i));}
						}
						
					}
					
				}
				else{end=ost+text.substring(ost).length();}
				
				Log.e("asd", text.substring(ost)+",lenght="+text.substring(ost).length()+",end-start="+(end-ost));
				// If text remains past end, this piece is drawn and the loop continues. Otherwise
				// the whole remainder is drawn and the loop stops.
				if (text.substring(ost).length()>(end-ost)){
					txt=text.substring(ost,end);}
				else{txt=text.substring(ost);cicle=true;}

				ost=end;
				mCanvas.drawText(txt, getWidth()/2, mY+rect.height()*1.1f, p);
				mY+=rect.height()*1.5f;
			}
			lastY=mY;
			
		}
		
		/**
		 * y moves down in steps of h until it reaches lastY. For example, with lastY = 300, h = 40
		 * and y = 230, the result is 310.
		 */
		float checkY (float y) { //y-проверяемая координата,текущая
			if(y<lastY) {
				while(y<lastY) {y+=h;}
				return y;
			}else {return y;}
		}

		
		@Override
		protected void onDraw(Canvas canvas) {
			// Alpha 200 of 255 leaves the screen below partly visible.
			canvas.drawARGB(200, 85, 85, 85);
			//текст
			text = res.getString(R.string.help_history_text);
			// The text starts at 5h in landscape and 6.5h in portrait.
			if(getWidth()>getHeight())textWrite(text, 0,h*5, 0, canvas);
			else textWrite(text, 0,h*6.5f, 0, canvas);
			
			path.reset();
			// The picture follows the first row of the list, or the list itself when it is empty.
			// If there is no list, loc keeps its earlier contents.
			ListView v = (ListView) getActivity().findViewById(R.id.list);
			if(v !=null && v.getCount()>0){
				v.getChildAt(0).getLocationOnScreen(loc);}
			else if(v !=null) {v.getLocationOnScreen(loc);}
			
			// The picture is 4h wide and 2h tall, centred horizontally.
			float x = getWidth()/2-2*h;
			float y = loc[1];
			// создаем картинку
			y=checkY(y)+h;
			rect.set((int)x,(int)y,(int)(x+h*4),(int)(y+h*2));
			canvas.drawBitmap(image, null, rect, p);
			lastY=y+h*2;
			//активные кнопки
			text = res.getString(R.string.help_history_click);
			// Because lastY is exactly y + 2h, checkY returns the picture's bottom, and the text
			// starts h/2 below it.
			y=checkY(y)+h/2;
			textWrite(text, 0,y, 0, canvas);
			
			if(mFvis){
				text = res.getString(R.string.help_history_filtr);
				// The label is centred on the filter area because the paint's alignment is CENTER.
				// The outline is then stroked with the composed effect.
				p.setTextSize(mTS);
				canvas.drawText(text, xF, yF, p);
				p.setStyle(Paint.Style.STROKE);
				p.setPathEffect(peF);
				canvas.drawPath(pathF, p);
			}
		}
	}
	
	// создаем лист и вставляем во ViewPager
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView2 = inflater.inflate(R.layout.history_main, null);
		
		// This goes through the fragment manager that holds this fragment, not the child manager
		// the pager uses.
		initFragFiltr();
		
		pager = (ViewPager) mView2.findViewById(R.id.pager);
		// With the child fragment manager, the page fragments are nested inside this fragment.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(PAGE_COUNT/2);
		
		return mView2;
	}

	
	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		

		@Override
		public Fragment getItem(int position) {
			// A new page fragment is made for each requested position. FragmentStatePagerAdapter
			// keeps only the pages near the current one and saves the state of the others.
			return history_fragment.newInstance(position);

		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

	}


	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 Log.e("asd","result bleat v main history)");
		// Reattaching the adapter rebuilds the pages, and the saved
		// index keeps the position.
		if(resultCode==Activity.RESULT_OK){int c=pager.getCurrentItem();
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(c);}
		
		switch(requestCode) {
		 case REQUEST_FRAGMENT: 		//результат от HistoryMain вьюпейджер
			 Log.e("asd", "result v historyMain fragment?)");
			  // For REQUEST_FRAGMENT this also makes the adapter update its pages.
			  pagerAdapter.notifyDataSetChanged();
				
				break;	
			default: break;
		}
	 }
	 
	 public void initFragFiltr(){
			FragmentTransaction fr = getFragmentManager().beginTransaction();
			fr.setTransition(FragmentTransaction.TRANSIT_NONE);
			Fragment fragment = new frag_filtr();
			
			Bundle args = new Bundle(); 
			// frag_filtr receives "who" = 0 in its arguments.
			args.putInt("who", 0); 
			fragment.setArguments(args);
			fr.replace(R.id.frFiltr, fragment);
			// commit only schedules the transaction, so the fragment is not attached when this
			// method returns.
			fr.commit();
		}
	
	
	 @Override
	    public void onDestroy() {
	        // This callback and the lifecycle overrides below only log and defer to the
	        // superclass.
	        Log.d("asd_fr_Mhistory", "onDestroy");
	        super.onDestroy();
	    }

	    @Override
	    public void onDetach() {
	        Log.d("asd_fr_Mhistory", "onDetach");
	        super.onDetach();
	    }

	    @Override
	    public void onDestroyView() {
	        Log.d("asd_fr_Mhistory", "onDestroyView");
	        super.onDestroyView();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        Log.d("asd_fr_Mhistory", "onResume");
	    }

	    @Override
	    public void onPause() {
	        Log.d("asd_fr_Mhistory", "onPause");
	        super.onPause();
	    }

	    @Override
	    public void onStart() {
	        super.onStart();
	        Log.d("asd_fr_Mhistory", "onStart");
	    }

	    @Override
	    public void onStop() {
	        Log.d("asd_fr_Mhistory", "onStop");
	        super.onStop();
	    }
	
}
