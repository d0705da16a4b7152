package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JbackupScratchTest {

    static void texts(String tag, View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(tag + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(tag, ((ViewGroup) view).getChildAt(i));
    }

    static void dlg(FragmentActivity a) {
        ShadowLooper.idleMainLooper();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("dlgVal");
        System.out.println("dialog: " + (f == null ? null : f.getArguments()));
        if (f != null && f.getView() != null) texts("  dlg", f.getView());
    }

    static String accounts() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getSchetData();
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("name"))).append(";");
        c.close();
        db.close();
        return sb.toString();
    }

    @Test
    public void explore() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("env ANDROID_DATA=" + System.getenv("ANDROID_DATA"));
        System.out.println("getDataDirectory=" + Environment.getDataDirectory());
        System.out.println("app dataDir=" + app.getApplicationInfo().dataDir + " dbpath=" + app.getDatabasePath("mydb"));
        System.out.println("ext=" + Environment.getExternalStorageDirectory());
        File link = new File(Environment.getDataDirectory(), "data/com.jaltetec.ru");
        link.getParentFile().mkdirs();
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), new File(app.getApplicationInfo().dataDir).toPath());

        DB db = new DB(app);
        db.open();
        db.actionValFirst("RUB", 0);
        db.addSchet("Кошелёк", "", 2, 0, 0);
        db.close();
        System.out.println("db file exists via link: " + new File(Environment.getDataDirectory(), "//data//com.jaltetec.ru//databases//mydb").exists());

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        int last = drawer.getAdapter().getCount() - 1;
        drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, last);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next: " + next);
        PreferencesAct pref = Robolectric.buildActivity(PreferencesAct.class, next).setup().get();
        RecyclerView rv = (RecyclerView) pref.findViewById(R.id.my_recycler_view);
        System.out.println("rv children: " + rv.getChildCount());
        rv.getChildAt(4).performClick();
        next = shadowOf(pref).getNextStartedActivity();
        System.out.println("next: " + next);
        rezerv rz = Robolectric.buildActivity(rezerv.class, next).setup().get();
        ListView lv = (ListView) rz.findViewById(R.id.listRezerv);
        texts("rezerv", rz.getWindow().getDecorView());

        // backup out
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent share = shadowOf(rz).getNextStartedActivity();
        System.out.println("share: " + share + " extras=" + share.getExtras());
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri u = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("uri=" + u + " len=" + (u == null ? -1 : new File(u.getPath()).length()));
        File backup = new File(app.getCacheDir(), "saved.db");
        Files.copy(new File(u.getPath()).toPath(), backup.toPath());
        shadowOf(rz).receiveResult(share, Activity.RESULT_OK, null);
        dlg(rz);

        // unpaid restore / export
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        System.out.println("restore unpaid -> " + shadowOf(rz).getNextStartedActivityForResult().intent);
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        System.out.println("export unpaid -> " + shadowOf(rz).getNextStartedActivityForResult().intent);
    }
}
