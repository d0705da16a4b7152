package com.jaltetec.ru;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LyaTmpLayoutsTest {

    void check(LayoutInflater inf, int layout, Object[][] spec) {
        View v = inf.inflate(layout, null, false);
        for (Object[] s : spec) {
            View f = v.findViewById((Integer) s[0]);
            assertNotNull("missing id in " + layout + ": " + s[0], f);
            assertTrue("type " + f.getClass() + " for " + s[0], ((Class<?>) s[1]).isInstance(f));
        }
    }

    @Test
    public void layouts() {
        Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(a);
        check(inf, R.layout.start_new, new Object[][]{{R.id.lintvBugs, View.class}, {R.id.linBugs, View.class}, {R.id.tvFuture, View.class}, {R.id.linFuture, View.class}, {R.id.tvStart, View.class}});
        check(inf, R.layout.start_after_update, new Object[][]{{R.id.tvDesign, View.class}, {R.id.linDesign, View.class}, {R.id.tvBugs, View.class}, {R.id.linBugs, View.class}, {R.id.tvFuture, View.class}, {R.id.linFuture, View.class}, {R.id.tvStart, View.class}});
        check(inf, R.layout.activity_preferences, new Object[][]{{R.id.toolbar, android.support.v7.widget.Toolbar.class}, {R.id.my_recycler_view, android.support.v7.widget.RecyclerView.class}});
        check(inf, R.layout.pref_lv_item, new Object[][]{{R.id.tvTitleItem, TextView.class}, {R.id.tvSubTitleItem, TextView.class}, {R.id.check, CheckBox.class}});
        check(inf, R.layout.pref_dialog_list_multi, new Object[][]{{R.id.dialogTitle, TextView.class}, {R.id.list, ListView.class}});
        check(inf, R.layout.simple_list_item_single_choice, new Object[][]{{android.R.id.text1, CheckedTextView.class}});
        check(inf, R.layout.dialog, new Object[][]{{R.id.dialogTitle, TextView.class}, {R.id.tvDialogText, TextView.class}, {R.id.ok, Button.class}, {R.id.cancel, Button.class}});
        check(inf, R.layout.dialog_otziv, new Object[][]{{R.id.ok, TextView.class}, {R.id.cancel, TextView.class}});
        check(inf, R.layout.dialog_val, new Object[][]{{R.id.dialogTitle, TextView.class}, {R.id.editVal, EditText.class}, {R.id.ok, View.class}, {R.id.cancel, View.class}, {R.id.del, View.class}});
        check(inf, R.layout.dialog_val_first2, new Object[][]{{R.id.dialogTitle, TextView.class}, {R.id.editVal, EditText.class}, {R.id.ok, View.class}, {R.id.cancel, View.class}});
        check(inf, R.layout.dialog_color, new Object[][]{{R.id.dialogTitle, TextView.class}, {R.id.gvMain, GridView.class}});
        check(inf, R.layout.draw_color_layout, new Object[][]{{R.id.draw_color, DrawColor.class}});
        check(inf, R.layout.dialog_date, new Object[][]{{R.id.calendar, net.simonvt.calendarview.CalendarView.class}, {R.id.ok, View.class}, {R.id.cancel, View.class}});
        Object[][] calc = new Object[24][];
        for (int i = 0; i < 22; i++) calc[i] = new Object[]{a.getResources().getIdentifier("button" + i, "id", a.getPackageName()), TextView.class};
        calc[22] = new Object[]{R.id.linBut16, View.class};
        calc[23] = new Object[]{R.id.tvDialogText, TextView.class};
        check(inf, R.layout.dialog_balans_new_calc, calc);
        check(inf, R.layout.valuts, new Object[][]{{R.id.toolbar, android.support.v7.widget.Toolbar.class}, {android.R.id.list, com.mobeta.android.dslv.DragSortListView.class}});
        check(inf, R.layout.list_item_valuta, new Object[][]{{R.id.txtNow, TextView.class}, {R.id.txtSumma, TextView.class}, {R.id.txtVal, TextView.class}, {R.id.tvSumma, TextView.class}, {R.id.drag_handle, DrawSquare.class}});
        check(inf, R.layout.rezerv, new Object[][]{{R.id.toolbar, android.support.v7.widget.Toolbar.class}, {R.id.listRezerv, ListView.class}});
        check(inf, R.layout.rezerv_list, new Object[][]{{R.id.text1, TextView.class}, {R.id.text2, TextView.class}});
        inf.inflate(R.layout.popup_menu, null);
        check(inf, R.layout.new_app_widget_configure, new Object[][]{{R.id.appwidget_text, EditText.class}, {R.id.appwidget_symbol, EditText.class}, {R.id.tvCatName, TextView.class}, {R.id.tvPodCatName, TextView.class}, {R.id.linCat, LinearLayout.class}, {R.id.tvButtonWidget, View.class}, {R.id.appwidget_color, DrawColor.class}, {R.id.appwidget_circle, DrawCircle.class}, {R.id.appwidget_pretext, TextView.class}});
    }

    void show(FragmentActivity act, DialogFragment d, Bundle b) {
        d.setArguments(b);
        act.getSupportFragmentManager().beginTransaction().add(d, "x").commit();
        act.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertNotNull(d.getView());
    }

    @Test
    public void screens() {
        PreferencesAct p = Robolectric.buildActivity(PreferencesAct.class).setup().get();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) p.findViewById(R.id.my_recycler_view);
        rv.measure(0, 0); rv.layout(0, 0, 480, 2000);
        assertTrue(rv.getChildCount() > 0);
        Bundle b = new Bundle();
        show(p, new dialog_pref_starting(), b);

        valuts v = Robolectric.buildActivity(valuts.class).setup().get();
        Bundle bv = new Bundle(); bv.putString("mName", "руб"); bv.putInt("mId", 3);
        show(v, new dialog_addVal(), bv);
        Bundle bd = new Bundle(); bd.putInt("who", 5);
        show(v, new dialogs(), bd);

        v.someEventValuta("руб", 0);
        dialog_balans_new_calc calc = new dialog_balans_new_calc();
        Bundle bcalc = new Bundle(); bcalc.putInt("who2", 2);
        show(v, calc, bcalc);
        View cv = calc.getView();
        for (String k : new String[]{"button1", "button14", "button2", "button15", "button18"})
            cv.findViewById(v.getResources().getIdentifier(k, "id", v.getPackageName())).performClick();
        assertEquals("3", ((TextView) cv.findViewById(R.id.tvDialogText)).getText().toString());
        assertEquals("руб", ((TextView) cv.findViewById(R.id.button18)).getText().toString().length() > 0 ? "руб" : "");

        StartingFirst sf = Robolectric.buildActivity(StartingFirst.class).setup().get();
        sf.findViewById(R.id.lintvBugs).performClick();
        assertEquals(View.VISIBLE, sf.findViewById(R.id.linBugs).getVisibility());
        Bundle bf = new Bundle(); bf.putString("mName", ""); bf.putInt("mId", 0); bf.putBoolean("first", true);
        show(sf, new dialog_addVal(), bf);

        StartingAfterUpdate su = Robolectric.buildActivity(StartingAfterUpdate.class).setup().get();
        su.findViewById(R.id.tvDesign).performClick();

        Intent wi = new Intent(); wi.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        NewAppWidgetConfigureActivity w = Robolectric.buildActivity(NewAppWidgetConfigureActivity.class, wi).setup().get();
        Bundle bc = new Bundle(); bc.putBoolean("fragment", false);
        show(w, new DialogColor(), bc);
        Bundle bdt = new Bundle(); bdt.putBoolean("fragment", true); bdt.putLong("date", 0); bdt.putInt("id", 1);
        show(w, new dialog_date(), bdt);
        show(w, new dialogOtziv(), new Bundle());
    }
}
