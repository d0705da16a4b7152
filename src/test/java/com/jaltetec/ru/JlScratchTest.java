package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JlScratchTest {

    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static void print(String tag, View view, String ind) {
        if (view.getVisibility() != View.VISIBLE) return;
        String s = view.getClass().getSimpleName();
        if (view.getId() > 0) try { s += " #" + view.getResources().getResourceEntryName(view.getId()); } catch (Exception e) { }
        if (view instanceof TextView) s += " '" + ((TextView) view).getText() + "'";
        System.out.println(tag + ind + s);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(tag, ((ViewGroup) view).getChildAt(i), ind + "  ");
    }

    static void data() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        long rub = db.actionValFirst("руб", 0);
        long usd = db.actionValFirst("$", 0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        db.addSchet("Карта", "", 2, 0, 5);
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        long prev = c.getTimeInMillis();
        db.addRashodi(0, 0, 0, 100, (int) rub, now, 3, 4, 1, "бенз");
        db.addRashodi(0, 0, 0, 50, (int) rub, now, 3, 0, 2, "");
        db.addRashodi(0, 0, 0, 30, (int) usd, now, 6, 7, 1, "кофе");
        db.addRashodi(0, 0, 0, 70, (int) rub, prev, 9, 0, 1, "прошлый");
        db.addRashodi(0, 0, 1, 1000, (int) rub, now, 14, 0, 1, "з/п");
        db.moveSchet(1, 2, 20, (int) rub, now, "перевод");
        db.changeVals(1, 5, 300, (int) usd, (int) rub, now, "обмен");
        db.close();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        sp.edit().putBoolean("otziv", true).commit();
    }

    @Test
    public void lists() throws Exception {
        data();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("start_razdel", 1).commit();
        ActivityController<MainAct> ctl = Robolectric.buildActivity(MainAct.class).setup();
        MainAct a = ctl.get();
        settle();
        print("L ", a.findViewById(R.id.container), "");
    }
}
