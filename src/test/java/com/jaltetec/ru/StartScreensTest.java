/*
 * Tests the first-run screen, the after-update screen and the pattern password that is set from
 * settings. Each test seeds the default preferences in sp, the database, or both, then builds the
 * screen and clicks its views. It checks what was written and which screen is started next.
 * Helpers open the pattern screen from the settings list, drive its buttons and hand its result
 * back to the settings screen, as the platform would.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.jaltetec.ru.LaunchTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run and after-update screens, and the password. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    SharedPreferences sp;

    @Before
    public void setUp() {
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Expects the section to start collapsed and to toggle on each header click. A header that
     * only opens its section fails on the second click.
     */
    static void assertFolds(Activity a, int header, int section) {
        assertEquals(View.GONE, a.findViewById(section).getVisibility());
        a.findViewById(header).performClick();
        assertEquals(View.VISIBLE, a.findViewById(section).getVisibility());
        a.findViewById(header).performClick();
        assertEquals(View.GONE, a.findViewById(section).getVisibility());
    }

    /**
     * Joins the name column of every currency row, each followed by ";". An empty table gives ""
     * and a single EUR row gives "EUR;". It opens and closes its own DB, so the activity under
     * test never shares a connection with it.
     */
    static String currencies() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getValAllForValuts();
        String names = "";
        // The do-while runs only when moveToFirst finds a row, so an empty cursor leaves names as
        // "".
        if (c.moveToFirst()) do names += c.getString(c.getColumnIndex("name")) + ";"; while (c.moveToNext());
        c.close();
        db.close();
        return names;
    }

    @Test
    public void firstRunSavesTheFirstCurrencyAndOpensMain() {
        StartingFirst a = Robolectric.buildActivity(StartingFirst.class).setup().get();
        assertFolds(a, R.id.lintvBugs, R.id.linBugs);
        assertFolds(a, R.id.tvFuture, R.id.linFuture);

        a.findViewById(R.id.tvStart).performClick();
        // The dialog fragment is committed through the main looper, so it is idled before the
        // "dlgVal" lookup can find it.
        ShadowLooper.idleMainLooper();
        DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlgVal");
        View v = dlg.getView();
        EditText name = (EditText) v.findViewById(R.id.editVal);
        assertEquals("руб.", name.getText().toString());
        // With the cancel button gone, the first currency cannot be skipped.
        assertEquals(View.GONE, v.findViewById(R.id.cancel).getVisibility());

        // An empty name must be refused: the dialog stays added, no screen is started and no row
        // is written.
        name.setText("");
        v.findViewById(R.id.ok).performClick();
        assertTrue(dlg.isAdded());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", currencies());

        name.setText("EUR");
        v.findViewById(R.id.ok).performClick();
        assertEquals("EUR;", currencies());
        assertFalse(sp.getBoolean("launch_first", true));
        assertFalse(sp.getBoolean("launch_demo", true));
        // The same 313 is expected after the after-update start, so both start paths write the
        // same obnova value.
        assertEquals(313, sp.getInt("obnova", 0));
        assertEquals("MainAct", nextScreen(a));
        // Finishing keeps back from returning to the intro after MainAct opens.
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstRunWithACurrencyGoesStraightToMain() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        // With a currency already stored, the start button skips the currency dialog, and the
        // stored row is left untouched.
        db.actionValFirst("USD", 0);
        db.close();
        StartingFirst a = Robolectric.buildActivity(StartingFirst.class).setup().get();
        a.findViewById(R.id.tvStart).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dlgVal"));
        assertEquals("MainAct", nextScreen(a));
        assertEquals("USD;", currencies());
    }

    @Test
    public void afterUpdateStartWritesFlagsAndNextLaunchOpensMain() {
        // Seeds an earlier run: launch_first is off and obnova holds a lower value than the 313
        // the start button writes.
        sp.edit().putBoolean("launch_first", false).putInt("obnova", 300).commit();
        StartingAfterUpdate a = Robolectric.buildActivity(StartingAfterUpdate.class).setup().get();
        assertFolds(a, R.id.tvDesign, R.id.linDesign);
        assertFolds(a, R.id.tvBugs, R.id.linBugs);
        assertFolds(a, R.id.tvFuture, R.id.linFuture);

        a.findViewById(R.id.tvStart).performClick();
        assertEquals(313, sp.getInt("obnova", 0));
        assertFalse(sp.getBoolean("launch_demo", true));
        assertEquals("MainAct", nextScreen(a));
        assertTrue(a.isFinishing());
        // A fresh launch after the click opens MainAct directly, which shows that the written
        // flags are the ones the launcher checks.
        assertEquals("MainAct", nextScreen(Robolectric.buildActivity(StartingActivity.class).setup().get()));
    }

    /**
     * Walks the tree depth-first and clicks every TextView whose text matches exactly, not just
     * the first. Buttons are TextViews, so the pattern screen's labelled buttons are found this
     * way.
     */
    static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** Opens the pattern screen from settings row 5, presses the given buttons, hands back its result. */
    static void patternFromSettings(PreferencesAct p, String... buttons) {
        // The row starts the pattern screen for a result, and the request is read back from the
        // shadow. It must be a create request.
        passwordRow(p).performClick();
        Intent req = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, req.getAction());
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, req).setup().get();
        for (String b : buttons) {
            // A null entry stands for the back key, which ends the screen without a pattern.
            if (b == null) lock.onBackPressed();
            else clickText(lock.getWindow().getDecorView(), b);
        }
        // Each button sequence must end the pattern screen, otherwise no result exists to hand
        // back.
        assertTrue(lock.isFinishing());
        // receiveResult delivers the code and data to PreferencesAct's result handling, as the
        // platform would after the screen finishes.
        shadowOf(p).receiveResult(req, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out. Forcing a 480x2000
     * layout binds enough rows for index 5 to exist. Child 5 is adapter row 5 only because the
     * list is unscrolled, so the first child is row 0.
     */
    static View passwordRow(PreferencesAct p) {
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.my_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.getChildAt(5);
    }

    static String passwordSubtitle(PreferencesAct p) {
        return SettingsTest.text(passwordRow(p), R.id.tvSubTitleItem);
    }

    @Test
    public void passwordIsSetAskedAtLaunchAndTurnedOff() {
        sp.edit().putBoolean("launch_first", false).putInt("obnova", 313).commit();
        PreferencesAct p = Robolectric.buildActivity(PreferencesAct.class).setup().get();
        assertEquals("пароль не установлен", passwordSubtitle(p));

        // Tapping dots 1, 5 and 9 and then "Готово" yields the pattern "159", which is stored as
        // password_txt next to the password flag.
        patternFromSettings(p, "1", "5", "9", "Готово");
        assertTrue(sp.getBoolean("password", false));
        assertEquals("159", sp.getString("password_txt", ""));
        assertEquals("пароль установлен", passwordSubtitle(p));

        // With the password on, launching now asks for the pattern. The request carries the saved
        // "159" as a char array to compare against.
        Intent ask = shadowOf(Robolectric.buildActivity(StartingActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, ask.getAction());
        assertEquals("159", String.valueOf(ask.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));

        // Leaving the pattern screen with back changes nothing.
        patternFromSettings(p, "2", (String) null);
        assertTrue(sp.getBoolean("password", false));
        assertEquals("159", sp.getString("password_txt", ""));

        // "Выключить" turns the password off, and the next launch goes straight to MainAct without
        // a pattern request.
        patternFromSettings(p, "Выключить");
        assertFalse(sp.getBoolean("password", true));
        assertEquals("пароль не установлен", passwordSubtitle(p));
        assertEquals("MainAct", nextScreen(Robolectric.buildActivity(StartingActivity.class).setup().get()));
    }
}
