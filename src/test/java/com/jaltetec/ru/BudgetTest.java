/*
 * Tests the budget section of MainAct and the budget_new editor with Robolectric. setUp seeds two
 * currencies, one account and five expenses with chosen dates and categories, and sets
 * start_razdel so MainAct opens on the budget list. Each test builds MainAct with start and opens
 * budget_new from the add menu or a row click. It enters an amount through the calculator dialog
 * and hands the editor's result back with receiveResult before reading rows of lvBudget. settle
 * follows each step because the screens post their work to the main looper.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The budget section (budget) and budget_new. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    DB db = new DB(RuntimeEnvironment.getApplication());
    MainAct main;
    int rub;

    @Before
    public void setUp() {
        db.open();
        rub = (int) db.actionValFirst("руб", 0);
        int usd = (int) db.actionValFirst("$", 0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        long now = System.currentTimeMillis();
        // One month back from now, so that expense falls outside the current month.
        Calendar prev = Calendar.getInstance();
        prev.add(Calendar.MONTH, -1);
        // Against a month budget on category 3 in руб, only the 90 and 30 rows match, giving the
        // expected 120 spent. The 50 is in the second currency, the 70 is from last month and the
        // 40 is under category 6.
        db.addRashodi(0, 0, 0, 90, rub, now, 3, 4, 1, "бензин");
        db.addRashodi(0, 0, 0, 30, rub, now, 3, 0, 1, "метро");
        db.addRashodi(0, 0, 0, 50, usd, now, 3, 0, 1, "такси");
        db.addRashodi(0, 0, 0, 70, rub, prev.getTimeInMillis(), 3, 0, 1, "прошлый месяц");
        db.addRashodi(0, 0, 0, 40, rub, now, 6, 0, 1, "кафе");
        // start_razdel 6 makes MainAct open on this section.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("otziv", true).putInt("start_razdel", 6).commit();
    }

    static void settle() {
        // Runs main-looper tasks due within two seconds of simulated time, so delayed posts and
        // dialog transactions finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void start() {
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        settle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    ListView list() {
        return (ListView) main.findViewById(R.id.lvBudget);
    }

    /** Opens budget_new from the section's add item. */
    Intent add() {
        shadowOf(main).clickMenuItem(R.id.ab_add);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Enters the amount through dialog_balans_new_calc: digit keys, then OK (button21). */
    static void amount(budget_new b, int... keys) {
        b.findViewById(R.id.tvSumma).performClick();
        settle();
        DialogFragment d = (DialogFragment) b.getSupportFragmentManager().findFragmentByTag("dlg2");
        // Each key k resolves by name to the view id buttonk: keys 1, 5, 0 press button1, button5
        // and button0, giving 150.00.
        for (int k : keys) d.getDialog().findViewById(b.getResources().getIdentifier("button" + k, "id", b.getPackageName())).performClick();
        d.getDialog().findViewById(R.id.button21).performClick();
        settle();
    }

    /**
     * Rows of linCat and linPer are children of a LinearLayout, picked by index; in linCat, row 1
     * is Транспорт and row 2 Кафе, as the shown names confirm.
     */
    static void choose(budget_new b, int list, int row) {
        ((LinearLayout) b.findViewById(list)).getChildAt(row).performClick();
    }

    static DialogFragment dialog(budget_new b) {
        settle();
        return (DialogFragment) b.getSupportFragmentManager().findFragmentByTag("dlg1");
    }

    @Test
    public void addedBudgetShowsLimitSpentAndProgress() {
        start();
        Intent add = add();
        budget_new b = Robolectric.buildActivity(budget_new.class, add).setup().get();
        assertEquals("Новый бюджет", b.getSupportActionBar().getTitle());
        // Saving with no amount is refused, so the editor stays open.
        shadowOf(b).clickMenuItem(R.id.ab_save);
        assertFalse(b.isFinishing());

        amount(b, 1, 5, 0);
        assertEquals("150.00 руб", text(b.getWindow().getDecorView(), R.id.tvSumma));
        choose(b, R.id.linCat, 1);
        shadowOf(b).clickMenuItem(R.id.ab_save);
        assertTrue(b.isFinishing());
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        settle();

        // Progress 80 is 120 of 150 as a percentage, and the section header's tvInfo shows the
        // same total.
        assertEquals(1, list().getCount());
        View row = list().getChildAt(0);
        assertEquals("Транспорт", text(row, R.id.tvCat));
        assertEquals("150.00", text(row, R.id.tvSumma));
        assertEquals("Потрачено:  120.00 руб", text(row, R.id.tvInfo));
        assertEquals(80, ((ProgressBar) row.findViewById(R.id.prBar)).getProgress());
        assertEquals("Потрачено:  120.00 руб", text(main.getWindow().getDecorView(), R.id.tvInfo));

        // A record added through the section's own button counts on return.
        main.findViewById(R.id.container).findViewById(R.id.fab).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(zapis_new_main.class.getName(), record.getComponent().getClassName());
        // The expense is written directly while zapis_new_main is only started; the result passed
        // back makes the section reload, and 120 + 10 = 130.
        db.addRashodi(0, 0, 0, 10, rub, System.currentTimeMillis(), 3, 0, 1, "");
        shadowOf(main).receiveResult(record, Activity.RESULT_OK, null);
        settle();
        assertEquals("Потрачено:  130.00 руб", text(list().getChildAt(0), R.id.tvInfo));
    }

    @Test
    public void secondBudgetReplacesTheFirstAndDeleteAsks() {
        // A budget is stored before the editor opens, so saving one for Транспорт meets "Бюджет
        // уже есть". The list later holds a single row of 50, which shows OK replaced the stored
        // budget.
        db.saveBudget(0, 100, rub, 3, 2);
        budget_new b = Robolectric.buildActivity(budget_new.class, new Intent().putExtra("id", 0)).setup().get();
        amount(b, 5, 0);
        choose(b, R.id.linCat, 1);
        shadowOf(b).clickMenuItem(R.id.ab_save);
        DialogFragment d = dialog(b);
        assertEquals("Бюджет уже есть", text(d.getDialog().getWindow().getDecorView(), R.id.dialogTitle));
        d.getDialog().findViewById(R.id.ok).performClick();
        assertTrue(b.isFinishing());

        start();
        // The first display already follows the decimals setting.
        assertEquals("Потрачено:  120.00 руб", text(main.findViewById(R.id.container), R.id.tvInfo));
        assertEquals(1, list().getCount());
        View row = list().getChildAt(0);
        assertEquals("50.00", text(row, R.id.tvSumma));
        // With 120 spent against a limit of 50, tvLimit shows the 70 over as +70.00.
        assertEquals("+70.00 руб", text(row, R.id.tvLimit));

        list().performItemClick(row, 0, list().getItemIdAtPosition(0));
        Intent edit = shadowOf(main).getNextStartedActivity();
        b = Robolectric.buildActivity(budget_new.class, edit).setup().get();
        assertEquals("Изменение бюджета", b.getSupportActionBar().getTitle());
        assertEquals("50.00 руб", text(b.getWindow().getDecorView(), R.id.tvSumma));
        // Removing asks first; only OK deletes, and the result passed back leaves the list empty.
        shadowOf(b).clickMenuItem(R.id.ab_remove);
        d = dialog(b);
        assertEquals("Удаление бюджета", text(d.getDialog().getWindow().getDecorView(), R.id.dialogTitle));
        d.getDialog().findViewById(R.id.ok).performClick();
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        settle();
        assertEquals(0, list().getCount());
    }

    @Test
    public void yearBudgetShowsOnlyUnderTheYearPeriod() {
        // Day 1 of this year at 00:00:30 lies inside the current year whatever today is, so this 5
        // counts only under a year period.
        Calendar jan1 = Calendar.getInstance();
        jan1.set(Calendar.DAY_OF_YEAR, 1);
        jan1.set(Calendar.HOUR_OF_DAY, 0);
        jan1.set(Calendar.MINUTE, 0);
        jan1.set(Calendar.SECOND, 30);
        db.addRashodi(0, 0, 0, 5, rub, jan1.getTimeInMillis(), 6, 0, 1, "1 января");
        start();
        Intent add = add();
        budget_new b = Robolectric.buildActivity(budget_new.class, add).setup().get();
        amount(b, 9, 0, 0);
        choose(b, R.id.linCat, 2);
        // Period row 2 makes this a year budget, which the month view does not list.
        choose(b, R.id.linPer, 2);
        shadowOf(b).clickMenuItem(R.id.ab_save);
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        settle();
        assertEquals(0, list().getCount());

        ((Spinner) main.getSupportActionBar().getCustomView()).setSelection(2);
        settle();
        // Spinner position 2 stores group "3", and the year budget for Кафе then counts 40 now
        // plus 5 on January 1, 45 in all.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(main).getString("group", ""));
        assertEquals(1, list().getCount());
        assertEquals("Кафе", text(list().getChildAt(0), R.id.tvCat));
        assertEquals("Потрачено: 45.00 руб", text(list().getChildAt(0), R.id.tvInfo));
    }
}
