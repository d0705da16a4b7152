/*
 * Asks the user to leave a review. OK opens the store page and records an analytics screen. Either
 * button marks the question as answered in default preferences and closes the dialog.
 */
package com.jaltetec.ru;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class dialogOtziv extends DialogFragment implements View.OnClickListener {
    private View mDV;
    final String LOG_TAG = "asd_dialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDV = inflater.inflate(R.layout.dialog_otziv, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView but1=(TextView) mDV.findViewById(R.id.ok);
        but1.setOnClickListener(this);
        TextView but2=(TextView) mDV.findViewById(R.id.cancel);
        but2.setOnClickListener(this);

        return mDV;
    }

    @Override
    public void onClick(View v) {
        // Only OK opens the store and sends the analytics hit. Cancel just falls through to the
        // preference write.
        switch (v.getId()) {
            case R.id.ok:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("market://details?id=com.jaltetec.ru"));
                // With no app for market: links nothing opens, and the answer is still saved below.
                try { startActivity(intent2); } catch (ActivityNotFoundException e) { }

                Tracker t = ((MyApplication) getActivity().getApplication())
                        .getTracker(MyApplication.TrackerName.APP_TRACKER);
                t.setScreenName("диалог отправить отзыв");
                t.send(new HitBuilders.AppViewBuilder().build());
                break;
            case R.id.cancel:
                break;
            default:
                break;
        }
        // Both buttons reach this point, so "otziv" is set whichever one is pressed. Dismissing by
        // back or outside tap goes to onCancel and leaves the flag unset.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("otziv", true);
        ed.commit();

        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(LOG_TAG, "Dialog 2: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(LOG_TAG, "Dialog 2: onCancel");
    }
}
