/*
 * Drives the backup screen with Robolectric the way a user would. Each test reaches it through
 * MainAct's drawer and the settings list, clicks rows, and feeds chooser and file-picker results
 * back with receiveResult. It then checks the dialog that appears by its "who" argument and its
 * visible text. setUp links the app's data-directory path to the test application's data directory
 * and seeds one account, so the file dbBytes reads is the one the screens copy, restore and
 * export. pay swaps the static Billing.service, and tearDown puts a fresh one back so a paid state
 * never carries into the next test.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import appstore.billing.Billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** rezerv (backup out, restore, CSV export) and SaveToSD. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void setUp() throws Exception {
        linkDataDir();
        // Every test starts from one account with a currency and one 12.5 expense noted "хлеб",
        // the row the CSV check later finds as "Кошелёк","12.500".
        addAccount("Кошелёк", true);
    }

    /**
     * The app reads its database at Environment.getDataDirectory() (ANDROID_DATA, set by the pom)
     * + /data/com.jaltetec.ru/...: link that to this test's app data directory.
     */
    static void linkDataDir() throws Exception {
        // Builds the path data/com.jaltetec.ru under the data directory and replaces whatever is
        // there with a symbolic link to the Robolectric application's dataDir.
        File link = new File(Environment.getDataDirectory(), "data/com.jaltetec.ru");
        link.getParentFile().mkdirs();
        // deleteIfExists is needed because createSymbolicLink fails when the link already exists,
        // as it can from an earlier test in the same run.
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toPath());
    }

    @After
    public void tearDown() {
        // pay replaces this static with a stub whose purchase always returns true; resetting it
        // here keeps the next test on the unpaid path.
        Billing.service = new Billing();
    }

    /** The first account comes with a currency and an expense. */
    static void addAccount(String name, boolean first) {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        // The flag keeps a second call, as in the restore test, from adding another currency and
        // expense, so that account differs from the first only by name.
        if (first) db.actionValFirst("RUB", 0);
        db.addSchet(name, "", 2, 0, 0);
        if (first) db.addRashodi(0, 0, 0, 12.5f, 1, 1700000000000L, 1, 0, 1, "хлеб");
        db.close();
    }

    static byte[] dbBytes() throws Exception {
        // Reads the whole "mydb" file under the application's database path, for byte-for-byte
        // comparison with copies and backups.
        return Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("mydb").toPath());
    }

    /** All visible texts under v, joined by '|'. */
    static String texts(View v) {
        // A hidden view contributes nothing, and neither do its children, so only text a user
        // could see is compared.
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The dialogs fragment on screen ("dlgVal"), or null. */
    static DialogFragment dialog(FragmentActivity a) {
        // Idling the main looper first lets pending fragment transactions commit, so a dialog
        // shown by the last click is found; null means none is showing.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlgVal");
    }

    static void press(FragmentActivity a, int button) {
        // Requires a dialog on screen: with none, dialog returns null and getView throws. Idling
        // afterwards lets the dismissal and anything it starts settle.
        dialog(a).getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(ListView lv, int pos) {
        // getChildAt(pos) only returns rows that are laid out, so pos must be a visible row.
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
    }

    /** As the user goes: MainAct, its drawer's last item (settings), settings row 4. */
    static rezerv openRezerv() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        // The drawer's last entry starts PreferencesAct. Its intent is taken from MainAct's shadow
        // to build that activity, and the same hand-off takes settings row 4 on to rezerv.
        click(drawer, drawer.getCount() - 1);
        PreferencesAct pref = Robolectric.buildActivity(PreferencesAct.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((RecyclerView) pref.findViewById(R.id.my_recycler_view)).getChildAt(4).performClick();
        return Robolectric.buildActivity(rezerv.class, shadowOf(pref).getNextStartedActivity()).setup().get();
    }

    /** Empties the storage folder and puts a plain file under its name, so nothing can be written in it. */
    static void replaceWithFile(String folder) throws Exception {
        // listFiles returns null when the folder is absent, so the folder must already exist, as
        // it does after a copy or export earlier in the same test.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        // The one-byte file takes the folder's name, so the screen's next write under it fails,
        // which the tests expect as an error dialog.
        Files.write(dir.toPath(), new byte[1]);
    }

    static ListView list(rezerv rz) {
        return (ListView) rz.findViewById(R.id.listRezerv);
    }

    /** Only way to pay: a billing service that answers paid, used through the premium screen. */
    static void pay(int item) {
        // Replaced before premium is built, so the purchase click goes through the stub. item is
        // the premium list row, and in the export test row 1 clears every full-version label.
        Billing.service = new Billing() {
            @Override
            public boolean purchase(Activity activity, String sku) {
                return true;
            }
        };
        premium p = Robolectric.buildActivity(premium.class).setup().get();
        click((ListView) p.findViewById(R.id.listPremium), item);
    }

    @Test
    public void backupOutSharesCopyOfDatabaseAndPaidItemsOpenPremium() throws Exception {
        rezerv rz = openRezerv();
        // Unpaid, rows 0 and 2 carry the full-version label, so only row 1, creating a backup,
        // works without paying.
        assertEquals("Восстановить из резервной копии|Доступно в полной версии|Создать резервную копию|"
                + "Экспорт в CSV|Доступно в полной версии|", texts(list(rz)));

        // Row 1 starts a chooser wrapping an ACTION_SEND whose stream is a file copy of the
        // database, compared below byte for byte.
        click(list(rz), 1);
        Intent chooser = shadowOf(rz).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(dbBytes(), Files.readAllBytes(new File(copy.getPath()).toPath()));
        // No dialog shows until the chooser reports back; a RESULT_OK result then shows dialog 12
        // with the sent message.
        assertNull(dialog(rz));
        shadowOf(rz).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(12, dialog(rz).getArguments().getInt("who"));
        assertTrue(texts(dialog(rz).getView()).contains("Резервная копия передана выбранному приложению."));

        // Without payment, rows 0 and 2 start premium instead of acting.
        for (int item : new int[]{0, 2}) {
            click(list(rz), item);
            assertEquals(premium.class.getName(), shadowOf(rz).getNextStartedActivity().getComponent().getClassName());
        }

        // tempMoney taken by a plain file: no copy, so nothing is shared and an error shows.
        press(rz, R.id.ok);
        replaceWithFile("tempMoney");
        click(list(rz), 1);
        // After the swap no chooser starts at all, and dialog 16 shows instead of 12.
        assertNull(shadowOf(rz).getNextStartedActivity());
        assertEquals(16, dialog(rz).getArguments().getInt("who"));
    }

    @Test
    public void restoreRefusesNonBackupsAndReplacesDataOnlyAfterConfirm() throws Exception {
        // Paying unlocks row 0, restore. The backup is taken while only Кошелёк exists, and Карта
        // is added after it, so a restore must drop Карта.
        pay(3);
        rezerv rz = openRezerv();
        click(list(rz), 1);
        Intent chooser = shadowOf(rz).getNextStartedActivity();
        File backup = new File(((Uri) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        addAccount("Карта", false);

        File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
        Files.write(text.toPath(), "не база".getBytes("UTF-8"));
        File emptyDb = new File(Environment.getExternalStorageDirectory(), "other.db");
        // An empty SQLite file is a valid database, so the check must reject more than
        // non-database bytes: both it and the text file end in dialog 9.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(emptyDb, null).close();
        for (File wrong : new File[]{text, emptyDb}) {
            click(list(rz), 0);
            Intent get = shadowOf(rz).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            shadowOf(rz).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wrong)));
            assertEquals(9, dialog(rz).getArguments().getInt("who"));
            press(rz, R.id.ok);
        }

        byte[] before = dbBytes();
        // Cancel runs before OK because the unchanged-bytes check only holds while the backup has
        // not been applied. Each pass picks the backup and gets confirmation dialog 10.
        for (int button : new int[]{R.id.cancel, R.id.ok}) {
            click(list(rz), 0);
            shadowOf(rz).receiveResult(shadowOf(rz).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(backup)));
            assertEquals(10, dialog(rz).getArguments().getInt("who"));
            press(rz, button);
            if (button == R.id.cancel) assertArrayEquals(before, dbBytes());
        }
        // After OK, dialog 11 shows and the live database equals the backup file, so a new MainAct
        // lists Кошелёк but not the later Карта.
        assertEquals(11, dialog(rz).getArguments().getInt("who"));
        assertArrayEquals(Files.readAllBytes(backup.toPath()), dbBytes());
        String shown = texts(Robolectric.buildActivity(MainAct.class).setup().get().findViewById(R.id.container));
        assertTrue(shown, shown.contains("Кошелёк") && !shown.contains("Карта"));
    }

    @Test
    public void exportWritesCsvAndShowsPathOrFailure() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        db.actionVal("USD", 0);
        db.changeVals(1, 12f, 1100f, 2, 1, 1700000000000L, ""); // 12 USD bought for 1100 RUB
        db.close();
        pay(1);
        rezerv rz = openRezerv();
        // Without labels, row 2 exports directly and shows dialog 14.
        assertFalse(texts(list(rz)).contains("Доступно в полной версии"));
        click(list(rz), 2);
        DialogFragment done = dialog(rz);
        assertEquals(14, done.getArguments().getInt("who"));
        // The expected path is rebuilt from today's date in yyyy-MM-dd, with the double slash as
        // the dialog shows it. The CSV is then checked for the 12.5 expense and the 1100 RUB to 12
        // USD exchange, with every field quoted and three decimals.
        String path = "MyMoney//export" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".csv";
        assertTrue(texts(done.getView()).contains(path));
        String csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath()), "UTF-8");
        assertTrue(csv, csv.contains("\"Расход\",\"Кошелёк\",\"12.500\",\"RUB\"") && csv.contains("\"хлеб\"")
                && csv.contains("\"Кошелёк\",\"1100.000\",\"RUB\",\"12.000\",\"USD\""));
        press(rz, R.id.ok);

        // MyMoney taken by a plain file: the CSV cannot be written.
        replaceWithFile("MyMoney");
        click(list(rz), 2);
        // Dialog 15 replaces the success dialog 14 when the file cannot be written.
        assertEquals(15, dialog(rz).getArguments().getInt("who"));
    }

    @Test
    public void saveToSdCopiesDatabaseAndClosesOnOk() throws Exception {
        // SaveToSD copies as soon as it starts, with no clicks. The file under MyMoney is named
        // with today's date in dd-MM-yyyy, a different pattern from the CSV's.
        SaveToSD sd = Robolectric.buildActivity(SaveToSD.class).setup().get();
        String path = "MyMoney//backup" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + ".db";
        assertArrayEquals(dbBytes(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath()));
        assertEquals(13, dialog(sd).getArguments().getInt("who"));
        assertTrue(texts(dialog(sd).getView()).contains("Резервная копия сохранена в файл:\n" + path));
        // The activity stays open while dialog 13 shows and finishes only when OK is pressed.
        assertFalse(sd.isFinishing());
        press(sd, R.id.ok);
        assertTrue(sd.isFinishing());
    }

    @Test
    public void saveToSdWithoutReachableDatabaseJustCloses() throws Exception {
        // Deleting the symbolic link, not its target, leaves the database path unreachable; the
        // activity then finishes without showing a dialog.
        Files.delete(new File(Environment.getDataDirectory(), "data/com.jaltetec.ru").toPath());
        SaveToSD sd = Robolectric.buildActivity(SaveToSD.class).setup().get();
        assertNull(dialog(sd));
        assertTrue(sd.isFinishing());
    }
}
