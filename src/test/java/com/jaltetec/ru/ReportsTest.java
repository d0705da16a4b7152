/*
 * Robolectric tests of MainAct's reports section, opened with open(4) on the fixtures from
 * ListsTest.data(). They cover the expense breakdown by category with its chart, drilling from a
 * category to its subcategories and then to the operation history, and switching to income and to
 * the dynamics page. They also check that the report choice is kept across a new MainAct and that
 * the account and period filters apply. spinner reads the action bar control that picks the report
 * kind, and hold simulates a long press. The ListsTest helpers drive the pager and read rows as
 * text.
 */
package com.jaltetec.ru;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static com.jaltetec.ru.ListsTest.data;
import static com.jaltetec.ru.ListsTest.dialog;
import static com.jaltetec.ru.ListsTest.next;
import static com.jaltetec.ru.ListsTest.open;
import static com.jaltetec.ru.ListsTest.page;
import static com.jaltetec.ru.ListsTest.pager;
import static com.jaltetec.ru.ListsTest.prefs;
import static com.jaltetec.ru.ListsTest.rows;
import static com.jaltetec.ru.ListsTest.settle;
import static com.jaltetec.ru.ListsTest.tap;
import static com.jaltetec.ru.ListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports (MainAct section 4), on the data of ListsTest. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * The report-kind selector is the action bar's custom view; the cast fails if another custom
     * view is set.
     */
    static Spinner spinner(MainAct a) {
        return (Spinner) a.getSupportActionBar().getCustomView();
    }

    /** A finger held on the top left of v past the long-press time, then lifted. */
    static void hold(View v) throws InterruptedException {
        // Both events share the down time t; the up event is stamped one second later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper's clock runs the delayed long-press check while the finger is
        // still down. Without it, the up event would arrive first and count as a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    @Test
    public void byCategoryWithChartDownToOperations() throws Exception {
        data();
        MainAct a = open(4);
        assertEquals("По категориям", texts(spinner(a)).trim());
        View p = page(a).getView();
        // The shares come from the raw amounts: 150 / (150 + 30) = 83.3% and 30 / 180 = 16.7%,
        // even though the second sum is in dollars.
        assertEquals("[Транспорт 83.3% 150.00 руб, Кафе 16.7% 30.00 $]", rows(p).toString());
        diagramma chart = (diagramma) ((ViewGroup) p.findViewById(R.id.linForDiag)).getChildAt(0);
        // The chart holds two shares, and the 83.3% transport share sits at index 1.
        assertEquals(2, chart.procent.length);
        assertEquals(83.3f, chart.procent[1], 0.1f);
        // Drawing onto a 400×400 bitmap runs the chart's drawing code; the test only needs it not
        // to throw.
        chart.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        // A long press opens the history only; it was also taken as a tap.
        hold(ListsTest.list(p));
        // id_podCat -1 asks the history for the whole category. The unchanged rows show that the
        // press did not also drill down.
        assertEquals(-1, shadowOf(a).getNextStartedActivity().getIntExtra("id_podCat", 0));
        assertEquals("[Транспорт 83.3% 150.00 руб, Кафе 16.7% 30.00 $]", rows(p).toString());

        // A tap drills into Транспорт: 100 and 50 of its 150 give 66.7% and 33.3%.
        tap(p, 0);
        settle();
        assertEquals("[- Бензин 66.7% 100.00 руб, - Без категории 33.3% 50.00 руб]",
                rows(p).toString().replaceAll(" +", " "));
        // A long press on the chart view opens the history for category 3 and leaves the
        // subcategory list in place.
        hold(p.findViewById(R.id.mDrawItem));
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("id_cat", 0));
        assertEquals("[- Бензин 66.7% 100.00 руб, - Без категории 33.3% 50.00 руб]",
                rows(p).toString().replaceAll(" +", " "));

        // Long press on a subcategory lists its operations; transfers and exchanges sharing
        // the operation's id were listed with it (and crashed on a tap) before.
        ListsTest.list(p).getOnItemLongClickListener().onItemLongClick(ListsTest.list(p), null, 0, 0);
        Intent h = shadowOf(a).getNextStartedActivity();
        assertEquals(4, h.getIntExtra("id_podCat", 0));
        act_otchet_history history = Robolectric.buildActivity(act_otchet_history.class, h).setup().get();
        settle();
        View root = history.getWindow().getDecorView();
        List<String> ops = rows(root);
        // Only the single Бензин expense is listed, with its path, account, note and sum.
        assertEquals(1, ops.size());
        assertTrue(ops.get(0), ops.get(0).contains("Транспорт / Бензин Кошелёк бензин 100.00 руб"));
        tap(root, 0);
        next(history, 1, 1);

        // The page at index 499 shows other data: only Продукты, 70 of 70 giving 100%.
        pager(a).setCurrentItem(499);
        settle();
        assertEquals("[Продукты 100.0% 70.00 руб]", rows(page(a).getView()).toString());
    }

    @Test
    public void incomeDynamicsKeptChoiceAndFilters() throws Exception {
        data();
        MainAct a = open(4);
        // This menu item switches the report to income, where Зарплата is the only category.
        shadowOf(a).clickMenuItem(R.id.ab_change_RD);
        settle();
        assertEquals("[Зарплата 100.0% 1 000.00 руб]", rows(page(a).getView()).toString());

        String month = SettingsTest.text(page(a).getView(), R.id.tvSelDate);
        // The month label reads as a lowercase Cyrillic word, a comma and a four-digit year.
        assertTrue(month, month.matches("[а-я]+, \\d{4}"));
        // Selection 1 shows the dynamics fragment, and the month chosen before carries over to it.
        spinner(a).setSelection(1);
        settle();
        assertTrue(page(a) instanceof otcheti_fragment_dinamic);
        assertEquals(month, SettingsTest.text(page(a).getView(), R.id.tvSelDate));
        View q = page(a).getView();
        hold(ListsTest.list(q));
        // Category 14 is Зарплата; the long press opens its history without changing the rows.
        assertEquals(14, shadowOf(a).getNextStartedActivity().getIntExtra("id_cat", 0));
        assertEquals("[Зарплата 100.0% 1 000.00 руб]", rows(q).toString());
        tap(q, 0);
        settle();
        // After drilling in, a long press on the view with this id still opens the history for
        // category 14.
        hold(q.findViewById(0x2c));
        assertEquals(14, shadowOf(a).getNextStartedActivity().getIntExtra("id_cat", 0));
        assertEquals("[- Без категории 100.0% 1 000.00 руб]", rows(q).toString().replaceAll(" +", " "));
        // A fresh MainAct reopens on selection 1 and on the dynamics page, so the report choice is
        // stored rather than held in the old activity.
        MainAct again = open(4);
        assertEquals(1, spinner(again).getSelectedItemPosition());
        assertTrue(page(again) instanceof otcheti_fragment_dinamic);

        again.findViewById(R.id.linAbbSchet).performClick();
        View d = dialog(again, "dialogFiltrSchet");
        // The first account in the filter dialog is picked, which leaves only the 50 transport
        // expense.
        tap(d, 0);
        d.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("[Транспорт 100.0% 50.00 руб]", rows(page(again).getView()).toString());
        // The reports filter is stored under its own key as comma-terminated ids, so the expense
        // list filter stays empty.
        assertEquals("2,", prefs().getString("schets_otcheti_ras", ""));
        assertEquals("", prefs().getString("schets_rashodi", ""));

        // The year takes in its last day.
        Calendar c = Calendar.getInstance();
        // Moves the calendar to the last day of the current year while keeping the current time of
        // day.
        c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
        DB db = new DB(again);
        db.open();
        // Adds a 25 expense on that last day, and the transport total rises from 50 to 75.
        db.addRashodi(0, 0, 0, 25, 1, c.getTimeInMillis(), 3, 0, 2, "");
        again.findViewById(R.id.linAbbPer).performClick();
        // Item 3 of the period dialog is the year, which must include its final day.
        tap(dialog(again, "dialogFiltrPeriod"), 3);
        settle();
        assertEquals("[Транспорт 100.0% 75.00 руб]", rows(page(again).getView()).toString());
    }
}
