/*
 * Checks MainAct's own behaviour: which section fragment fills the container for each drawer item
 * and for the start setting, the first-account flow when no account exists, the review prompt
 * stored as otziv, the exit dialog and recreation. Most tests first write their records with
 * addAccountAndOperations, then build MainAct directly or through StartingActivity with launch().
 * Static MainAct fields such as id_razdel and exit keep their values from one activity to the
 * next, so the order of choices within a test matters.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainAct, its sections from the drawer, the first account, the review prompt and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    SharedPreferences sp;
    DB db = new DB(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        db.open();
        db.actionValFirst("RUB", 0);
        db.close();
    }

    void addAccountAndOperations(int operations) {
        db.open();
        db.dropAndCreate();
        db.fillBalansTemp(0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        for (int i = 0; i < operations; i++) db.addRashodi(0, 0, 0, 5f, 1, System.currentTimeMillis(), 1, 0, 1, "");
        db.close();
    }

    /** Starts the app as the launcher does, after the first run. */
    static MainAct launch() {
        Activity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        // StartingActivity has to route straight to MainAct here, which needs launch_first false
        // and obnova set, as the calling test writes them.
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        // The routing intent is passed on, so MainAct is built with whatever extras
        // StartingActivity gave it.
        return Robolectric.buildActivity(MainAct.class, next).setup().get();
    }

    static Fragment section(MainAct m) {
        return m.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void choose(MainAct m, int item) {
        shadowOf((ListView) m.findViewById(R.id.drawerList)).performItemClick(item);
        // Idling the main looper lets the fragment change finish, so section() sees the new
        // fragment.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sectionsFromTheDrawerAndTheStartSetting() {
        addAccountAndOperations(0);
        sp.edit().putBoolean("launch_first", false).putInt("obnova", 313).commit();
        MainAct m = launch();
        assertTrue(section(m) instanceof balans);
        assertEquals("Счета", m.getSupportActionBar().getTitle());

        Class<?>[] kinds = {balans.class, rashodi_main.class, rashodi_main.class, history_main.class,
                otcheti_main.class, categoryMain.class, budget.class};
        String[] names = m.getResources().getStringArray(R.array.razdel_array_pref);
        // Going from the last item down to 0 ends the loop on balans; id_razdel follows each
        // choice.
        for (int i = kinds.length - 1; i >= 0; i--) {
            choose(m, i);
            assertEquals(kinds[i], section(m).getClass());
            assertEquals(i, MainAct.id_razdel);
            // Item 4's action bar title is not compared with the names array.
            if (i != 4) assertEquals(names[i], m.getSupportActionBar().getTitle());
        }
        // Items 1 and 2 both show rashodi_main and differ only in key_rashodi, 0 and 1.
        assertEquals(0, rashodi(m, 1));
        assertEquals(1, rashodi(m, 2));

        // The drawer's last item opens the settings; its first row picks the start section.
        choose(m, kinds.length);
        Intent settings = shadowOf(m).getNextStartedActivity();
        PreferencesAct p = Robolectric.buildActivity(PreferencesAct.class, settings).setup().get();
        ((RecyclerView) p.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        View dlg = p.getSupportFragmentManager().findFragmentByTag("dialog_pref_starting").getView();
        shadowOf((ListView) dlg.findViewById(R.id.list)).performItemClick(3);
        MainAct next = launch();
        assertTrue(section(next) instanceof history_main);
        assertEquals("История", next.getSupportActionBar().getTitle());

        // Back does not finish at once but opens dlg_exit; only its OK finishes the activity.
        next.onBackPressed();
        ShadowLooper.idleMainLooper();
        View exit = next.getSupportFragmentManager().findFragmentByTag("dlg_exit").getView();
        assertEquals("Выход", ((TextView) exit.findViewById(R.id.dialogTitle)).getText().toString());
        exit.findViewById(R.id.ok).performClick();
        assertTrue(next.isFinishing());
    }

    static int rashodi(MainAct m, int item) {
        choose(m, item);
        return section(m).getArguments().getInt("key_rashodi");
    }

    @Test
    public void firstAccountModeLeftWithTwoQuickBacksEndsTheApp() {
        // With no account stored, MainAct at once starts schet_new with key 2 and first set.
        ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
        Intent first = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(schet_new.class.getName(), first.getComponent().getClassName());
        assertEquals(2, first.getIntExtra("key", 0));
        assertTrue(first.getBooleanExtra("first", false));

        schet_new s = Robolectric.buildActivity(schet_new.class, first).setup().get();
        // The first back only arms the second; the second finishes schet_new and sets
        // MainAct.exit.
        s.onBackPressed();
        assertFalse(s.isFinishing());
        assertFalse(MainAct.exit);
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertTrue(MainAct.exit);
        // Once the result arrives and MainAct resumes, the exit flag makes it finish too.
        shadowOf(c.get()).receiveResult(first, Activity.RESULT_CANCELED, null);
        c.pause().resume();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void reviewPromptOnlyAfterTenOperationsAndUntilAnswered() {
        addAccountAndOperations(10);
        // Ten operations do not bring up otziv.
        assertNull(Robolectric.buildActivity(MainAct.class).setup().get().getSupportFragmentManager().findFragmentByTag("otziv"));

        addAccountAndOperations(1);
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        // After one more operation the prompt is there.
        View otziv = m.getSupportFragmentManager().findFragmentByTag("otziv").getView();
        // Cancel stores otziv true, so later launches show no prompt.
        otziv.findViewById(R.id.cancel).performClick();
        assertTrue(sp.getBoolean("otziv", false));
        assertNull(Robolectric.buildActivity(MainAct.class).setup().get().getSupportFragmentManager().findFragmentByTag("otziv"));
    }

    @Test
    public void reviewOkWithNoStoreAppSavesTheAnswer() {
        addAccountAndOperations(11);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing handles market: links
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        // Even though no activity can open the store link, OK still stores otziv true.
        m.getSupportFragmentManager().findFragmentByTag("otziv").getView().findViewById(R.id.ok).performClick();
        assertTrue(sp.getBoolean("otziv", false));
    }

    @Test
    public void incomeSectionOpensANewIncome() {
        addAccountAndOperations(0);
        MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals("Доход", newRecordKind(m, 2));
        // Ends on expenses: MainAct.id_razdel is static, and 2 would turn later new records into income.
        assertEquals("Расход", newRecordKind(m, 1));
    }

    /** Opens section item, taps its FAB and returns the kind the new record's page shows. */
    static String newRecordKind(MainAct m, int item) {
        choose(m, item);
        m.findViewById(R.id.fab).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        // The FAB's intent builds zapis_new_main; null is returned when none of its fragments is
        // zapis_fr_rashodi.
        zapis_new_main z = Robolectric.buildActivity(zapis_new_main.class, i).setup().get();
        for (Fragment f : z.getSupportFragmentManager().getFragments())
            if (f instanceof zapis_fr_rashodi) return ((TextView) f.getView().findViewById(R.id.tvOper)).getText().toString();
        return null;
    }

    @Test
    public void recreationKeepsTheSectionAndCancelStays() {
        addAccountAndOperations(0);
        ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
        // Item 5 is categoryMain; after recreate the section and title are restored, and since an
        // account exists nothing is started.
        choose(c.get(), 5);
        c.recreate();
        MainAct m = c.get();
        assertTrue(section(m) instanceof categoryMain);
        assertEquals("Категории", m.getSupportActionBar().getTitle());
        assertNull(shadowOf(m).getNextStartedActivity());

        m.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Cancel in dlg_exit keeps the activity open with its section.
        m.getSupportFragmentManager().findFragmentByTag("dlg_exit").getView().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(m.isFinishing());
        assertNotNull(section(m));
    }
}
