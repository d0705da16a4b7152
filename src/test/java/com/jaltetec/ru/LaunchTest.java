/*
 * Drives StartingActivity under Robolectric and checks which screen it starts next, based on
 * default shared preferences and stored accounts. Each launch builds a fresh activity, so
 * preference edits made between launches change the next route. An empty store goes to
 * StartingFirst and records "kogda". With launch_first false it goes to StartingAfterUpdate, and
 * with obnova 313 it goes on to MainAct. With password set, LockPatternActivity is started first,
 * and only its RESULT_OK leads on.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.haibison.android.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing, with the pattern lock first when the password flag is set. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    SharedPreferences sp;

    @Before
    public void setUp() {
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The short class name keeps its leading dot, so ".StartingFirst" becomes "StartingFirst";
        // null means no activity was started.
        return next == null ? null : next.getComponent().getShortClassName().replace(".", "");
    }

    static Activity launch() {
        return Robolectric.buildActivity(StartingActivity.class).setup().get();
    }

    @Test
    public void routesByFirstLaunchAndUpdateMarker() {
        Activity a = launch();
        assertEquals("StartingFirst", nextScreen(a));
        assertTrue(a.isFinishing());
        assertTrue(sp.getLong("kogda", 0) > 0);

        // commit() writes synchronously, so the next launch already reads the new value.
        sp.edit().putBoolean("launch_first", false).commit();
        assertEquals("StartingAfterUpdate", nextScreen(launch()));

        sp.edit().putInt("obnova", 313).commit();
        assertEquals("MainAct", nextScreen(launch()));
    }

    @Test
    public void accountWithoutFlagsCountsAsKnownUser() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        // A stored account alone, with launch_first never written, is enough to skip
        // StartingFirst.
        db.addSchet("Кошелёк", "", 2, 0, 1);
        db.close();
        assertEquals("StartingAfterUpdate", nextScreen(launch()));
    }

    @Test
    public void patternComesFirstAndOnlyAMatchGoesOn() {
        sp.edit().putBoolean("launch_first", false).putInt("obnova", 313)
                .putBoolean("password", true).putString("password_txt", "1235").commit();

        ActivityController<StartingActivity> c = Robolectric.buildActivity(StartingActivity.class).setup();
        Intent lock = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        // The stored password_txt is handed to the lock screen as the pattern to compare against.
        assertEquals("1235", String.valueOf(lock.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));

        for (int result : new int[]{Activity.RESULT_CANCELED, LockPatternActivity.RESULT_FAILED,
                LockPatternActivity.RESULT_FORGOT_PATTERN}) {
            // Each denied result needs its own activity, because c's lock request is left
            // unanswered until the end.
            ActivityController<StartingActivity> denied = Robolectric.buildActivity(StartingActivity.class).setup();
            Intent req = shadowOf(denied.get()).getNextStartedActivity();
            shadowOf(denied.get()).receiveResult(req, result, new Intent());
            assertNull(nextScreen(denied.get()));
            assertTrue(denied.get().isFinishing());
        }

        // Only now is c answered, and RESULT_OK is the one result that goes on to MainAct.
        shadowOf(c.get()).receiveResult(lock, Activity.RESULT_OK, new Intent());
        assertEquals("MainAct", nextScreen(c.get()));
    }
}
