package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts on balans, schet_new with its calculator, and the demo data. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    DB db = new DB(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        db.open();
        db.actionValFirst("RUB", 0);
        db.actionVal("USD", 0);
        db.close();
    }

    /** The texts shown under v, trimmed (formatSumma leads 3-, 6-digit sums with its group space). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static List<String> balans(MainAct m) { return texts(m.findViewById(R.id.container)); }

    /** Presses calculator keys (button ids) in the open calculator; returns its display. */
    static String keys(FragmentActivity a, int... ids) {
        ShadowLooper.idleMainLooper();
        View d = a.getSupportFragmentManager().findFragmentByTag("dlg2").getView();
        String shown = null;
        for (int id : ids) {
            d.findViewById(id).performClick();
            shown = ((TextView) d.findViewById(R.id.tvDialogText)).getText().toString();
        }
        ShadowLooper.idleMainLooper();
        return shown;
    }

    /** Taps balance row `row` of schet_new and enters the keys in its calculator. */
    static String balance(schet_new s, int row, int... ids) {
        ((LinearLayout) s.findViewById(R.id.linForNewBalans)).getChildAt(row).performClick();
        return keys(s, ids);
    }

    static schet_new open(Intent i) { return Robolectric.buildActivity(schet_new.class, i).setup().get(); }

    static void restart(ActivityController<MainAct> c) {
        c.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    List<String> schetNames() {
        db.open();
        Cursor c = db.getSchetData();
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        c.close();
        db.close();
        return names;
    }

    void addAccount(String name) {
        db.open();
        db.dropAndCreate();
        db.fillBalansTemp(0);
        db.addSchet(name, "", 2, 0, 1);
        db.close();
    }

    @Test
    public void firstAccountIsCreatedEditedAndDeleted() {
        ActivityController<MainAct> mc = Robolectric.buildActivity(MainAct.class).setup();
        MainAct m = mc.get();
        Intent first = shadowOf(m).getNextStartedActivity();
        m.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(m).getNextStartedActivity()); // no account: no new record
        schet_new s = open(first);
        assertEquals(View.VISIBLE, s.findViewById(R.id.tvSchetNewFirst).getVisibility());
        assertEquals(0, s.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ((EditText) s.findViewById(R.id.editName)).setText("Кошелёк");
        s.findViewById(R.id.drColor).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) s.getSupportFragmentManager().findFragmentByTag("dlgCol").getView().findViewById(R.id.gvMain);
        shadowOf(grid).performItemClick(3);
        assertEquals(s.getResources().getColor(R.color.c4), ((DrawColor) s.findViewById(R.id.drColor)).color);
        // 12 + 3 = 15, then "," "," 5: the second point is refused.
        assertEquals("15,5", balance(s, 0, R.id.button1, R.id.button2, R.id.button14, R.id.button3,
                R.id.button15, R.id.button10, R.id.button10, R.id.button5, R.id.button21));
        assertEquals("200", balance(s, 1, R.id.button1, R.id.button0, R.id.button0, R.id.button12,
                R.id.button2, R.id.button15, R.id.button21));
        s.findViewById(R.id.butSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(m).receiveResult(first, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Общий баланс", "15.50", "RUB", "200.00", "USD", "Кошелёк", "15.50", "RUB", "200.00", "USD"), balans(m));

        DragSortListView list = (DragSortListView) m.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        s = open(shadowOf(m).getNextStartedActivity());
        assertEquals("Кошелёк", ((EditText) s.findViewById(R.id.editName)).getText().toString());
        ((EditText) s.findViewById(R.id.editName)).setText("Наличные");
        // C, 7 - 2 = 5 (RUB); USD 200 - 200 = 0 is no longer listed.
        balance(s, 0, R.id.button16, R.id.button7, R.id.button13, R.id.button2, R.id.button15, R.id.button21);
        balance(s, 1, R.id.button13, R.id.button2, R.id.button0, R.id.button0, R.id.button15, R.id.button21);
        s.findViewById(R.id.butSave).performClick();
        restart(mc);
        assertEquals(Arrays.asList("Общий баланс", "5.00", "RUB", "Наличные", "5.00", "RUB"), balans(m));

        shadowOf(list).performItemClick(0);
        s = open(shadowOf(m).getNextStartedActivity());
        shadowOf(s).clickMenuItem(R.id.ab_remove);
        ShadowLooper.idleMainLooper();
        View dlg = s.getSupportFragmentManager().findFragmentByTag("dlg1").getView();
        assertEquals("Удаление счёта", ((TextView) dlg.findViewById(R.id.dialogTitle)).getText().toString());
        dlg.findViewById(R.id.ok).performClick();
        assertTrue(s.isFinishing());
        assertTrue(schetNames().isEmpty());
    }

    @Test
    public void accountsListAddsEditsReordersAndHelps() {
        addAccount("Кошелёк");
        ActivityController<MainAct> mc = Robolectric.buildActivity(MainAct.class).setup();
        MainAct m = mc.get();
        shadowOf(m).clickMenuItem(R.id.ab_add);
        Intent add = shadowOf(m).getNextStartedActivity();
        assertEquals(2, add.getIntExtra("key", 0));
        schet_new s = open(add);
        assertEquals(View.GONE, s.findViewById(R.id.tvSchetNewFirst).getVisibility());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, s.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ((EditText) s.findViewById(R.id.editName)).setText("Карта");
        balance(s, 0, R.id.button5, R.id.button0, R.id.button21);
        s.findViewById(R.id.butSave).performClick();
        addAccount("Вклад");
        restart(mc);
        assertEquals(Arrays.asList("Общий баланс", "50.00", "RUB", "Кошелёк", "Карта", "50.00", "RUB", "Вклад"), balans(m));

        // Drag the first row's handle below the third row: the order is saved.
        DragSortListView list = (DragSortListView) m.findViewById(android.R.id.list);
        int[] from = new int[2], to = new int[2];
        list.getChildAt(0).findViewById(R.id.drag_handle).getLocationInWindow(from);
        list.getChildAt(2).findViewById(R.id.drag_handle).getLocationInWindow(to);
        drag(m.getWindow().getDecorView(), from[0] + 10, from[1] + 10, to[1] + 40);
        assertEquals(Arrays.asList("Карта", "Вклад", "Кошелёк"), schetNames());
        MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals(Arrays.asList("Общий баланс", "50.00", "RUB", "Карта", "50.00", "RUB", "Вклад", "Кошелёк"), balans(again));

        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("key", 0));
        assertEquals("Вклад", ((EditText) open(edit).findViewById(R.id.editName)).getText().toString());

        m.findViewById(R.id.fab).performClick();
        assertEquals(zapis_new_main.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        shadowOf(m).clickMenuItem(R.id.ab_help);
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help.isShowing());
        View overlay = help.getContentView();
        overlay.layout(0, 0, 480, 800);
        overlay.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** A finger on (x, y) in the window, moved down to y2 and lifted; the drop animation is run. */
    static void drag(View root, float x, float y, float y2) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * k / 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y2, 0));
        // The list's animations repost themselves until their time is up: step the clock.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int k = 0; k < 300 && !looper.isIdle(); k++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            looper.runOneTask();
        }
    }

    @Test
    public void calculatorChainsOperatorsAndRefusesASecondPoint() {
        ActivityController<schet_new> c = Robolectric.buildActivity(schet_new.class,
                new Intent(RuntimeEnvironment.getApplication(), schet_new.class).putExtra("key", 2)).setup();
        schet_new s = c.get();
        // 7 / 2 = 3.5 already has its point, so "," is refused.
        assertEquals("3.5", balance(s, 0, R.id.button7, R.id.button11, R.id.button2, R.id.button15, R.id.button10));
        // * 2 + 1 = chains (3.5 * 2 is folded when + comes), +- negates, <- deletes a digit.
        assertEquals("-8", keys(s, R.id.button12, R.id.button2, R.id.button14, R.id.button1, R.id.button15, R.id.button19));
        assertEquals("-81", keys(s, R.id.button1, R.id.button2, R.id.button17, R.id.button21));
        assertEquals("-81.00", texts(s.findViewById(R.id.linForNewBalans)).get(0));
        // "=" with no operator (none left after C) keeps 5; +- keeps all nine digits; -5 <- leaves 0.
        assertEquals("5", balance(s, 1, R.id.button7, R.id.button12, R.id.button16, R.id.button5, R.id.button15));
        assertEquals("-123456789", keys(s, R.id.button16, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button19));
        assertEquals("2", keys(s, R.id.button16, R.id.button5, R.id.button19, R.id.button17, R.id.button14,
                R.id.button2, R.id.button15));
        // After a rotation the row's currency stays locked; OK applies the pending 7 * 3.
        c.recreate();
        s = c.get();
        keys(s, R.id.button18, R.id.button16, R.id.button7, R.id.button12, R.id.button3);
        assertEquals("USD", ((TextView) s.getSupportFragmentManager().findFragmentByTag("dlg2").getView()
                .findViewById(R.id.button18)).getText().toString());
        keys(s, R.id.button21);
        assertEquals(Arrays.asList("-81.00", "RUB", "21.00", "USD"), texts(s.findViewById(R.id.linForNewBalans)));
    }

    @Test
    public void wholeNumberSettingRoundsTheCalculatorAndTheList() {
        db.open();
        db.dropAndCreate();
        db.fillBalansTemp(0);
        db.updStr(15.5f, 1, 0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_int_check", true).commit();
        schet_new s = open(new Intent(RuntimeEnvironment.getApplication(), schet_new.class).putExtra("key", 1).putExtra("id_schet", 1));
        assertEquals("16", balance(s, 0, R.id.button20));
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals(Arrays.asList("Общий баланс", "16", "RUB", "Кошелёк", "16", "RUB"), balans(m));
    }

    @Test
    public void demoFillsAccountsHistoryAndReports() throws Exception {
        // The working database (RUB, USD) is set aside; the demo starts a new one.
        BackupTest.linkDataDir();
        new MY().createDemoProgress(RuntimeEnvironment.getApplication());
        SQLiteDatabase work = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mydbWork").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor v = work.rawQuery("SELECT name FROM valuta", null);
        assertEquals(2, v.getCount());
        v.close();
        work.close();
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.demo_schet_names)), schetNames());
        long now = System.currentTimeMillis(), first = now;
        db.open();
        Cursor c = db.read("rashodi");
        int operations = c.getCount();
        while (c.moveToNext()) first = Math.min(first, c.getLong(c.getColumnIndex("date")));
        c.close();
        c = db.read("history");
        assertEquals(operations, c.getCount());
        c.close();
        db.close();
        assertTrue(operations > 365);
        assertEquals(365, (now - first) / 86400000, 1);

        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag("otziv"));
        assertEquals(Arrays.asList("Общий баланс", "814.00", "$", "Наличные", "678.00", "$",
                "Банковская карта", "127.00", "$", "Сбережения", "9.00", "$"), balans(m));

        // History and reports over the whole year (the filter's own period).
        PreferenceManager.getDefaultSharedPreferences(m).edit().putInt("dateMode", 4)
                .putLong("dateFromH", now - 366L * 86400000).putLong("dateToH", now).commit();
        ListView drawer = (ListView) m.findViewById(R.id.drawerList);
        shadowOf(drawer).performItemClick(3);
        ShadowLooper.idleMainLooper();
        // The demo's last row: a coffee paid from the first account on the last day.
        assertTrue(balans(m).containsAll(Arrays.asList("Кафе / Кофе", "Наличные")));
        shadowOf(drawer).performItemClick(4);
        ShadowLooper.idleMainLooper();
        boolean transport = false;
        for (String t : balans(m)) transport |= t.startsWith("Транспорт ");
        assertTrue(transport);
    }
}
