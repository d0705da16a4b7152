/*
 * Builds the operation screens zapis_new_main and zapis_edit under Robolectric, drives them
 * through their pages, the calculator dialog dlg2, the confirmation dlg1, spinners and the date
 * picker, then reads stored tables and balances back through db. setUp writes two currencies, two
 * accounts and the balances every test starts from, and resets the static MainAct.id_razdel, which
 * decides whether a new record starts as expense or income. Helpers wrap the Robolectric steps:
 * calc() presses keys and OK, page() switches the pager and returns that page's view, list() waits
 * for a loaded ListView, and bal(), rows() and row() read tables. Every balance check follows from
 * the setUp amounts plus or minus the saved sums.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.simonvt.calendarview.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expenses, incomes, transfers and exchanges: new, edited and deleted. Accounts: 1 Кошелёк 678 RUB,
 * 2 Карта 127 RUB; currencies 1 RUB, 2 USD.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

    /**
     * Opened in setUp and used through the whole test, so the table reads see what the screens
     * saved.
     */
    DB db;

    @Before
    public void setUp() {
        // id_razdel is static, so a value of 2 left by one test would make another's new records
        // start as income.
        MainAct.id_razdel = 0;
        db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        db.actionValFirst("RUB", 0);
        db.actionValFirst("USD", 0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        db.addSchet("Карта", "", 2, 0, 2);
        db.addBalansDemo();
    }

    @After
    public void tearDown() {
        // Reset again afterwards so a test that set 2 leaves nothing behind.
        MainAct.id_razdel = 0;
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    /** Presses calculator keys (digits, C = clear, V = next currency) in the open dialog, then OK. */
    static void calc(FragmentActivity a, String keys) {
        // The keys go to whichever calculator dialog is open under tag dlg2.
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlg2")).getDialog();
        for (char k : keys.toCharArray()) {
            // Digits map to buttons named button0 to button9, C to button16 and V to button18,
            // each id looked up by name at run time; "C150" therefore clears and then types 150.
            String n = k == 'C' ? "16" : k == 'V' ? "18" : String.valueOf(k);
            d.findViewById(a.getResources().getIdentifier("button" + n, "id", a.getPackageName())).performClick();
        }
        // button21 is the calculator's OK, which hands the amount to the page and closes the
        // dialog.
        d.findViewById(R.id.button21).performClick();
        idle();
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    static void confirm(FragmentActivity a) {
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlg1")).getDialog()
                .findViewById(R.id.ok).performClick();
        idle();
    }

    static String text(View parent, int id) {
        TextView tv = (TextView) parent.findViewById(id);
        // A hidden TextView counts as empty, so a hidden error message compares equal to "".
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    static String errors(int... ids) {
        String s = "";
        // Each message is followed by " \n", the form the error view shows; two ids give two
        // lines.
        for (int id : ids) s += RuntimeEnvironment.getApplication().getString(id) + " \n";
        return s;
    }

    static View page(zapis_new_main z, int i) {
        ((ViewPager) z.findViewById(R.id.pager)).setCurrentItem(i);
        idle();
        // FragmentPagerAdapter tags each page "android:switcher:" plus pager id and position,
        // which finds the page just shown.
        return z.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
    }

    static zapis_new_main newOperation(int page) {
        zapis_new_main z = Robolectric.buildActivity(zapis_new_main.class).setup().get();
        idle();
        // A new operation opens with the amount dialog showing; it is closed unless the test will
        // type into it on page 0.
        if (page > 0) ((DialogFragment) z.getSupportFragmentManager().findFragmentByTag("dlg2")).dismiss();
        return z;
    }

    static zapis_edit edit(int key, int id_db, int id_h_db) {
        zapis_edit e = Robolectric.buildActivity(zapis_edit.class, new Intent().putExtra("key", key)
                .putExtra("id_db", id_db).putExtra("id_h_db", id_h_db)).setup().get();
        idle();
        return e;
    }

    /** The first shown, filled list under v, waiting for loaders that fill it on their own threads. */
    static ListView list(View v) {
        // Up to 100 rounds of 100 ms of looper time and 20 ms of real time; null after that.
        for (int i = 0; i < 100; i++) {
            ListView l = shownList(v);
            if (l != null) return l;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return null;
    }

    static ListView shownList(View v) {
        // Only a shown list with at least one row counts, so a list still empty is waited past.
        if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    float bal(int schet, int val) {
        Cursor c = db.read("balans");
        while (c.moveToNext())
            if (c.getInt(c.getColumnIndex("id_schet")) == schet && c.getInt(c.getColumnIndex("id_val")) == val)
                return c.getFloat(c.getColumnIndex("summa"));
        // NaN means there is no balance row for that account and currency, so any comparison with
        // it fails.
        return Float.NaN;
    }

    int rows(String table) { return db.read(table).getCount(); }

    Cursor row(String table) {
        Cursor c = db.read(table);
        // Fails the test on an empty table; otherwise the cursor stands on the last row.
        assertTrue(c.moveToLast());
        return c;
    }

    static String day(long millis) {
        // Dates are compared by calendar day only.
        return new SimpleDateFormat("yyyyMMdd").format(millis);
    }

    @Test
    public void newHostShowsThreeFreshPagesWithWidgetCategory() {
        // The widget's category 13 shows up on the expense page as Дом / Хозтовары.
        zapis_new_main z = Robolectric.buildActivity(zapis_new_main.class,
                new Intent().putExtra("widgetCatId", 13)).setup().get();
        idle();
        ViewPager pager = (ViewPager) z.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Обмен", pager.getAdapter().getPageTitle(2));
        Menu menu = ((Toolbar) z.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.ab_save));
        // A new operation offers save but no remove.
        assertNull(menu.findItem(R.id.ab_remove));
        // The expense page opens the amount dialog and shows the widget's category (Дом / Хозтовары).
        assertTrue(z.getSupportFragmentManager().findFragmentByTag("dlg2") instanceof dialog_balans_new_calc);
        View expense = page(z, 0);
        assertEquals("Дом", text(expense, R.id.tvCatName));
        assertEquals("- Хозтовары", text(expense, R.id.tvPodCatName));
        assertEquals(View.VISIBLE, page(z, 2).findViewById(R.id.butObmen).getVisibility());
    }

    @Test
    public void editHostShowsThePageOfItsKeyWithTheRecord() {
        long now = System.currentTimeMillis();
        db.moveSchet(1, 2, 30, 1, now, "");
        db.changeVals(1, 5, 400, 2, 1, now, "");
        db.addRashodi(0, 0, 1, 500, 1, now, 14, 0, 1, "зарплата");
        Class<?>[] pages = {zapis_fr_rashodi.class, zapis_fr_move.class, zapis_fr_change.class};
        int[] saveButtons = {R.id.butSave, R.id.butMove, R.id.butObmen};
        // Key 2 gives zapis_fr_rashodi, 3 zapis_fr_move and 4 zapis_fr_change; id_h_db 7 reaches
        // each fragment's arguments unchanged.
        for (int key = 2; key <= 4; key++) {
            zapis_edit e = edit(key, 1, 7);
            Fragment f = e.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(pages[key - 2], f.getClass());
            assertEquals(7, f.getArguments().getInt("id_h_db"));
            // In edit mode each page's own save button is hidden, and saving goes through the
            // toolbar.
            assertEquals(View.GONE, f.getView().findViewById(saveButtons[key - 2]).getVisibility());
            assertNotNull(((Toolbar) e.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ab_remove));
        }
    }

    @Test
    public void expenseFromAccountsScreenIsSavedAndShownInHistory() {
        ActivityController<MainAct> mc = Robolectric.buildActivity(MainAct.class).setup();
        MainAct m = mc.get();
        idle();
        m.findViewById(R.id.fab).performClick();
        // The request is kept so its result can be handed back to MainAct later.
        ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
        zapis_new_main z = Robolectric.buildActivity(zapis_new_main.class, req.intent).setup().get();
        idle();
        calc(z, "125");
        View p = page(z, 0);
        p.findViewById(R.id.linCat).performClick();
        idle();
        ListView cats = (ListView) ((DialogFragment) z.getSupportFragmentManager().findFragmentByTag("dlg2"))
                .getDialog().findViewById(R.id.lvMainFiltr);
        // This row is stored as id_cat 3 and id_podCat 5.
        shadowOf(cats).performItemClick(3); // Транспорт / Парковка
        idle();
        ((Spinner) p.findViewById(R.id.spinSchet)).setSelection(1);
        p.findViewById(R.id.linDate).performClick();
        idle();
        Calendar first = Calendar.getInstance(); // stays in the month history shows
        first.set(Calendar.DAY_OF_MONTH, 1);
        Dialog date = ((DialogFragment) z.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        ((CalendarView) date.findViewById(R.id.calendar)).setDate(first.getTimeInMillis());
        date.findViewById(R.id.ok).performClick();
        idle();
        ((EditText) p.findViewById(R.id.editOpis)).setText("такси");
        p.findViewById(R.id.butSave).performClick();

        assertTrue(z.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
        Cursor r = row("rashodi");
        assertEquals(0, r.getInt(r.getColumnIndex("key")));
        assertEquals(125f, r.getFloat(r.getColumnIndex("summa")), 0);
        assertEquals(3, r.getInt(r.getColumnIndex("id_cat")));
        assertEquals(5, r.getInt(r.getColumnIndex("id_podCat")));
        assertEquals(2, r.getInt(r.getColumnIndex("id_schet")));
        assertEquals("такси", r.getString(r.getColumnIndex("opis")));
        assertEquals(day(first.getTimeInMillis()), day(r.getLong(r.getColumnIndex("date"))));
        // Column 1 of history is 1 for this expense, 2 for income, 3 for a transfer and 4 for an
        // exchange in the tests below.
        assertEquals(1, row("history").getInt(1));
        // Карта's 127 less 125 leaves 2; Кошелёк keeps 678.
        assertEquals(2f, bal(2, 1), 0.001);
        assertEquals(678f, bal(1, 1), 0.001);

        shadowOf(m).receiveResult(req.intent, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        AccountsTest.restart(mc); // back on the accounts screen, the balance follows
        assertTrue(AccountsTest.balans(m).contains("2.00"));
        m.showRazdel(3);
        idle();
        // The new expense, dated within this month, is the only history row.
        assertEquals(1, list(m.findViewById(R.id.container)).getCount());
    }

    @Test
    public void expenseNeedsAnAmountAndIncomeSectionStartsAsIncomeWithANewCategory() {
        // id_razdel 2 makes the new record start as income.
        MainAct.id_razdel = 2;
        zapis_new_main z = newOperation(0);
        View p = page(z, 0);
        assertEquals("Доход", text(p, R.id.tvOper));
        // img toggles between Доход and Расход, so two taps return to Доход.
        p.findViewById(R.id.img).performClick();
        assertEquals("Расход", text(p, R.id.tvOper));
        p.findViewById(R.id.img).performClick();
        ((DialogFragment) z.getSupportFragmentManager().findFragmentByTag("dlg2")).dismiss();
        idle();
        menu(z, R.id.ab_save);
        // Saving with no amount shows the amount error, keeps the screen and stores nothing.
        assertEquals(errors(R.string.schet_move_error_not_null), text(p, R.id.tvError));
        assertFalse(z.isFinishing());
        assertEquals(0, rows("rashodi"));

        // The last row of the category dialog creates one in category_new and comes back with it.
        p.findViewById(R.id.linCat).performClick();
        idle();
        ListView cats = (ListView) ((DialogFragment) z.getSupportFragmentManager().findFragmentByTag("dlg2"))
                .getDialog().findViewById(R.id.lvMainFiltr);
        // The last row of the category list opens category_new; the id_return it sends back
        // becomes the record's category.
        shadowOf(cats).performItemClick(cats.getCount() - 1);
        idle();
        Intent toNew = shadowOf(z).getNextStartedActivity();
        category_new cn = Robolectric.buildActivity(category_new.class, toNew).setup().get();
        ((EditText) cn.findViewById(R.id.editCatName)).setText("Проценты");
        menu(cn, R.id.ab_save);
        shadowOf(z).receiveResult(toNew, shadowOf(cn).getResultCode(), shadowOf(cn).getResultIntent());
        idle();
        assertEquals("Проценты", text(p, R.id.tvCatName));

        p.findViewById(R.id.linSumma).performClick();
        idle();
        // 40 of income into Кошелёк gives 678 + 40 = 718.
        calc(z, "40");
        p.findViewById(R.id.butSave).performClick();
        Cursor r = row("rashodi");
        assertEquals(1, r.getInt(r.getColumnIndex("key")));
        assertEquals(shadowOf(cn).getResultIntent().getIntExtra("id_return", -1), r.getInt(r.getColumnIndex("id_cat")));
        assertEquals(2, row("history").getInt(1));
        assertEquals(718f, bal(1, 1), 0.001);
    }

    @Test
    public void expenseChosenInTheIncomeSectionOutlivesARotation() {
        MainAct.id_razdel = 2;
        ActivityController<zapis_new_main> c = Robolectric.buildActivity(zapis_new_main.class).setup();
        idle();
        page(c.get(), 0).findViewById(R.id.img).performClick();
        // The expense chosen with img has to survive recreate.
        c.recreate();
        idle();
        assertEquals("Расход", text(page(c.get(), 0), R.id.tvOper));
    }

    @Test
    public void transferMovesTheAmountBetweenAccounts() {
        zapis_new_main z = newOperation(1);
        View p = page(z, 1);
        p.findViewById(R.id.butSum).performClick();
        idle();
        // 50 moves from Кошелёк to Карта: 678 - 50 = 628 and 127 + 50 = 177.
        calc(z, "50");
        ((Spinner) p.findViewById(R.id.spinSchetTo)).setSelection(1);
        p.findViewById(R.id.butMove).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
        Cursor r = row("moving");
        assertEquals(1, r.getInt(r.getColumnIndex("id_schet1")));
        assertEquals(2, r.getInt(r.getColumnIndex("id_schet2")));
        assertEquals(3, row("history").getInt(1));
        assertEquals(628f, bal(1, 1), 0.001);
        assertEquals(177f, bal(2, 1), 0.001);
    }

    @Test
    public void transferIsRefusedWithoutAmountOnOneAccountOrWithFewerThanTwoAccounts() {
        zapis_new_main z = newOperation(1);
        View p = page(z, 1);
        Spinner to = (Spinner) p.findViewById(R.id.spinSchetTo);
        to.setSelection(1);
        // With the amount still missing, that error comes first.
        menu(z, R.id.ab_save);
        assertEquals(errors(R.string.schet_move_error_not_null), text(p, R.id.tvError));
        p.findViewById(R.id.butSum).performClick();
        idle();
        calc(z, "50");
        // With both spinners on position 0 the two accounts are the same.
        to.setSelection(0);
        menu(z, R.id.ab_save);
        assertEquals(errors(R.string.schet_move_error_raznie_scheta), text(p, R.id.tvError));
        assertFalse(z.isFinishing());

        // With one account left, any transfer is refused.
        db.delSchet(2);
        p = page(newOperation(1), 1);
        p.findViewById(R.id.butMove).performClick();
        assertEquals(errors(R.string.schet_move_error_dva_scheta), text(p, R.id.tvError));
        assertEquals(0, rows("moving"));

        // No account at all (a widget still opens the screen): refused, on the expense page too.
        db.delSchet(1);
        // Page 0 keeps the amount dialog open, so 5 can be typed at once.
        z = newOperation(0);
        calc(z, "5");
        menu(z, R.id.ab_save);
        assertEquals(errors(R.string.schet_change_net_schetov), text(page(z, 0), R.id.tvError));
        p = page(z, 1);
        p.findViewById(R.id.butMove).performClick();
        assertEquals(errors(R.string.schet_move_error_dva_scheta), text(p, R.id.tvError));
        assertEquals(0, rows("rashodi"));
    }

    @Test
    public void exchangeBuysAndSellsOnOneAccount() {
        zapis_new_main z = newOperation(2);
        View p = page(z, 2);
        ((Spinner) p.findViewById(R.id.spinSchet)).setSelection(1);
        p.findViewById(R.id.butSumBuy).performClick();
        idle();
        // V switches the calculator to the next currency, so 10 USD is bought; selling 100 RUB
        // from Карта leaves 27.
        calc(z, "V10");
        p.findViewById(R.id.butSumSell).performClick();
        idle();
        calc(z, "100");
        p.findViewById(R.id.butObmen).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
        assertEquals(4, row("history").getInt(1));
        assertEquals(27f, bal(2, 1), 0.001);
        assertEquals(10f, bal(2, 2), 0.001);
        assertEquals(678f, bal(1, 1), 0.001);
    }

    @Test
    public void exchangeRefusalsFromTheMenuKeepTheScreenAndItsMessage() {
        zapis_new_main z = newOperation(2);
        View p = page(z, 2);
        // With neither amount set both messages show, buy first, then sell.
        menu(z, R.id.ab_save);
        assertEquals(errors(R.string.schet_change_buy_not_null, R.string.schet_change_sell_not_null),
                text(p, R.id.tvError));
        assertFalse(z.isFinishing());
        p.findViewById(R.id.butSumBuy).performClick();
        idle();
        calc(z, "10");
        p.findViewById(R.id.butSumSell).performClick();
        idle();
        calc(z, "10");
        menu(z, R.id.ab_save);
        // Without V both amounts stay in the same currency, which is refused.
        assertEquals(errors(R.string.schet_change_valuts_not_raznie), text(p, R.id.tvError));
        assertFalse(z.isFinishing());
        assertEquals(0, rows("obmen"));
    }

    @Test
    public void expenseOpenedFromHistoryIsChangedThenDeleted() {
        // This 100 comes off Кошелёк until the edit below moves it.
        db.addRashodi(0, 0, 0, 100, 1, System.currentTimeMillis(), 9, 0, 1, "хлеб");
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        m.showRazdel(3);
        idle();
        shadowOf(list(m.findViewById(R.id.container))).performItemClick(0);
        Intent in = shadowOf(m).getNextStartedActivity();
        assertEquals(1, in.getIntExtra("key", 0));
        zapis_edit e = Robolectric.buildActivity(zapis_edit.class, in).setup().get();
        idle();
        View p = e.findViewById(R.id.container);
        assertEquals("хлеб", text(p, R.id.editOpis));
        p.findViewById(R.id.linSumma).performClick();
        idle();
        // C clears the shown 100 before 150 is typed.
        calc(e, "C150");
        ((Spinner) p.findViewById(R.id.spinSchet)).setSelection(1);
        p.findViewById(R.id.linDate).performClick();
        idle();
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        Dialog date = ((DialogFragment) e.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        ((CalendarView) date.findViewById(R.id.calendar)).setDate(threeDaysAgo);
        date.findViewById(R.id.ok).performClick();
        idle();
        menu(e, R.id.ab_save);

        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        Cursor r = row("rashodi");
        assertEquals(150f, r.getFloat(r.getColumnIndex("summa")), 0);
        assertEquals(day(threeDaysAgo), day(r.getLong(r.getColumnIndex("date"))));
        assertEquals(678f, bal(1, 1), 0.001);
        // The edited expense moves accounts: Кошелёк gets its 100 back to 678, and Карта goes from
        // 127 to -23.
        assertEquals(-23f, bal(2, 1), 0.001);

        // A fresh zapis_edit from the same intent loads the saved record.
        e = Robolectric.buildActivity(zapis_edit.class, in).setup().get();
        idle();
        menu(e, R.id.ab_remove);
        confirm(e);
        assertTrue(e.isFinishing());
        assertEquals(0, rows("rashodi"));
        assertEquals(0, rows("history"));
        // Deleting gives Карта back its 150.
        assertEquals(127f, bal(2, 1), 0.001);
    }

    @Test
    public void transferAndExchangeAreChangedThenDeleted() {
        long now = System.currentTimeMillis();
        // After a 70 transfer from Кошелёк to Карта and an exchange selling 400 RUB for 5 USD on
        // Кошелёк: Кошелёк holds 208 RUB and 5 USD, Карта 197.
        db.moveSchet(1, 2, 70, 1, now, "");
        db.changeVals(1, 5, 400, 2, 1, now, "");
        // Transfer (history row 1) turned round: 2 -> 1.
        zapis_edit e = edit(3, 1, 1);
        View p = e.findViewById(R.id.container);
        ((Spinner) p.findViewById(R.id.spinSchetFrom)).setSelection(1);
        ((Spinner) p.findViewById(R.id.spinSchetTo)).setSelection(0);
        menu(e, R.id.ab_save);
        assertEquals(348f, bal(1, 1), 0.001); // 678 - 400 + 70
        assertEquals(57f, bal(2, 1), 0.001);
        // Exchange (history row 2): sell 300 instead of 400.
        e = edit(4, 1, 2);
        p = e.findViewById(R.id.container);
        p.findViewById(R.id.butSumSell).performClick();
        idle();
        // Selling 300 instead of 400 returns 100: 348 + 100 = 448, with USD still 5.
        calc(e, "C300");
        menu(e, R.id.ab_save);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals(448f, bal(1, 1), 0.001);
        assertEquals(5f, bal(1, 2), 0.001);

        menu(e = edit(3, 1, 1), R.id.ab_remove);
        confirm(e);
        menu(e = edit(4, 1, 2), R.id.ab_remove);
        confirm(e);
        // Removing both returns every balance to its setUp value and leaves no rows.
        assertEquals(678f, bal(1, 1), 0.001);
        assertEquals(127f, bal(2, 1), 0.001);
        assertEquals(0f, bal(1, 2), 0.001);
        assertEquals(0, rows("moving") + rows("obmen") + rows("history"));
    }

    @Test
    public void listsAndReportOpenTheRecordForEditing() {
        long now = System.currentTimeMillis();
        db.addRashodi(0, 0, 0, 100, 1, now, 9, 0, 1, "хлеб");
        db.addRashodi(0, 0, 1, 500, 1, now, 14, 0, 1, "зарплата");
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        // Grouped expenses: the first tap opens the category, the next one its record.
        m.showRazdel(1);
        idle();
        shadowOf(list(m.findViewById(R.id.container))).performItemClick(0);
        // A full second of looper time lets the category open before the second tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(list(m.findViewById(R.id.container))).performItemClick(0);
        Intent in = shadowOf(m).getNextStartedActivity();
        assertEquals(zapis_edit.class.getName(), in.getComponent().getClassName());
        assertEquals(1, in.getIntExtra("key", 0));
        assertEquals(1, in.getIntExtra("id_db", 0));
        // Flat income list.
        PreferenceManager.getDefaultSharedPreferences(m).edit().putInt("rashodi_mode", 1).commit();
        m.showRazdel(2);
        idle();
        shadowOf(list(m.findViewById(R.id.container))).performItemClick(0);
        in = shadowOf(m).getNextStartedActivity();
        assertEquals(2, in.getIntExtra("key", 0));
        assertEquals(2, in.getIntExtra("id_db", 0));
        // Turned into an expense there: its history row follows, and a delete leaves none behind.
        zapis_edit e = Robolectric.buildActivity(zapis_edit.class, in).setup().get();
        idle();
        // img turns the income into an expense, and its history row changes with it to 1.
        e.findViewById(R.id.container).findViewById(R.id.img).performClick();
        menu(e, R.id.ab_save);
        assertEquals(1, row("history").getInt(1));
        menu(e = Robolectric.buildActivity(zapis_edit.class, in).setup().get(), R.id.ab_remove);
        confirm(e);
        // Only the хлеб expense's history row is left.
        assertEquals(1, rows("history"));
        // The income is written again before the report is opened.
        db.addRashodi(0, 0, 1, 500, 1, now, 14, 0, 1, "зарплата");
        // Report drill-down: long tap on a category, then a tap on its operation.
        m.showRazdel(4);
        idle();
        ListView report = list(m.findViewById(R.id.container));
        // A long tap on row 0 opens act_otchet_history for that category, whose first row is the
        // хлеб expense.
        report.getOnItemLongClickListener().onItemLongClick(report, report.getChildAt(0), 0, 0);
        act_otchet_history h = Robolectric.buildActivity(act_otchet_history.class,
                shadowOf(m).getNextStartedActivity()).setup().get();
        idle();
        shadowOf(list(h.findViewById(R.id.list))).performItemClick(0);
        in = shadowOf(h).getNextStartedActivity();
        assertEquals(1, in.getIntExtra("key", 0));
        assertEquals(1, in.getIntExtra("id_db", 0));
        // Opening that record in zapis_edit shows its description.
        assertEquals("хлеб", text(edit(1, in.getIntExtra("id_db", 0), in.getIntExtra("id_h_db", 0))
                .findViewById(R.id.container), R.id.editOpis));
    }
}
