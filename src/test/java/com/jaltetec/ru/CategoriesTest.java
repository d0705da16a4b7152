/*
 * Tests the categories section of MainAct and the category_new editor with Robolectric. setUp
 * seeds one currency, one account and two expenses under category 3, one with subcategory 4 and
 * one with 5, and sets start_razdel to open this section. The section fragment holds a pager whose
 * child fragments each show a listCat list: page 0 for expenses and page 1 for incomes. Editors
 * are built from the intent the section starts, and their result intent is passed back with
 * receiveResult so the list reloads. field and rashod read stored values back to confirm what a
 * save changed.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jaltetec.ru.BudgetTest.settle;
import static org.robolectric.Shadows.shadowOf;

/** The categories section (categoryMain, category_fr_rashodi) and category_new. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    DB db = new DB(RuntimeEnvironment.getApplication());
    MainAct main;

    @Before
    public void setUp() {
        db.open();
        int rub = (int) db.actionValFirst("руб", 0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        long now = System.currentTimeMillis();
        // Both expenses sit under 3, Транспорт: one with 4, Бензин, and one with 5, Парковка. The
        // later tests use these ids directly.
        db.addRashodi(0, 0, 0, 100, rub, now, 3, 4, 1, "бензин");
        db.addRashodi(0, 0, 0, 40, rub, now, 3, 5, 1, "парковка");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("otziv", true).putInt("start_razdel", 5).commit();
    }

    void start() {
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        settle();
    }

    Fragment categories() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    View page(int page) {
        // Index 0 is the expense tab and 1 the income tab, as the names checked in the tests show.
        return categories().getChildFragmentManager().getFragments().get(page).getView();
    }

    ListView list(int page) {
        return (ListView) page(page).findViewById(R.id.listCat);
    }

    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<String>();
        // Only rows currently laid out are read, which is why some tests compare a subList of the
        // first rows.
        for (int i = 0; i < lv.getChildCount(); i++)
            out.add(((TextView) lv.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        return out;
    }

    static void tap(ListView lv, int pos) {
        // Unlike BackupTest.click, the adapter's id for the row is passed, and the looper is idled
        // so the list redraws.
        lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
        settle();
    }

    /** Picks row pos in the dialog shown under tag (dialog_cat_zapis or DialogColor). */
    static void pick(category_new a, String tag, int pos) {
        settle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The colour dialog holds a grid, gvMain; the category dialog holds a list, lvMainFiltr.
        AdapterView<?> v = (AdapterView<?>) d.getDialog().findViewById(tag.equals("dlgCol") ? R.id.gvMain : R.id.lvMainFiltr);
        v.performItemClick(v.getChildAt(pos), pos, v.getItemIdAtPosition(pos));
        settle();
    }

    static category_new open(Intent i) {
        return Robolectric.buildActivity(category_new.class, i).setup().get();
    }

    static void save(category_new n, String name) {
        ((TextView) n.findViewById(R.id.editCatName)).setText(name);
        n.findViewById(R.id.butSave).performClick();
    }

    int field(int id, String column) {
        Cursor c = db.getCategoryForEdit(id);
        c.moveToFirst();
        // Reads the first row only: for an id with no row, moveToFirst finds nothing and getInt
        // throws.
        return c.getInt(c.getColumnIndex(column));
    }

    /** "id_cat/id_podCat" of the expense with this note. */
    String rashod(String opis) {
        // The loop stops on the first row whose opis matches; with no match the cursor ends past
        // the last row and the reads after it throw.
        Cursor c = db.read("rashodi");
        while (c.moveToNext() && !opis.equals(c.getString(c.getColumnIndex("opis")))) ;
        return c.getInt(c.getColumnIndex("id_cat")) + "/" + c.getInt(c.getColumnIndex("id_podCat"));
    }

    @Test
    public void tabsShowCategoriesAndANewSubcategoryJoinsItsParent() {
        start();
        assertEquals(Arrays.asList("Прочее", "Транспорт", "Кафе", "Продукты", "Одежда", "Дом"), names(list(0)).subList(0, 6));
        assertEquals(Arrays.asList("Прочее", "Зарплата", "Подарки"), names(list(1)));

        // Tapping Транспорт, row 1, leaves the list with it and its two children, each prefixed "
        // - "; tapping row 0, now Транспорт, folds it back.
        tap(list(0), 1);
        assertEquals(Arrays.asList("Транспорт", " - Бензин", " - Парковка"), names(list(0)));
        tap(list(0), 0);

        shadowOf(main).clickMenuItem(R.id.ab_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        category_new n = open(add);
        ((Spinner) n.findViewById(R.id.spinCat)).setSelection(1);
        settle();
        // Spinner position 1 makes the new entry a subcategory, which hides the colour row; Такси
        // is later stored with colour 5 from its parent.
        assertEquals(View.GONE, n.findViewById(R.id.linColor).getVisibility());
        n.findViewById(R.id.linCat).performClick();
        pick(n, "dlg2", 1);
        assertEquals("Транспорт", ((TextView) n.findViewById(R.id.tvNameCat)).getText().toString());
        save(n, "Такси");
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        settle();

        // tvKolvo counts Транспорт's children: Бензин, Парковка and now Такси.
        assertEquals("(  3  )", ((TextView) list(0).getChildAt(1).findViewById(R.id.tvKolvo)).getText().toString());
        // moveToLast takes the newest child of category 3.
        Cursor c = db.getCategoryChild(3, 0);
        assertTrue(c.moveToLast());
        assertEquals("Такси", c.getString(c.getColumnIndex("name")));
        assertEquals(5, c.getInt(c.getColumnIndex("color")));

        page(0).findViewById(R.id.fab).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(zapis_new_main.class.getName(), record.getComponent().getClassName());
        // An expense there with a new category: back on the list, the category is shown.
        int count = list(0).getCount();
        // The count was taken before the record screen creates a category, so the +1 checked below
        // is that category.
        zapis_new_main z = Robolectric.buildActivity(zapis_new_main.class, record).setup().get();
        OperationsTest.calc(z, "5");
        View p = OperationsTest.page(z, 0);
        p.findViewById(R.id.linCat).performClick();
        settle();
        ListView cats = (ListView) ((DialogFragment) z.getSupportFragmentManager().findFragmentByTag("dlg2")).getDialog().findViewById(R.id.lvMainFiltr);
        // The last row of the category dialog opens category_new instead of choosing a category.
        shadowOf(cats).performItemClick(cats.getCount() - 1);
        Intent toNew = shadowOf(z).getNextStartedActivity();
        n = open(toNew);
        save(n, "Связь");
        shadowOf(z).receiveResult(toNew, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        p.findViewById(R.id.butSave).performClick();
        // The record activity's own result code and intent go back to MainAct, which reloads the
        // list.
        shadowOf(main).receiveResult(record, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        settle();
        assertEquals(count + 1, list(0).getCount());
    }

    @Test
    public void dragOrderIsKeptAfterRestart() {
        start();
        ((DragSortListView) list(0)).moveItem(0, 3);
        settle();
        // A new MainAct reads the order back: Прочее, moved from the top to index 3, stays there.
        start();
        assertEquals(Arrays.asList("Транспорт", "Кафе", "Продукты", "Прочее", "Одежда"), names(list(0)).subList(0, 5));
    }

    @Test
    public void longClickEditsAndTheListFollowsButOtherIsNotEditable() {
        start();
        ListView lv = list(0);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        // Long-clicking row 0, Прочее, starts no editor.
        assertNull(shadowOf(main).getNextStartedActivity());

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        Intent edit = shadowOf(main).getNextStartedActivity();
        category_new n = open(edit);
        assertEquals("Изменение категории", n.getSupportActionBar().getTitle());
        assertEquals("Транспорт", ((TextView) n.findViewById(R.id.editCatName)).getText().toString());
        n.findViewById(R.id.drColor).performClick();
        // Colour 3 picked for Транспорт, id 3, also lands on its child 4, so children follow their
        // parent's colour.
        pick(n, "dlgCol", 3);
        save(n, "Машина");
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        settle();

        assertEquals("Машина", names(list(0)).get(1));
        assertEquals(3, field(3, "color"));
        assertEquals(3, db.getColorCat(4));
    }

    @Test
    public void moveToAnotherParentPromoteAndDeleteCarryTheOperations() {
        // Бензин (4) moves from Транспорт to Кафе (6): its expense follows, the colour is Кафе's.
        category_new n = open(new Intent().putExtra("id_db", 4).putExtra("key_rashodi", 0));
        // id_db opens an existing category straight into the editor, and key_rashodi 0 puts it on
        // the expense side; dlg2 row 2 is Кафе, id 6.
        n.findViewById(R.id.linCat).performClick();
        pick(n, "dlg2", 2);
        save(n, "Бензин");
        assertEquals(6, field(4, "id_roditel"));
        assertEquals(15, field(4, "color"));
        // The stored pair goes from 3/4 to 6/4, so moving a subcategory carries its expense with
        // it.
        assertEquals("6/4", rashod("бензин"));

        // Парковка (5) becomes a category of its own.
        n = open(new Intent().putExtra("id_db", 5).putExtra("key_rashodi", 0));
        ((Spinner) n.findViewById(R.id.spinCat)).setSelection(0);
        // Spinner position 0 makes Парковка top-level: id_roditel becomes 0, and its expense
        // becomes 5/0 with the category itself in id_cat.
        save(n, "Парковка");
        assertEquals(0, field(5, "id_roditel"));
        assertEquals("5/0", rashod("парковка"));

        // Кафе (6) is deleted after dialog 3: its child and expense go to «Прочее» (1).
        n = open(new Intent().putExtra("id_db", 6).putExtra("key_rashodi", 0));
        shadowOf(n).clickMenuItem(R.id.ab_remove);
        settle();
        DialogFragment d = (DialogFragment) n.getSupportFragmentManager().findFragmentByTag("dlg1");
        assertEquals("Удаление категории", ((TextView) d.getDialog().findViewById(R.id.dialogTitle)).getText().toString());
        d.getDialog().findViewById(R.id.ok).performClick();
        // OK deletes Кафе and finishes the editor; Бензин, its only child, moves under 1, and the
        // expense becomes 1/4.
        assertTrue(n.isFinishing());
        assertEquals(0, db.getCategoryForEdit(6).getCount());
        assertEquals(1, field(4, "id_roditel"));
        assertEquals("1/4", rashod("бензин"));
    }

    @Test
    public void addOnTheIncomeTabMakesAnIncomeCategory() {
        start();
        ViewPager pager = (ViewPager) categories().getView().findViewById(R.id.pager);
        // The tab shown when add is pressed decides the new category's side: the intent carries
        // key_rashodi equal to the pager's current item, 1 here.
        pager.setCurrentItem(1);
        shadowOf(main).clickMenuItem(R.id.ab_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        category_new n = open(add);
        save(n, "Проценты");
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        settle();
        assertTrue(names(list(1)).contains("Проценты"));
        assertFalse(names(list(0)).contains("Проценты"));
        // The next category goes to the tab shown.
        shadowOf(main).clickMenuItem(R.id.ab_add);
        assertEquals(pager.getCurrentItem(), shadowOf(main).getNextStartedActivity().getIntExtra("key_rashodi", -1));
    }
}
