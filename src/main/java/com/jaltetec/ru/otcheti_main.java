/*
 * Shows a pager of report pages and lets the user change which kind of page and which of two modes
 * it shows. onCreateView reads the mode from the arguments, puts a filter fragment into frFiltr,
 * restores the spinner choice from preferences, adds that spinner to the action bar and sets up a
 * 1000-page pager that opens on its middle page. The menu toggle flips key_rashodi and a spinner
 * choice changes mRazdel. Each change rebuilds the pager so that getItem runs again with the new
 * values. The help item covers the screen with a DrawView popup that a single touch dismisses.
 */
package com.jaltetec.ru;

import android.content.Context;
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
import android.support.v7.app.ActionBar;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class otcheti_main extends Fragment {
    /**
     * Holds 0 or 1. It is static, so every instance shares it. It is set from the "key_rashodi"
     * argument, toggled by the menu and passed to each page and to the filter.
     */
    static int key_rashodi = 0;

    private Resources res;
    /**
     * Static and assigned in onCreateView, so the menu and spinner handlers act on the pager of
     * the most recently created view and fail if none was created yet.
     */
    static ViewPager pager;
    static MyFragmentPagerAdapter pagerAdapter;
    final boolean enabled = true;
    View mView2;
    /**
     * Selects the page class in getItem: 0 gives otcheti_fragment, any other value gives
     * otcheti_fragment_dinamic.
     */
    public int mRazdel = 0;
    /**
     * False until the first onItemSelected, which the Spinner delivers for its initial selection.
     * That call is skipped so it neither writes the preference nor rebuilds the pager.
     */
    private boolean tempSpin = false;
    static final String TAG = "myLogs";
    /**
     * With the pager opened on page 500, the user can swipe about 500 pages either way.
     */
    static final int PAGE_COUNT = 1000;
    static final int REQUEST_FRAGMENT = 99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_otchet, menu);
        inflater.inflate(R.menu.menu_help, menu);
        inflater.inflate(R.menu.menu_filtr, menu);

        // Assigned here too, because onOptionsItemSelected reads res for the toggle title.
        res = getResources();
        // The title names the current mode: category_title_rashod for 0, category_title_dohod for
        // 1.
        menu.findItem(R.id. ab_change_RD).setTitle(key_rashodi==0 ? res.getString(R.string.category_title_rashod) : res.getString(R.string.category_title_dohod));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd..."+item.getItemId()+"  "+item.getTitle());
        switch (item.getItemId()) {
            case R.id.ab_help:
                help();
                break;

            case R.id. ab_change_RD:
                // Flips 0 to 1 and 1 to 0.
                key_rashodi = (key_rashodi==0) ? 1: 0;
                item.setTitle(key_rashodi==0 ? res.getString(R.string.category_title_rashod) : res.getString(R.string.category_title_dohod));
                Log.i("asd", "do" + getFragmentManager().getFragments().toString());

                int pageIndex = pager.getCurrentItem(); // Сохранение текущего fragment
                // Resetting the adapter makes the pager discard its pages and call getItem again,
                // so the pages pick up the new key_rashodi. Because setAdapter returns to page 0,
                // the saved index is restored, so a user on page 503 stays on 503.
                pagerAdapter.notifyDataSetChanged(); // обновление pagerAdapter
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(pageIndex);        // возврат на текущий fragment

                Log.i("asd", "current=" + pageIndex);
                // Replaces the filter so its "who" argument follows the new mode.
                initFragFiltr();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //    Help (попап подсказки)
    public void help() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DrawView mHelpView = new DrawView(getActivity());
        // Subtracted from the popup's y below, so the overlay also covers the action bar area.
        int actionBarHeight = ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();

        final PopupWindow pop = new PopupWindow(mHelpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Any touch on the overlay closes it; returning false leaves the event unconsumed.
        mHelpView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("asd", "event=" + event.toString() + ",view=" + v.toString());
                pop.dismiss();
                return false;
            }
        });
        pop.setTouchable(true);

        int[] loc=new int[2];
        // The popup is anchored at the screen position of this fragment's root view.
        mView2.getLocationOnScreen(loc);
        pop.showAtLocation(mView2, Gravity.NO_GRAVITY, loc[0], loc[1]-actionBarHeight);
    }

    /**
     * Draws the help overlay. It places its hints by the on-screen positions of views in the
     * activity: the first list row, the mode toggle item and the filter container.
     */
    class DrawView extends View {
        Paint paint;
        Rect rect;
        Context ctx;
        int[] loc;
        float unit = 50;
        float mTS = 43;
        float  xF =0, yF =0;
        boolean mFvis=false;
        /**
         * Bottom of the last drawn text or image; checkY pushes later items below it.
         */
        float lastY;
        Resources res;

        Path path, pathF;
        Bitmap  image;
        CornerPathEffect corn5, corn55;
        PathEffect peF;

        public DrawView(Context context) {
            super(context);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Log.e("asd", "density=" + metrics.density);
            // Scales the layout to screen density. At density 2.0, unit is 40 px, text is 32 px
            // and strokes are 2 px wide.
            unit = 20 * metrics.density;
            mTS = unit * (float) 0.8;
            res = getResources();

            paint = new Paint();
            rect = new Rect();
            ctx = context;
            loc = new int[2];
            path = new Path();
            image = BitmapFactory.decodeResource(getResources(), R.drawable.palec);
            // Small radius for text and the arrowhead, and a full-unit radius for the curved arrow
            // shaft.
            corn5 = new CornerPathEffect(unit / 10);
            corn55 = new CornerPathEffect(unit);

            paint.setTextSize(mTS);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(unit/20);
            paint.setTypeface(Typefaces.get(ctx, Typefaces.FontType.LIGHT));

            // ComposePathEffect applies its inner effect first, so the outline is jittered first,
            // then rounded, then dashed. With unit 40 the dashes are 16 px on and 4 px off.
            peF = new ComposePathEffect( new DashPathEffect(new float[]{unit/(float)2.5, unit/10}, 0), corn55);
            peF = new ComposePathEffect( peF ,  new DiscretePathEffect(unit, unit/10));
            pathF=new Path();
            View v =getActivity().findViewById(R.id.frFiltr);
            // The filter outline and label are prepared only when the filter container is visible,
            // and onDraw checks mFvis before drawing them. The rectangle is inset by unit/5 at the
            // left, right and bottom.
            if (v.getVisibility()==VISIBLE) {
                mFvis = true;
                v.getLocationOnScreen(loc);
                Log.e("asd", "x="+loc[0]+",y="+loc[1]+",\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd="+v.getHeight());
                pathF.addRect(loc[0]+unit/5, loc[1],  loc[0]+v.getWidth()-unit/5, loc[1]+v.getHeight()-unit/5, Path.Direction.CW);
                xF =  loc[0]+(v.getWidth()/2);
                yF = loc[1]+(v.getHeight()/2);
            }
        }

        /**
         * Word-wraps text into lines no wider than three quarters of the view and draws each line
         * centred on the view. Line height comes from the bounds of "1": each line's baseline is
         * 1.1 heights below mY, and mY then advances 1.5 heights. On an 800 px wide view the lines
         * are at most 600 px. Empty text yields one empty line. lastY ends below the last line.
         */
        void textWrite (String text, float mX, float mY, float mWidth, Canvas mCanvas) {
            String txt="1";
            paint.setPathEffect(corn5);
            paint.setStyle(Paint.Style.FILL);
            int end=0;
            int start=0;
            float mW=getWidth()/4;
            boolean cicle=false;
            float[] mWidths={mWidth};
            paint.getTextBounds(txt, 0, 1, rect);

            while (!cicle) {
                // mWidths only receives the measured width; the wrap limit is the third argument.
                int cnt = paint.breakText(text.substring(start), true, getWidth()- mW, mWidths);
                Log.d("asd", "cnt=" + cnt + ",lenght==" + text.substring(start).length());

                if (cnt < text.substring(start).length()) {
                    // This walks back from the first character that does not fit to the
                    // nearest space, and the line ends before that space. Indexes 0 and 1 are
                    // never taken as a break point. With no space the line ends at the limit,
                    // at least one character.
                    end=start+Math.max(cnt,1);
                    if (cnt>0) {
                        for (int i=cnt; i>1; i--) {
                            if (text.substring(start).charAt(i)==' ') {
                                // The line ends before the space, so the next line begins with
                                // that space.
                                end=i+start;
                                break;
                            }
                            Log.i("asd", "char=" + text.substring(start).charAt(i));
                        }
                    }
                }
                else end=start+text.substring(start).length();
                Log.e("asd",text.substring(start)+",lenght="+text.substring(start).length()+",end-start="+(end-start));

                // If text remains past end, only this line is drawn; otherwise the rest is drawn
                // and the loop stops.
                if (text.substring(start).length()>(end-start)) txt = text.substring(start, end);
                else {
                    txt = text.substring(start);
                    cicle = true;
                }

                start=end;
                mCanvas.drawText(txt, getWidth() /2, mY+rect.height()*(float)1.1, paint);
                mY=mY+rect.height()*(float)1.5;
            }
            lastY=mY;
        }

        // проверяет возвращаемое значение Y на пересечение с предыдущим текстом
        float checkY (float y) {
            // Moves y down in whole units until it is at least lastY. With lastY 130, y 100 and
            // unit 40, the result is 140.
            if (y<lastY)
                while (y<lastY) {y=y+unit;}
            return y;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Translucent grey backdrop, alpha 200 of 255.
            canvas.drawARGB(200, 85, 85, 85);
            String text = res.getString(R.string.help_otchet_text);
            // Landscape starts the text at 5 units, portrait at 6.5.
            if (getWidth()> getHeight()) textWrite(text, 0, unit*5, 0, canvas);
            else textWrite(text, 0, unit*(float)6.5, 0, canvas);
            path.reset();
            float x, y;
            ListView v=(ListView) getActivity().findViewById(R.id.list);
            // The finger goes by the first list row, or by the list itself when it is empty. With
            // no list, loc keeps whatever it last held.
            if (v!=null && v.getCount()>0) v.getChildAt(0).getLocationOnScreen(loc);
            else if (v!=null) v.getLocationOnScreen(loc);

            // Палец
            x = (getWidth() / 2) - unit * 2;
            y = loc[1];
            y=checkY(y)+unit;
            // The bitmap is scaled into a 4 by 2 unit box centred horizontally, at least one unit
            // below the earlier text.
            rect.set((int) x, (int) y, (int) (x + unit * 4), (int) (y + unit * 2));
            canvas.drawBitmap(image, null, rect, paint);
            // Marks the bitmap's bottom so the captions below start under it.
            lastY=y+unit*2;

            // Клик
            String txt = res.getString(R.string.help_otchet_click);
            // Each caption starts half a unit below the point that checkY moved past the previous
            // block.
            y=checkY(y)+unit/2;
            textWrite(txt, 0, y, 0, canvas);

            // Повторный клик
            txt = res.getString(R.string.help_otchet_double_click);
            y=checkY(y)+unit/2;
            textWrite(txt, 0, y, 0, canvas);

            // ИК
            View mIcChange = getActivity().findViewById(R.id. ab_change_RD);
            // The arrow tip sits at the centre of the toggle item's view.
            mIcChange .getLocationOnScreen(loc);
            x = loc[0]+mIcChange .getWidth()/2;
            y = loc[1]+mIcChange .getHeight()/2;
            paint.setStyle(Paint.Style.STROKE);
            txt = res.getString(R.string.help_otcheti_RorD);

            // Arrowhead: two short strokes that meet at the tip.
            path.moveTo(x-unit/(float)(3), y+unit);
            path.lineTo(x, y);
            path.lineTo(x-unit, y+unit/(float)(3));
            paint.setPathEffect(corn5);
            canvas.drawPath(path, paint);

            // The path still holds the arrowhead, so this draw strokes the head and the down-left
            // shaft together with the larger corner radius.
            path.moveTo(x, y);
            path.lineTo(x-unit-unit/5, y+unit);
            path.lineTo(x-unit*2, y+unit*2);
            paint.setPathEffect(corn55);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(corn5);
            // The caption is centred under the arrow, 2.5 units below the tip.
            canvas.drawText(txt, x, y + unit * (float) 2.5, paint);

            if (mFvis) {
                txt = res.getString(R.string.help_otcheti_filtr);
                paint.setTextSize(mTS);
                canvas.drawText(txt, xF, yF, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(peF);
                canvas.drawPath(pathF, paint);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView2 = inflater.inflate(R.layout.history_main, null);
         // getArguments() must not be null here; getInt gives 0 when the key is absent.
         key_rashodi = getArguments().getInt("key_rashodi");

        initFragFiltr();
        res = getResources();
        // Must run before spinAB so the spinner opens on the stored choice.
        readRazdel();
        spinAB();

        pager = (ViewPager) mView2.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(500);
        return mView2;
    }


        // АКТЙШНБАР, спиннер
    public void spinAB() {
        ArrayList<Map<String, Object>> dataAB = new ArrayList<Map<String, Object>>(2);
        Map<String, Object> mAB;
        String[] ab = getResources().getStringArray(R.array.otcheti_spin_ab);
        // Reads exactly three entries, so otcheti_spin_ab needs at least three items.
        for (int i=0; i<3; i++) {
            mAB = new HashMap<String, Object>();
            mAB.put("name", ab[i]);
            dataAB.add(mAB);
        }

        String[] fromSpinAB2 = {"name"};
        int[] toSpinAB2 = {R.id.text};

        SimpleAdapter spinAdapterAB2;
        spinAdapterAB2 = new SimpleAdapter(getActivity(), dataAB, R.layout.spin_item_ab_otchet, fromSpinAB2, toSpinAB2);
        spinAdapterAB2.setDropDownViewResource(R.layout.spin_rashodi_drop_bar);

        Log.d("asd", "создание ActionBar");
        ActionBar bar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        // The spinner becomes the action bar's custom view and the title is blanked in its place.
        bar.setDisplayShowCustomEnabled(true);
        bar.setTitle("");

        Spinner spin=new Spinner(getActivity());
         spin.setBackgroundResource(R.drawable.spinner_background_ab_example);
        spin.setAdapter(spinAdapterAB2);
        // The selection is set before the listener is attached; the tempSpin flag absorbs the
        // callback that follows.
        spin.setSelection(mRazdel);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mRazdel=position;
                if (tempSpin) {
                    Log.i("asd", "выбор в спинере");
                    // The choice is saved first, then the pager is rebuilt so getItem picks the
                    // other page class.
                    writeRazdel();

                    int pageIndex = pager.getCurrentItem(); // Сохранение текущего fragment
                    pagerAdapter.notifyDataSetChanged(); // обновление pagerAdapter
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(pageIndex);        // возврат на текущий fragment
                }
                tempSpin=true;

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        bar.setCustomView(spin);
    }

    public void readRazdel() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to 0, the first spinner entry, when nothing was stored.
        mRazdel = sp.getInt("otcheti_razdel", 0);
    }

    public void writeRazdel() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("otcheti_razdel", mRazdel);
        // commit writes the preference synchronously before returning.
        ed.commit();
    }


    public void initFragFiltr() {
        // Works in the manager that holds this fragment, replacing any filter already in frFiltr.
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        fr.setTransition(FragmentTransaction.TRANSIT_NONE);
        Fragment mFfiltr;
        mFfiltr = new frag_filtr();
        Bundle mBN= new Bundle();
        // "who" is 3 when key_rashodi is 0 and 4 when it is 1.
        mBN.putInt("who", key_rashodi+3);
        mFfiltr.setArguments (mBN);

        fr.replace(R.id.frFiltr, mFfiltr);
        fr.commit();
    }

    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        // Возвращает количество фрагментов для отображения во ViewPager
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
        // Возвращает фрагмент для отображения на позиции
        @Override
        public Fragment getItem(int position) {
             // Reads mRazdel and key_rashodi when each page is created, so pages that already
             // exist keep the old values until the adapter is reset.
             return (mRazdel==0 ? otcheti_fragment.newInstance(position, key_rashodi) : otcheti_fragment_dinamic.newInstance(position, key_rashodi));
        }
    }

}
