/*
 * Shows categories on two tabbed pages, each a category_fr_rashodi built for its position, titled
 * from the rashoddohod array. The tab strip reports the selected page into key_rashodi, which the
 * add action passes to category_new; a RESULT_OK reply replaces the pager adapter so the pages are
 * recreated. The help action opens a full-screen DrawView in a PopupWindow. It draws hint text,
 * arrows at list rows and at the add button, and a picture, and any touch dismisses it.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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

import com.astuetz.PagerSlidingTabStrip;

public class categoryMain extends Fragment {

	static final String TAG = "myLogs";
	static final int PAGE_COUNT = 2;

	/**
	 * Index of the selected tab, sent as key_rashodi to category_new; starts at 0 and changes only
	 * through the page listener.
	 */
	private int key_rashodi;

	/**
	 * Static, so the current adapter and pager belong to the class; each onCreateView and each add
	 * result replaces them.
	 */
	public static MyPagerAdapter adapter;
	public static ViewPager pager;
	
	private PagerSlidingTabStrip tabs;
	View mView2;
	final boolean d = true;
	/**
	 * Request code matched in onActivityResult.
	 */
	final int REQUEST_FRAGMENT = 991;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this the fragment's onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_category, menu);
		inflater.inflate(R.menu.menu_help, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ab_add:
			Intent i1 = new Intent(getActivity(), category_new.class);

			i1.putExtra("key_edit", 2);
			i1.putExtra("key_rashodi", key_rashodi);

			startActivityForResult(i1, REQUEST_FRAGMENT);
			break;
		case R.id.ab_help:
			help();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void help() {

		DrawView mHelpView = new DrawView(getActivity());

		// The popup is raised by the action bar's height above the root view's screen position, so
		// the overlay also spans the action bar area.
		int actionBarHeight = ((ActionBarActivity) getActivity()).getSupportActionBar()
				.getHeight();

		final PopupWindow pop = new PopupWindow(mHelpView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mHelpView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Log.e("asd", "event=" + event.toString() + ",view="
						+ v.toString());
				// Any touch event closes the overlay; returning false leaves the event unconsumed.
				pop.dismiss();

				return false;
			}
		});
		pop.setTouchable(true);

		int[] loc = new int[2];
		mView2.getLocationOnScreen(loc);

		pop.showAtLocation(mView2, Gravity.NO_GRAVITY, loc[0], loc[1] - actionBarHeight);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept in mView2 because help anchors the popup to this root view.
		mView2 = inflater.inflate(R.layout.category_tab, null);

		tabs = (PagerSlidingTabStrip) mView2.findViewById(R.id.tabs);
		pager = (ViewPager) mView2.findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);

		// 4 dp in pixels, used both as the gap between pages and as the tab indicator height; at
		// density 2 that is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The tab strip passes the pager's page changes to this listener, so key_rashodi follows
		// the visible page.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {

				Log.e("asd", "pageSel=" + arg0);
				key_rashodi = arg0;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		tabs.setViewPager(pager);
		tabs.setTextColor(getResources().getColor(R.color.White));
		tabs.setIndicatorHeight(pageMargin);
		tabs.setDividerColor(getResources().getColor(R.color.White));
		tabs.setBackgroundColor(getResources().getColor(R.color.primary_bg800));

		return mView2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("asd", "result bleat v catMain)");
		// After a category is added, a new adapter rebuilds the pages so the lists are read again.
		// The new adapter starts on page 0, so the page of key_rashodi is selected again.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FRAGMENT:
				adapter = new MyPagerAdapter(getChildFragmentManager());
				pager.setAdapter(adapter);
				pager.setCurrentItem(key_rashodi);

				break;
			}
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Read when the adapter is built, so the fragment must be attached; titles are looked up
		 * by position, so the array needs at least PAGE_COUNT entries.
		 */
		private String[] array = getResources().getStringArray(R.array.rashoddohod);

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public CharSequence getPageTitle(int position) {

			return array[position];
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {

			// The same position, 0 or 1, later lands in key_rashodi when the page is selected.
			return category_fr_rashodi.newInstance(position);

		}

	}

	/**
	 * Help overlay drawn top to bottom; lastY tracks the bottom of the last drawn element so
	 * checkY can place the next one below it.
	 */
	class DrawView extends View {

		float unitSize;
		float textSize;
		Resources res;
		Paint paint;
		Rect rect;
		Context ctx;
		int[] loc;
		Path path;
		CornerPathEffect corn5;
		CornerPathEffect corn55;
		Bitmap image;
		Path pathF;
		float lastY;
		boolean first = true;

		public DrawView(Context context) {
			super(context);
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			Log.e("asd", "density=" + metrics.density);
			// unitSize is 20 dp in pixels and scales every length here; at density 2 it is 40 px,
			// giving 32 px text.
			unitSize = metrics.density * 20;

			textSize = unitSize * 0.8f;

			res = getResources();

			paint = new Paint();

			rect = new Rect();

			ctx = context;
			loc = new int[2];
			path = new Path();

			image = BitmapFactory.decodeResource(getResources(),
					R.drawable.palec);

			// Small corner rounding for arrow heads and text, large rounding for the curved arrow
			// shafts.
			corn5 = new CornerPathEffect(unitSize / 10f);
			corn55 = new CornerPathEffect(unitSize * 1f);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(unitSize / 20f);
			paint.setTypeface(Typefaces.get(ctx, Typefaces.FontType.LIGHT));

		}

		// Draws text centered, wrapped at spaces to three quarters of the view width
		void textWrite(String text, float mX, float mY, float mWidth,
				Canvas mCanvas) {
			paint.setPathEffect(corn5);
			int cnt;
			float[] measuredWidth = new float[1];
			int start = 0;
			int end = 0;
			String txt = "1";
			boolean cicle = false;
			
			// The bounds of "1" give the line height: each baseline sits 1.1 heights below mY,
			// then mY moves down 1.5 heights.
			paint.getTextBounds(txt, 0, 1, rect);

			while (!cicle) {
				// breakText counts how many characters of the remaining text fit in three quarters
				// of the view width; at width 800 that is 600 px. A count of 0 ends the loop.
				cnt = paint.breakText(text.substring(start), true, getWidth()
						- getWidth() / 4, measuredWidth);
				Log.d("asd", "cnt=" + cnt + ",lenght==" + text.substring(start).length());
				if (cnt>0)
				{
					if (cnt < text.substring(start).length()) {
						// When the rest does not fit, scans back from the break point to the
						// nearest space, and the next line starts at that space; with no space
						// the line breaks at the measured width, at least one character.
						end = start + Math.max(cnt, 1);
						if (cnt > 0) {
							for (int i = cnt; i > 1; i--) {
								if (text.substring(start).charAt(i) == ' ') {
									end = i + start;
									break;
								}
								Log.i("asd", "char="
										+ text.substring(start).charAt(i));
							}

						}

					} else {
						end = start + text.substring(start).length();
					}
					Log.e("asd", text.substring(start) + ",lenght="
							+ text.substring(start).length() + ",end-start="
							+ (end - start));
					
					// If the end falls before the end of the rest, that part is drawn and the next
					// line starts at end; otherwise the whole rest is drawn and the loop stops.
					if (text.substring(start).length() > end - start) {
						txt = text.substring(start, end);
					} else {
						txt = text.substring(start);
						cicle = true;}
					start = end;
					mCanvas.drawText(txt, getWidth() / 2, rect.height()*1.1f + mY, paint);
					mY += rect.height() * 1.5f;
					
				} else break;
				
			}
			// lastY keeps the position below the last line for checkY.
			lastY = mY;
		}

		/**
		 * Steps y down by whole units until it is no longer above lastY; with y 100, lastY 130 and
		 * unitSize 20 it returns 140. A y at or below lastY comes back unchanged.
		 */
		float checkY(float y) {
			if (y < lastY) {
				for (; y < lastY; y += unitSize) {

				}
			}
			return y;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Alpha 200 of 255 leaves the screen behind partly visible.
			canvas.drawARGB(200, 85, 85, 85);
			String text = res.getString(R.string.help_cat_text);
			
			// Landscape starts the text 5 units down, portrait 6.5.
			if (getWidth() > getHeight())
				textWrite(text, 0, unitSize * 5f, 0, canvas);
			else
				textWrite(text, 0, unitSize * 6.5f, 0, canvas);
			
			path.reset();
			float y = 0;
			ListView v = (ListView) getActivity().findViewById(R.id.listCat);
			int i;
			// Row the sort arrow starts from: 0 in landscape, 1 in portrait; it needs that row and
			// the next, so the list must hold more than i + 1 items.
			if (getWidth() > getHeight())
				i = 0;
			else
				i = 1;
			if (v.getCount() > (i + 1)) {

				View mV1 = v.getChildAt(i).findViewById(R.id.drag_handle);
				mV1.getLocationOnScreen(loc);
				float x = loc[0] + mV1.getWidth() / 2;
				y = loc[1] + mV1.getHeight() / 2;
				View mV2 = v.getChildAt(i + 1).findViewById(R.id.drag_handle);

				mV2.getLocationOnScreen(loc);
				// Vertical distance between the two drag handle centres, taking the second
				// handle's half height as equal to the first's.
				float dlina = loc[1] - y + mV1.getHeight() / 2;

				paint.setStyle(Paint.Style.STROKE);

				// Two-headed arrow: a head at the first centre, a slightly bowed shaft, a head at
				// the second centre; the label sits one unit to the right of the middle.
				path.moveTo(x - unitSize / 3f, y + unitSize);
				path.lineTo(x, y);
				path.lineTo(x + unitSize / 3f, y + unitSize);

				paint.setPathEffect(corn5);
				canvas.drawPath(path, paint);

				path.moveTo(x, y);
				path.lineTo(x + unitSize / 6f, y + dlina / 2f);
				path.lineTo(x, y + dlina);

				paint.setPathEffect(corn55);
				canvas.drawPath(path, paint);

				path.moveTo(x - unitSize / 3f, y - unitSize + dlina);
				path.lineTo(x, y + dlina);
				path.lineTo(x + unitSize / 3f, y - unitSize + dlina);

				paint.setPathEffect(corn5);
				canvas.drawPath(path, paint);

				text = res.getString(R.string.help_cat_sort);

				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(text, x + unitSize, y + dlina / 2f, paint);
				paint.setTextAlign(Paint.Align.CENTER);

				// When the list is too short this block is skipped, y stays 0 and the picture
				// follows the text through checkY.
				lastY = y + mV1.getHeight();
			}
			// Finger picture
			float x = (getWidth() / 2 - unitSize * 2);
			y = checkY(y) + unitSize;
			rect.set((int) x, (int) y, (int) (x + unitSize * 4),
					(int) (y + unitSize * 2));
			canvas.drawBitmap(image, null, rect, paint);

			lastY = y + unitSize * 2;

			// Click hints
			text = res.getString(R.string.help_cat_click);

			// Each hint starts half a unit below the content above it.
			y = checkY(y) + unitSize / 2;
			textWrite(text, 0, y, 0, canvas);

			text = res.getString(R.string.help_cat_double_click);

			y = checkY(y) + unitSize / 2;
			textWrite(text, 0, y, 0, canvas);

			// Arrow to the add button
			View mIcPlus = getActivity().findViewById(R.id.ab_add);
			// With no add button view in the activity, the arrow and its label are skipped.
			if (mIcPlus != null) {
				mIcPlus.getLocationOnScreen(loc);
				float x2 = loc[0] + mIcPlus.getWidth() / 2;
				float y2 = loc[1] + mIcPlus.getHeight() / 2;

				paint.setStyle(Paint.Style.STROKE);
				// The head points at the button's centre from below-left, the shaft curves two
				// units down-left, and the label is centred 2.5 units below the centre.
				path.moveTo(x2 - unitSize / 3f, y2 + unitSize);
				path.lineTo(x2, y2);
				path.lineTo(x2 - unitSize, y2 + unitSize / 3f);

				text = res.getString(R.string.help_cat_new);

				paint.setPathEffect(corn5);
				canvas.drawPath(path, paint);

				path.moveTo(x2, y2);
				path.lineTo(x2 - unitSize - unitSize / 5f, y2 + unitSize);
				path.lineTo(x2 - 2 * unitSize, y2 + 2 * unitSize);

				paint.setPathEffect(corn55);
				canvas.drawPath(path, paint);

				paint.setStyle(Paint.Style.FILL);
				paint.setPathEffect(corn5);
				canvas.drawText(text, x2, y2 + unitSize * 2.5f, paint);

			}
		}
	}

}
