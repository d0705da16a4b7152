/*
 * Opens MainAct on a chosen section over a fixed set of records and reads what its lists show as
 * plain strings. data() writes the records, open() stores start_razdel and builds MainAct, and
 * settle() runs the main looper while loaders finish. page() then finds the fragment for the
 * pager's current item. list(), rows() and texts() lay out its ListView and flatten each row to
 * its visible text. tap() clicks a row, and next() checks the zapis_edit intent that the click
 * started. Tests cover grouped and flat expense lists, income, the filter bar and history.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expense and income lists, filters and history (MainAct sections 1, 2, 3). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Accounts Кошелёк (1) and Карта (2), currencies руб (1) and $ (2). Today, an hour apart from
     * 10:00: expenses Транспорт/Бензин 100 руб, Транспорт 50 руб on Карта, Кафе/Кофе 30 $, income
     * Зарплата 1000 руб, a transfer of 20 руб and an exchange of 300 руб for 5 $. A month ago:
     * Продукты 70 руб.
     */
    static void data() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        // The values actionValFirst returns for each currency name are passed below as the
        // currency of each record.
        int rub = (int) db.actionValFirst("руб", 0), usd = (int) db.actionValFirst("$", 0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        db.addSchet("Карта", "", 2, 0, 5);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        // h is one hour in milliseconds, so the records fall at 10:00, 11:00 and on up to 15:00,
        // the times the rows later show.
        long t = c.getTimeInMillis(), h = 3600000;
        db.addRashodi(0, 0, 0, 100, rub, t, 3, 4, 1, "бензин");
        db.addRashodi(0, 0, 0, 50, rub, t + h, 3, 0, 2, "");
        db.addRashodi(0, 0, 0, 30, usd, t + 2 * h, 6, 7, 1, "");
        db.addRashodi(0, 0, 1, 1000, rub, t + 3 * h, 14, 0, 1, "");
        db.moveSchet(1, 2, 20, rub, t + 4 * h, "");
        db.changeVals(1, 5, 300, usd, rub, t + 5 * h, "");
        c.add(Calendar.MONTH, -1);
        db.addRashodi(0, 0, 0, 70, rub, c.getTimeInMillis(), 9, 0, 1, "");
        db.close();
        // Marks the review prompt as answered, as MainActTest shows its cancel button does, so it
        // does not open over the lists.
        prefs().edit().putBoolean("otziv", true).commit();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lets loaders (on their own threads) and delayed messages finish. */
    static void settle() throws InterruptedException {
        // Fifty rounds advance the main looper by 100 ms each, 5 s in all, while the 20 ms real
        // sleeps give loader threads time to post their results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static MainAct open(int razdel) throws InterruptedException {
        // start_razdel picks the section MainAct opens on, so it must be written before the build.
        prefs().edit().putInt("start_razdel", razdel).commit();
        MainAct a = Robolectric.buildActivity(MainAct.class).setup().get();
        settle();
        return a;
    }

    static ViewPager pager(MainAct a) {
        return (ViewPager) a.findViewById(R.id.pager);
    }

    /** The page the section's pager shows. */
    static Fragment page(MainAct a) {
        Fragment main = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null entries are skipped; null is returned when no child fragment's "page" argument
        // matches the current item.
        for (Fragment f : main.getChildFragmentManager().getFragments())
            if (f != null && f.getArguments().getInt("page") == pager(a).getCurrentItem()) return f;
        return null;
    }

    static ListView list(View root) {
        ListView l = (ListView) root.findViewById(R.id.list);
        // The filter dialogs hold their rows in lvMainFiltr rather than list, so one helper serves
        // both.
        if (l == null) l = (ListView) root.findViewById(R.id.lvMainFiltr);
        // A ListView creates child views only when laid out, so a fixed 1000 by 5000 layout makes
        // the rows exist for getChildCount and getChildAt.
        l.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1000, 5000);
        return l;
    }

    /** The visible texts of each row, trimmed and joined by spaces. */
    static List<String> rows(View root) {
        ListView l = list(root);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < l.getChildCount(); i++) rows.add(texts(l.getChildAt(i)).trim());
        return rows;
    }

    static String texts(View v) {
        // Hidden views add nothing, so a row's string holds only what the user can see.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each text adds a leading space, so a row with "Транспорт" and "150.00 руб" flattens to "
        // Транспорт 150.00 руб", trimmed later in rows().
        if (v instanceof TextView) return " " + ((TextView) v).getText().toString().trim();
        String s = "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void tap(View root, int pos) {
        ListView l = list(root);
        // The clicked view must be a laid-out child, so pos counts from the first visible row.
        l.performItemClick(l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
    }

    static Intent next(Activity a, int key, int idDb) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // substring(1) drops the leading dot of the short class name.
        assertEquals("zapis_edit", i.getComponent().getShortClassName().substring(1));
        assertEquals(key, i.getIntExtra("key", 0));
        assertEquals(idDb, i.getIntExtra("id_db", 0));
        return i;
    }

    static View dialog(MainAct a, String tag) throws InterruptedException {
        settle();
        // Settling first lets the dialog's fragment transaction run, so findFragmentByTag can see
        // it.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static String bar(MainAct a, int id) {
        return ((TextView) a.findViewById(R.id.frFiltr).findViewById(id)).getText().toString();
    }

    @Test
    public void expensesByCategoryEarlierPeriodsAndRecords() throws Exception {
        data();
        MainAct a = open(1);
        View p = page(a).getView();
        // Транспорт sums 100 + 50 = 150 руб across both accounts; income, transfer, exchange and
        // the month-old expense are not shown.
        assertEquals("[Транспорт 150.00 руб, Кафе 30.00 $]", rows(p).toString());
        // One total per currency, each with the leading space texts() adds.
        assertEquals(" 150.00 руб 30.00 $", texts(p.findViewById(R.id.linRashodiAll)));

        // Page 499 holds the expense dated a month back; the pager is set to 500 again before p is
        // used.
        pager(a).setCurrentItem(499);
        settle();
        assertEquals("[Продукты 70.00 руб]", rows(page(a).getView()).toString());
        pager(a).setCurrentItem(500);
        settle();

        // Tapping the category row turns the list into two rows, the second being the Бензин
        // record; tapping that row starts zapis_edit with key 1 for record 1.
        tap(p, 0);
        settle();
        List<String> ops = rows(p);
        assertEquals(2, ops.size());
        assertTrue(ops.get(1), ops.get(1).contains("Бензин Кошелёк бензин 100.00 руб 10:00"));
        tap(p, 1);
        next(a, 1, 1);

        // ab_sort switches to a flat list of the month's three expenses and stores rashodi_mode 1,
        // which a new MainAct reads back.
        shadowOf(a).clickMenuItem(R.id.ab_sort);
        settle();
        assertEquals(3, rows(page(a).getView()).size());
        MainAct again = open(1);
        assertEquals(1, prefs().getInt("rashodi_mode", 0));
        // The flat list is newest first, so Кафе at 12:00 leads and opens record 3.
        assertTrue(rows(page(again).getView()).get(0).contains("Кафе / Кофе Кошелёк 30.00 $ 12:00"));
        tap(page(again).getView(), 0);
        next(again, 1, 3);

        shadowOf(again).clickMenuItem(R.id.ab_help);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void incomeListOpensIncomeRecords() throws Exception {
        data();
        MainAct a = open(2);
        View p = page(a).getView();
        // The income amount shows a space as thousands separator.
        assertEquals("[Зарплата 1 000.00 руб]", rows(p).toString());
        tap(p, 0);
        settle();
        // As with expenses, the first tap opens the category and the second opens record 4, with
        // key 2 for income.
        tap(p, 0);
        next(a, 2, 4);
    }

    /** Was a crash: the flat list has no loader 0, which a saved edit or a new record reloaded. */
    @Test
    public void flatListReloadsAfterASave() throws Exception {
        data();
        prefs().edit().putInt("rashodi_mode", 1).commit();
        MainAct a = open(1);
        tap(page(a).getView(), 0);
        Intent edit = next(a, 1, 3);
        DB db = new DB(a);
        db.open();
        // This record lands in the current month, so after the result arrives the flat list holds
        // four rows instead of three.
        db.addRashodi(0, 0, 0, 5, 1, System.currentTimeMillis(), 10, 0, 2, "");
        // RESULT_OK on the edit request is what makes the list reload.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(4, rows(page(a).getView()).size());
    }

    /** Was a hang: on a narrow screen a word wider than a line never moved the wrapping on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpWrapsOnANarrowScreen() throws Exception {
        shadowOf(open(1)).clickMenuItem(R.id.ab_help);
        View help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // At 100 pixels wide some words are wider than a line; the test passes as long as the draw
        // returns.
        help.layout(0, 0, 100, 800);
        help.draw(new Canvas(Bitmap.createBitmap(100, 800, Bitmap.Config.ARGB_8888)));
    }

    /** Was infinite: the bars' scale came from a first load with no rows. */
    @Test
    public void barsAreScaledWhenTheFirstLoadWasEmpty() throws Exception {
        data();
        MainAct a = open(1);
        // Page 498 is the month where data() wrote nothing, so the first load of this page has no
        // rows.
        pager(a).setCurrentItem(498);
        settle();
        View p = page(a).getView();
        p.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -2);
        DB db = new DB(a);
        db.open();
        // Dated two months back, the new record falls on the open page once the add result comes
        // back.
        db.addRashodi(0, 0, 0, 5, 1, c.getTimeInMillis(), 10, 0, 2, "");
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent());
        settle();
        // The first layout and settle let the reloaded rows bind before the bar scale is read.
        list(p);
        settle();
        float scale = list(p).getChildAt(0).findViewById(R.id.linPbRashodi).getScaleX();
        // The scale must be a finite value between 1 and 10000.
        assertTrue("" + scale, scale > 1 && scale < 10000);
    }

    @Test
    public void filtersNarrowWhatIsShownAndTheBarSaysSo() throws Exception {
        data();
        prefs().edit().putInt("rashodi_mode", 1).commit();
        MainAct a = open(1);
        shadowOf(a).clickMenuItem(R.id.ab_filtr);
        assertEquals(View.VISIBLE, a.findViewById(R.id.frFiltr).getVisibility());
        // Месяц is the period the bar starts with.
        assertEquals("Месяц", bar(a, R.id.tvAbbPerSub));

        a.findViewById(R.id.linAbbPer).performClick();
        // Row 0 of the period dialog is День, which leaves the three expenses dated today.
        tap(dialog(a, "dialogFiltrPeriod"), 0);
        settle();
        assertEquals("День", bar(a, R.id.tvAbbPerSub));
        assertEquals(3, rows(page(a).getView()).size());

        a.findViewById(R.id.linAbbPer).performClick();
        View d = dialog(a, "dialogFiltrPeriod");
        ((ListView) d.findViewById(R.id.lvMainFiltr)).performItemClick(null, 4, 4);
        d.findViewById(R.id.editDateFrom).performClick();
        View date = dialog(a, "datePicker");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        ((CalendarView) date.findViewById(R.id.calendar)).setDate(c.getTimeInMillis());
        date.findViewById(R.id.ok).performClick();
        d.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("Свой период", bar(a, R.id.tvAbbPerSub));
        assertEquals(4, rows(page(a).getView()).size());

        a.findViewById(R.id.linAbbSchet).performClick();
        d = dialog(a, "dialogFiltrSchet");
        // Unticking row 1 leaves one account of two; the 50 руб record on Карта drops out, so
        // three rows remain.
        tap(d, 1);
        d.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("1 из 2", bar(a, R.id.tvAbbSchetSub));
        assertEquals(3, rows(page(a).getView()).size());

        a.findViewById(R.id.linAbbVal).performClick();
        d = dialog(a, "dialogFiltrVal");
        // butObr inverts the ticks, leaving none, so OK is disabled; butAll ticks all again before
        // row 1 is unticked.
        d.findViewById(R.id.butObr).performClick();
        assertFalse(d.findViewById(R.id.ok).isEnabled());
        d.findViewById(R.id.butAll).performClick();
        tap(d, 1);
        d.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("1 из 2", bar(a, R.id.tvAbbValSub));
        // Unticking the second currency drops Кафе in $, leaving Бензин and Продукты.
        assertEquals(2, rows(page(a).getView()).size());

        // A parent category ticks its subcategories with it.
        a.findViewById(R.id.linAbbCat).performClick();
        d = dialog(a, "dialogFiltrCat");
        // After inverting, nothing is ticked; ticking row 1 selects Транспорт with its
        // subcategories, shown as 3 of 14.
        d.findViewById(R.id.butObr).performClick();
        tap(d, 1);
        d.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("3 из 14", bar(a, R.id.tvAbbCatSub));
        List<String> left = rows(page(a).getView());
        assertEquals(1, left.size());
        assertTrue(left.get(0).contains("Транспорт / Бензин Кошелёк бензин 100.00 руб"));

        // The period is shared; accounts, categories and currencies are kept per screen.
        a.showRazdel(3);
        settle();
        assertEquals("Свой период", bar(a, R.id.tvAbbPerSub));
        assertEquals("Все", bar(a, R.id.tvAbbSchetSub));
        assertEquals(7, rows(page(a).getView()).size());
    }

    @Test
    public void historyShowsEveryKindNewestFirstAndOpensTheRightPage() throws Exception {
        data();
        MainAct a = open(3);
        View p = page(a).getView();
        List<String> ops = rows(p);
        // Of the seven records only Продукты is outside the month, so every other kind of
        // operation is listed.
        assertEquals(6, ops.size());
        assertTrue(ops.get(0), ops.get(0).contains("Обмен валюты Кошелёк 300.00 руб 5.00 $ 15:00"));
        assertTrue(ops.get(1), ops.get(1).contains("Перевод Кошелёк Карта 20.00 руб 14:00"));
        assertTrue(ops.get(2), ops.get(2).contains("Зарплата Кошелёк 1 000.00 руб 13:00"));
        assertTrue(ops.get(5), ops.get(5).contains("Транспорт / Бензин Кошелёк бензин 100.00 руб 10:00"));

        // Each pair is the expected key and id_db per row: exchange 4, transfer 3, income 2 for
        // record 4, then expense key 1 for records 3, 2 and 1.
        int[][] keyAndId = {{4, 1}, {3, 1}, {2, 4}, {1, 3}, {1, 2}, {1, 1}};
        Intent[] edits = new Intent[6];
        for (int i = 0; i < 6; i++) {
            tap(p, i);
            edits[i] = next(a, keyAndId[i][0], keyAndId[i][1]);
            // History rows were written in order 1 to 6, so newest first gives id_h_db 6 down to
            // 1.
            assertEquals(6 - i, edits[i].getIntExtra("id_h_db", 0));
        }
        // edits[1] is the transfer, so zapis_edit shows zapis_fr_move.
        zapis_edit e = Robolectric.buildActivity(zapis_edit.class, edits[1]).setup().get();
        assertTrue(e.getSupportFragmentManager().findFragmentById(R.id.container) instanceof zapis_fr_move);

        // The history confirmation closes on OK; with no listener set it crashed.
        ((history_fragment) page(a)).openDialog(1);
        dialog(a, "dlg1").findViewById(R.id.ok).performClick();
        settle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("dlg1"));

        // Page 499 shows the single month-old expense.
        pager(a).setCurrentItem(499);
        settle();
        assertEquals(1, rows(page(a).getView()).size());
    }
}
