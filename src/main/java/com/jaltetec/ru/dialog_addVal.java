/*
 * Dialog to enter, rename or delete a currency name. The hosting activity must implement
 * onValutaEventListener. onAttach enforces this, and onClick reports the result there. Arguments
 * "mName", "mId" and "first" pick the layout and the buttons shown.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

public class dialog_addVal extends DialogFragment implements View.OnClickListener{


    /**
     * mDV is the inflated dialog view. mName holds the current name text, and mId is the edited
     * record's id, returned unchanged in every callback.
     */
    View mDV;
    String mName;
   int mId;


    final String LOG_TAG = "asd_dialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);



        Bundle bun = getArguments();
        mName=bun.getString("mName");
        mId = bun.getInt("mId");
        // если 0, то новая и убираем кнопку
        boolean first = bun.getBoolean("first",false);
        // On the first-run variant, the name is prefilled from a resource string and Cancel is
        // hidden, so the user has to confirm.
        if (first) {
            mDV = inflater.inflate(R.layout.dialog_val_first2, null);
            mName = getResources().getString(R.string.first_val);
            mDV.findViewById(R.id.cancel).setVisibility(View.GONE);
        }
       else {
            mDV = inflater.inflate(R.layout.dialog_val, null);
            if (mId==0)
                mDV.findViewById(R.id.del).setVisibility(View.GONE);
            else
                mDV.findViewById(R.id.del).setOnClickListener(this);
        }

        TextView tvTitle = (TextView) mDV.findViewById(R.id.dialogTitle);

        tvTitle.setText(getResources().getString(R.string.valuta));
        EditText ed=(EditText) mDV.findViewById(R.id.editVal);
        ed.setText(mName);

        // Listeners are attached on both paths. In the first-run variant the Cancel view stays
        // hidden.
        mDV.findViewById(R.id.cancel).setOnClickListener(this);
        mDV.findViewById(R.id.ok).setOnClickListener(this);
        return mDV;
    }

    // Activity должна реализовать этот интерфейс для передачи данных
    public interface onValutaEventListener {

        public void someEventValuta(String name, int mId);


    }


    onValutaEventListener valutaEventListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity that does not implement the interface fails at attach time rather than
            // on the first click.
            valutaEventListener = (onValutaEventListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onSomeEventListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                mName = ((EditText) mDV.findViewById(R.id.editVal)).getText().toString();

                // An empty name is rejected: the field shakes and the dialog stays open.
                if (mName.length() > 0) {
                    // отсылаем данные в активити
                    valutaEventListener.someEventValuta(mName, mId);
                    dismiss();
                } else {
                    // анимация

                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    mDV.findViewById(R.id.editVal).startAnimation(shake);
                }
                break;
            case R.id.del:
                // A null name tells the listener to delete the record mId. This button is only
                // wired when mId is not 0.
                valutaEventListener.someEventValuta(null, mId);
                dismiss();
                break;
            default:
                break;
        }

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
