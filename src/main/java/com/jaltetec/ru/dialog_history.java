/*
 * Shows a two-button confirmation dialog and, on OK, hands the "who" argument back to the host
 * activity.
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
import android.widget.Button;
import android.widget.TextView;

/**
 * Yes/no confirmation. Only OK notifies the listener (the activity, when it implements it),
 * passing "who". Cancel just closes.
 */
public class dialog_history extends DialogFragment implements View.OnClickListener {
	private View mDV;

	  final String LOG_TAG = "asd_dialog";

	  private int who;
	
	onSomeEventHistoryListener someEventListener;

    /**
     * Implemented by the host activity, which receives the "who" value from the arguments
     * unchanged.
     */
    public interface onSomeEventHistoryListener {
        public void someEventHistory(int i);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mDV = inflater.inflate(R.layout.dialog, null);
      TextView tvText =   (TextView) mDV.findViewById(R.id.tvDialogText)  ;
      String mStr = "";
      // The caller must pass an arguments Bundle; a missing "who" key reads as 0.
      who = getArguments().getInt("who");
      getResources();
	  Button but1 ;
      but1 = (Button) mDV.findViewById(R.id.ok);
      but1.setOnClickListener(this);
      but1 = (Button) mDV.findViewById(R.id.cancel);
      but1.setOnClickListener(this);
      tvText.setText(mStr);
      return mDV;
    }

	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // A host without the interface is accepted here, so no cast error can occur on attach.
	    if (activity instanceof onSomeEventHistoryListener) someEventListener = (onSomeEventHistoryListener) activity;
	  }

	public void onClick(View v) {
      int i = 0 ;
      switch (v.getId()) {
      case R.id.ok:
    	  i = R.string.yes;
    	  if (someEventListener != null) someEventListener.someEventHistory(who);
    	  break;
      case R.id.cancel:
    	  i  = R.string.no;
    	  break;
      }
      // i stays 0 for any other view id, so only the two buttons log the yes or no string and
      // close the dialog.
      if (i>0) {
      	Log.d(LOG_TAG, "Dialog 2: "+getResources().getString(i));
        dismiss();
      }
	}

    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      Log.d(LOG_TAG, "Dialog 2: onDismiss");
    }

    public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      Log.d(LOG_TAG, "Dialog 2: onCancel");
    }
}
