package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LybTmpLayoutsTest {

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
        check(inf, R.layout.balans, new Object[][]{{android.R.id.list, com.mobeta.android.dslv.DragSortListView.class}, {R.id.fab, com.melnykov.fab.FloatingActionButton.class}, {R.id.linBalAll, LinearLayout.class}});
        check(inf, R.layout.list_item_schet_group, new Object[][]{{R.id.tvSumma, TextView.class}, {R.id.tvName, TextView.class}, {R.id.drag_handle, DrawCircle.class}, {R.id.linChildList, LinearLayout.class}});
        check(inf, R.layout.list_item_schet_child, new Object[][]{{R.id.tvSumma, TextView.class}, {R.id.tvValuta, TextView.class}});
        check(inf, R.layout.list_item_schet_balans, new Object[][]{{R.id.tvBalAll, TextView.class}, {R.id.tvBalAllVal, TextView.class}});
        check(inf, R.layout.schet_new_or_edit, new Object[][]{{R.id.toolbar, android.support.v7.widget.Toolbar.class}, {R.id.tvSchetNewFirst, View.class}, {R.id.editName, EditText.class}, {R.id.drColor, DrawColor.class}, {R.id.linForNewBalans, LinearLayout.class}, {R.id.butSave, View.class}});
        View it = inf.inflate(R.layout.item_balans_schet_new, null, false);
        assertTrue(it.findViewById(R.id.linBalansItem) instanceof LinearLayout);
        assertEquals(R.id.tvSumma, ((LinearLayout) it.findViewById(R.id.linBalansItem)).getChildAt(0).getId());
        check(inf, R.layout.item_balans_schet_new, new Object[][]{{R.id.tvSumma, TextView.class}, {R.id.tvVal, TextView.class}});
        check(inf, R.layout.list_item_balans_change, new Object[][]{{R.id.tvSumma, TextView.class}, {R.id.tvVal, TextView.class}});
        for (int l : new int[]{R.layout.spin_item_obmen_schet, R.layout.spin_item_obmen_schet_drop})
            check(inf, l, new Object[][]{{R.id.tvNameSchet, TextView.class}, {R.id.linBal, LinearLayout.class}, {R.id.img, DrawCircle.class}});
        check(inf, R.layout.rashodi_util_new, new Object[][]{{R.id.editOpis, EditText.class}, {R.id.butSave, TextView.class}, {R.id.linDate, View.class}, {R.id.tvDay, TextView.class}, {R.id.tvMonth, TextView.class}, {R.id.tvYear, TextView.class}, {R.id.tvDateText, TextView.class}, {R.id.tvError, TextView.class}, {R.id.tvSumma, TextView.class}, {R.id.linSumma, View.class}, {R.id.linCat, View.class}, {R.id.img, DrawCircle.class}, {R.id.tvOper, TextView.class}, {R.id.spinSchet, Spinner.class}, {R.id.tvCatName, TextView.class}, {R.id.tvPodCatName, TextView.class}, {R.id.spinCat, View.class}});
        check(inf, R.layout.schet_move, new Object[][]{{R.id.editOpis, EditText.class}, {R.id.butMove, TextView.class}, {R.id.linDate, View.class}, {R.id.tvDay, TextView.class}, {R.id.tvMonth, TextView.class}, {R.id.tvYear, TextView.class}, {R.id.tvDateText, TextView.class}, {R.id.tvError, TextView.class}, {R.id.spinSchetFrom, Spinner.class}, {R.id.spinSchetTo, Spinner.class}, {R.id.butSum, TextView.class}});
        check(inf, R.layout.schet_change, new Object[][]{{R.id.editOpis, EditText.class}, {R.id.butObmen, TextView.class}, {R.id.linDate, View.class}, {R.id.tvDay, TextView.class}, {R.id.tvMonth, TextView.class}, {R.id.tvYear, TextView.class}, {R.id.tvDateText, TextView.class}, {R.id.tvError, TextView.class}, {R.id.spinSchet, Spinner.class}, {R.id.butSumBuy, TextView.class}, {R.id.butSumSell, TextView.class}});
        check(inf, R.layout.dialog_list_cat_zapis, new Object[][]{{R.id.dialogTitle, TextView.class}, {R.id.lvMainFiltr, ListView.class}});
        check(inf, R.layout.spin_item_category_drop, new Object[][]{{R.id.tvName, TextView.class}});
        check(inf, R.layout.spin_item_category_drop_add, new Object[][]{{R.id.tvName, TextView.class}});
        check(inf, R.layout.category, new Object[][]{{R.id.listCat, com.mobeta.android.dslv.DragSortListView.class}, {R.id.fab, com.melnykov.fab.FloatingActionButton.class}, {R.id.relLay, RelativeLayout.class}});
        check(inf, R.layout.list_item_cat_group, new Object[][]{{R.id.tvSumma, TextView.class}, {R.id.tvName, TextView.class}, {R.id.tvKolvo, TextView.class}, {R.id.drag_handle, DrawCircle.class}});
        check(inf, R.layout.category_tab, new Object[][]{{R.id.tabs, com.astuetz.PagerSlidingTabStrip.class}, {R.id.pager, android.support.v4.view.ViewPager.class}});
        assertTrue(inf.inflate(R.layout.category_tab, null) instanceof ViewGroup);
        check(inf, R.layout.category_new, new Object[][]{{R.id.toolbar, android.support.v7.widget.Toolbar.class}, {R.id.editCatName, EditText.class}, {R.id.spinCat, Spinner.class}, {R.id.butSave, View.class}, {R.id.linCat, View.class}, {R.id.linColor, View.class}, {R.id.tvCatMain, TextView.class}, {R.id.img, DrawCircle.class}, {R.id.tvNameCat, TextView.class}, {R.id.drColor, DrawColor.class}});
        assertTrue(inf.inflate(R.layout.spinner_category_new_item, null) instanceof TextView);
    }

    @Test
    public void flow() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        DB db = new DB(app); db.open(); db.actionValFirst("RUB", 0); db.actionValFirst("USD", 0);
        schet_new s = Robolectric.buildActivity(schet_new.class, new Intent(app, schet_new.class).putExtra("key", 2)).setup().get();
        System.out.println("LYB rows=" + ((LinearLayout) s.findViewById(R.id.linForNewBalans)).getChildCount());
        ((EditText) s.findViewById(R.id.editName)).setText("Кошелёк");
        s.findViewById(R.id.butSave).performClick();
        schet_new s2 = Robolectric.buildActivity(schet_new.class, new Intent(app, schet_new.class).putExtra("key", 2)).setup().get();
        ((EditText) s2.findViewById(R.id.editName)).setText("Карта");
        s2.findViewById(R.id.butSave).performClick();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("otziv", true).commit();
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().visible().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView lv = (ListView) m.findViewById(android.R.id.list);
        System.out.println("LYB balans count=" + lv.getCount() + " totals=" + ((LinearLayout) m.findViewById(R.id.linBalAll)).getChildCount());
        m.showRazdel(5);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView lc = (ListView) m.findViewById(R.id.listCat);
        System.out.println("LYB cat count=" + lc.getCount());
        zapis_new_main z = Robolectric.buildActivity(zapis_new_main.class).setup().visible().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.support.v4.view.ViewPager pg = (android.support.v4.view.ViewPager) z.findViewById(R.id.pager);
        for (android.support.v4.app.Fragment f : z.getSupportFragmentManager().getFragments()) System.out.println("LYB frag " + f);
        zapis_fr_rashodi r = null;
        for (android.support.v4.app.Fragment f : z.getSupportFragmentManager().getFragments()) if (f instanceof zapis_fr_rashodi) r = (zapis_fr_rashodi) f;
        r.getView().findViewById(R.id.butSave).performClick();
        System.out.println("LYB err=" + ((TextView) r.getView().findViewById(R.id.tvError)).getText() + " cat=" + ((TextView) r.getView().findViewById(R.id.tvCatName)).getText());
        pg.setCurrentItem(2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (android.support.v4.app.Fragment f : z.getSupportFragmentManager().getFragments()) System.out.println("LYB frag " + f);
    }

    @Test
    public void screens() {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), schet_new.class).putExtra("key", 2);
        schet_new s = Robolectric.buildActivity(schet_new.class, i).setup().get();
        System.out.println("LYB schet_new rows=" + ((LinearLayout) s.findViewById(R.id.linForNewBalans)).getChildCount());
        Intent c = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), category_new.class).putExtra("key_edit", 2).putExtra("key_rashodi", 0);
        category_new cn = Robolectric.buildActivity(category_new.class, c).setup().get();
        System.out.println("LYB category_new name=" + ((TextView) cn.findViewById(R.id.tvNameCat)).getText());
    }
}
