package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JstartScratchTest {

    static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility();
        if (v instanceof TextView) s += " text='" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void first() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        StartingFirst a = Robolectric.buildActivity(StartingFirst.class).setup().get();
        dump(a.getWindow().getDecorView(), "");
        a.findViewById(R.id.lintvBugs).performClick();
        a.findViewById(R.id.tvFuture).performClick();
        System.out.println("bugs " + a.findViewById(R.id.linBugs).getVisibility() + " future " + a.findViewById(R.id.linFuture).getVisibility());
        a.findViewById(R.id.tvStart).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlgVal");
        System.out.println("dialog " + d + " showing " + (d != null && d.getDialog() != null && d.getDialog().isShowing()));
        dump(d.getDialog().getWindow().getDecorView(), "");
        EditText ed = (EditText) d.getView().findViewById(R.id.editVal);
        ed.setText("");
        d.getView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("after empty: finishing " + a.isFinishing() + " next " + shadowOf(a).getNextStartedActivity());
        ed.setText("EUR");
        d.getView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("after EUR: finishing " + a.isFinishing() + " next " + shadowOf(a).getNextStartedActivity());
        System.out.println("prefs " + sp.getAll());
        DB db = new DB(a); db.open();
        Cursor c = db.getValAllForValuts();
        while (c.moveToNext()) System.out.println("val " + c.getInt(0) + " " + c.getString(1));
        db.close();
    }

    @Test
    public void after() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        StartingAfterUpdate a = Robolectric.buildActivity(StartingAfterUpdate.class).setup().get();
        dump(a.getWindow().getDecorView(), "");
        for (int id : new int[]{R.id.tvDesign, R.id.tvBugs, R.id.tvFuture}) a.findViewById(id).performClick();
        System.out.println(a.findViewById(R.id.linDesign).getVisibility() + " " + a.findViewById(R.id.linBugs).getVisibility() + " " + a.findViewById(R.id.linFuture).getVisibility());
        a.findViewById(R.id.tvStart).performClick();
        System.out.println("next " + shadowOf(a).getNextStartedActivity() + " fin " + a.isFinishing() + " prefs " + sp.getAll());
        Activity s = Robolectric.buildActivity(StartingActivity.class).setup().get();
        System.out.println("launch next " + shadowOf(s).getNextStartedActivity());
    }
}
