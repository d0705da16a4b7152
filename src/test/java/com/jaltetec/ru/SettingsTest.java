/*
 * Robolectric tests of the settings screen and the currency list. setUp seeds the app database
 * before each test with two currencies, the demo balances and an account, and keeps sp pointed at
 * the default shared preferences that the app reads. The helpers measure and lay out views at a
 * fixed 480×2000 size so that list and recycler rows exist as children, then read their text. The
 * tests check that currencies can be added, renamed, deleted and reordered, with the order kept on
 * reopening. They also check that each settings row does its job and that the whole-numbers switch
 * changes both formatSumma and the balance MainAct shows.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Currencies and settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Default preferences, where the settings screen stores start_razdel and pref_int_check.
     */
    SharedPreferences sp;

    @Before
    public void setUp() {
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        db.actionValFirst("руб.", 0);
        db.actionVal("USD", 0);
        db.addBalansDemo(); // 814 in currency 1 over accounts 1..3
        db.addSchet("Кошелёк", "", 2, 0, 1);
        db.close();
    }

    /**
     * Without a measure and layout pass, ListView and RecyclerView create no child rows and
     * getChildAt returns null. The idle applies pending adapter updates first, and 2000 pixels of
     * height lets every row fit.
     */
    static void layout(View v) {
        ShadowLooper.idleMainLooper();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    /**
     * i is a child index, which matches the row position only while all rows fit in the fixed
     * layout.
     */
    static View row(PreferencesAct p, int i) {
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.my_recycler_view);
        layout(rv);
        return rv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row as "name|mark|summa shown or -". */
    static String rows(Activity a) {
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        layout(lv);
        String s = "";
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            s += text(r, R.id.txtVal) + "|" + text(r, R.id.txtNow) + "|"
                    + (r.findViewById(R.id.txtSumma).getVisibility() == View.VISIBLE ? text(r, R.id.txtSumma) : "-") + ";";
        }
        return s;
    }

    static View dialogView(valuts a) {
        ShadowLooper.idleMainLooper();
        // The idle lets the dialog fragment's pending commit apply before it is looked up by its
        // "dlgVal" tag.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlgVal")).getView();
    }

    static void tapRow(valuts a, int i) {
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        // The adapter's item id is passed, as a real tap would pass it, so the click handler gets
        // the right currency.
        lv.performItemClick(lv.getChildAt(i), i, lv.getAdapter().getItemId(i));
    }

    @Test
    public void currenciesAddRenameDeleteAndReorder() {
        PreferencesAct p = Robolectric.buildActivity(PreferencesAct.class).setup().get();
        // Row 1 opens the currency screen; its intent is kept so the same screen can be rebuilt
        // later.
        row(p, 1).performClick();
        Intent open = shadowOf(p).getNextStartedActivity();
        valuts a = Robolectric.buildActivity(valuts.class, open).setup().get();
        // 814 goes through the default-locale %.2f, so the decimal separator matches the app's
        // output.
        String used = "руб.|Сейчас на счетах:|" + String.format("%.2f", 814f) + ";";
        assertEquals(used + "USD|Не используется|-;", rows(a));

        shadowOf(a).clickMenuItem(R.id.ab_add);
        View d = dialogView(a);
        assertEquals(View.GONE, d.findViewById(R.id.del).getVisibility());
        // The add dialog hides the delete button, and an empty name leaves the dialog open as the
        // same view.
        d.findViewById(R.id.ok).performClick(); // empty name: refused, dialog stays
        assertTrue(dialogView(a) == d);
        ((EditText) d.findViewById(R.id.editVal)).setText("EUR");
        d.findViewById(R.id.ok).performClick();
        assertEquals(used + "USD|Не используется|-;EUR|Не используется|-;", rows(a));

        tapRow(a, 1);
        d = dialogView(a);
        assertEquals("USD", text(d, R.id.editVal));
        ((EditText) d.findViewById(R.id.editVal)).setText("Доллар");
        d.findViewById(R.id.ok).performClick();
        assertEquals(used + "Доллар|Не используется|-;EUR|Не используется|-;", rows(a));

        // Deleting asks for confirmation. Cancel keeps all three currencies, and only the second
        // try with OK removes EUR.
        tapRow(a, 2);
        dialogView(a).findViewById(R.id.del).performClick();
        d = dialogView(a);
        assertEquals("Удалить эту валюту?", text(d, R.id.tvDialogText));
        d.findViewById(R.id.cancel).performClick();
        assertEquals(3, ((ListView) a.findViewById(android.R.id.list)).getCount());
        tapRow(a, 2);
        dialogView(a).findViewById(R.id.del).performClick();
        dialogView(a).findViewById(R.id.ok).performClick();
        assertEquals(used + "Доллар|Не используется|-;", rows(a));

        ((DragSortListView) a.findViewById(android.R.id.list)).moveItem(0, 1);
        assertEquals("Доллар|Не используется|-;" + used, rows(a));
        a.finish();
        assertEquals("Доллар|Не используется|-;" + used,
                rows(Robolectric.buildActivity(valuts.class, open).setup().get()));
    }

    @Test
    public void settingsRowsDoTheirWork() {
        PreferencesAct p = Robolectric.buildActivity(PreferencesAct.class).setup().get();
        assertEquals("3.1.3", text(row(p, 6), R.id.tvSubTitleItem));
        assertEquals("Счета", text(row(p, 0), R.id.tvSubTitleItem));

        row(p, 0).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) ((DialogFragment) p.getSupportFragmentManager()
                .findFragmentByTag("dialog_pref_starting")).getView().findViewById(R.id.list);
        assertEquals(0, list.getCheckedItemPosition());
        // Picking item 3 closes the dialog, stores 3 under start_razdel, and both the row subtitle
        // and a new MainAct's title become "История".
        list.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        assertNull(p.getSupportFragmentManager().findFragmentByTag("dialog_pref_starting"));
        assertEquals(3, sp.getInt("start_razdel", 0));
        assertEquals("История", text(row(p, 0), R.id.tvSubTitleItem));
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals("История", m.getSupportActionBar().getTitle());

        // Tapping the row turns pref_int_check on, and tapping its checkbox turns it off again,
        // with the subtitle following each time.
        row(p, 2).performClick();
        assertTrue(sp.getBoolean("pref_int_check", false));
        assertEquals("Суммы показываются без копеек", text(row(p, 2), R.id.tvSubTitleItem));
        row(p, 2).findViewById(R.id.check).performClick();
        assertFalse(sp.getBoolean("pref_int_check", true));
        assertEquals("Суммы показываются с копейками", text(row(p, 2), R.id.tvSubTitleItem));

        // Row 3 opens the store page for the app's package, and row 4 opens rezerv.
        row(p, 3).performClick();
        Intent market = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jaltetec.ru", market.getDataString());
        row(p, 4).performClick();
        assertEquals(rezerv.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    static String balanceShown(MainAct m) {
        ShadowLooper.idleMainLooper();
        return text(m.findViewById(R.id.container), R.id.tvBalAll).trim();
    }

    @Test
    public void wholeNumbersDropDecimalsFromSums() {
        MY my = new MY();
        my.initInt(RuntimeEnvironment.getApplication());
        // With the switch off, thousands are grouped with a space and two decimals are kept.
        // substring(1) drops the leading 0 from the locale's "0.60", leaving the separator and
        // "60".
        assertEquals("12 345" + String.format("%.2f", 0.6f).substring(1), my.formatSumma(12345.6f));
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals(String.format("%.2f", 814f), balanceShown(m));

        // Switched on in the settings opened from the drawer: the open section shows it on return.
        ListView drawer = (ListView) m.findViewById(R.id.drawerList);
        // The last drawer item opens the settings screen.
        shadowOf(drawer).performItemClick(drawer.getCount() - 1);
        Intent settings = shadowOf(m).getNextStartedActivity();
        PreferencesAct p = Robolectric.buildActivity(PreferencesAct.class, settings).setup().get();
        row(p, 2).performClick();
        p.onBackPressed();
        // The result is delivered by hand, and on return the open section redraws its balance
        // without decimals.
        shadowOf(m).receiveResult(settings, shadowOf(p).getResultCode(), null);
        assertEquals("814", balanceShown(m));

        // initInt is called again to pick up the changed preference. Amounts then round to whole
        // numbers: 12345.6 becomes 12 346, and 999999.5 carries up into a new group as 1 000 000.
        my.initInt(RuntimeEnvironment.getApplication());
        assertEquals("12 346", my.formatSumma(12345.6f));
        assertEquals("1 000 000", my.formatSumma(999999.5f));
    }
}
