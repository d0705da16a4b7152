/*
 * Builds one of sixteen confirmation or notice dialogs, choosing title, message and button setup
 * from the integer "who" argument. The boolean "fragment" argument decides where OK reports. It
 * either calls the host activity's onSomeEventListener with "who" or sends RESULT_OK to the target
 * fragment, while cancel just closes. For who 11 to 16 the cancel button is hidden, leaving a
 * single acknowledgement button.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class dialogs extends DialogFragment implements View.OnClickListener {
	private View mDV;

	  final String LOG_TAG = "asd_dialog";

	  /**
	   * Read once in onCreateView and passed back unchanged when OK is pressed.
	   */
	  private int who;
	
	onSomeEventListener someEventListener;

    /**
     * Receives the "who" code, so one activity can tell which action the user confirmed.
     */
    public interface onSomeEventListener {
        public void someEventRemove(int i);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mDV = inflater.inflate(R.layout.dialog, null);
      TextView tvText =   (TextView) mDV.findViewById(R.id.tvDialogText)  ;
      String mStr = "";
      // Arguments are required: "who" chooses the variant and, for 13 and 14, "path" fills the
      // message.
      Bundle bun = getArguments() ;
      Resources res = getResources();
	  TextView but1 ;
	  TextView but2 ;
      who = bun.getInt("who");
      // Drops the platform title bar; the title goes into the layout's dialogTitle view.
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
      but1 = (TextView) mDV.findViewById(R.id.ok);
      but1.setOnClickListener(this);
      but2 = (TextView) mDV.findViewById(R.id.cancel);
      but2.setOnClickListener(this);
	  TextView tvTitle;
      // "who" values outside 1 to 16 leave the title as laid out and the message empty.
      switch (who) {
      case 1: mStr = res.getString(R.string.dialog_message_delete_rashodi) ;
              tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
              tvTitle.setText(res.getString(R.string.dialog_title_delete_rashodi)) ;
      	break;
      case 2: mStr = res.getString(R.string.dialog_message_delete_schet) ;
              tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
              tvTitle.setText(res.getString(R.string.dialog_title_delete_schet)) ;
      	break;
      case 3: 
    	  	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
        	tvTitle.setText(res.getString(R.string.dialog_title_delete_category)) ;
    	  	mStr = res.getString(R.string.dialog_message_delete_category) ;
    	  	break;
      case 4: 
    	  	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
	  		tvTitle.setText(res.getString(R.string.dialog_title_reflactor_category)) ;
	  		mStr = res.getString(R.string.dialog_message_reflactor_category) ;
    	  	break;
      case 5: 
    	  	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
  			tvTitle.setText(res.getString(R.string.dialog_title_delete_valuta)) ;
    		mStr = res.getString(R.string.dialog_message_delete_valuta) ;
    		break;
      case 6: 
    	  tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
  			tvTitle.setText(res.getString(R.string.dialog_title_delete_budget)) ;
    		mStr = res.getString(R.string.dialog_message_delete_budget) ;
    		break;
      case 7: 
    	  tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
  			tvTitle.setText(res.getString(R.string.dialog_title_upgrade_budget)) ;
    		mStr = res.getString(R.string.dialog_message_upgrade_budget) ;
    		break;
      case 8: 
    	  	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
  			tvTitle.setText(res.getString(R.string.dialog_title_exit)) ;
    		mStr = res.getString(R.string.dialog_message_exit) ;
    		break;
      case 9: 
    	  	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
  			tvTitle.setText(res.getString(R.string.dialog_title_error_rezerv)) ;
    		mStr = res.getString(R.string.dialog_message_error_rezerv) ;
    		// Only 9 and 10 relabel OK, to the "other" and "next" strings respectively.
    		but1.setText(res.getString(R.string.other));
    		break;
      case 10: 
    	  	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
  			tvTitle.setText(res.getString(R.string.dialog_title_next_rezerv)) ;
    		mStr = res.getString(R.string.dialog_message_next_rezerv) ;
    		but1.setText(res.getString(R.string.next));
    		break;
      case 11: mStr = res.getString(R.string.dialog_message_rezerv_restore_ok) ;
      			tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
      			tvTitle.setText(res.getString(R.string.dialog_title_rezerv_restore_ok)) ;
    		// Hiding cancel turns this and the later variants into notices whose only button is
    		// OK.
    		but2.setVisibility(View.GONE);
    		break;
      case 12: mStr = res.getString(R.string.dialog_message_rezerv_save_ok_oblako) ;
            	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
            	tvTitle.setText(res.getString(R.string.dialog_title_rezerv_save_ok_oblako)) ;
    			but2.setVisibility(View.GONE);
    			break;
      case 13: 
    	  	String mPath = bun.getString("path");
    	  	tvTitle = (TextView) mDV.findViewById(R.id.dialogTitle)  ;
    	  	tvTitle.setText(res.getString(R.string.dialog_title_rezerv_save_ok)) ;
    	  	// The "path" argument is inserted into the message by String.format.
    	  	mStr = String.format(res.getString(R.string.dialog_message_rezerv_save_ok), mPath);
    	  	but2.setVisibility(View.GONE);
    			break;
    	case 14: 
    		String mPath2 = bun.getString("path");
  		  	tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
  		  	tvTitle.setText(res.getString(R.string.dialog_title_export_save_ok)) ;
  		  	mStr = String.format(res.getString(R.string.dialog_message_export_save_ok), mPath2);
  		  	but2.setVisibility(View.GONE);
  			break;
        case 15: tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
        		tvTitle.setText(res.getString(R.string.dialog_title_error_export)) ;
        		mStr = res.getString(R.string.dialog_message_error_export) ;
        		but2.setVisibility(View.GONE);
        		break;
        case 16: tvTitle =   (TextView) mDV.findViewById(R.id.dialogTitle)  ;
        		tvTitle.setText(res.getString(R.string.dialog_title_error_rezerv)) ;
        		mStr = res.getString(R.string.dialog_message_error_rezerv_copy) ;
        		// Reuses the backup error title from case 9 with a message of its own and no
        		// cancel button.
        		but2.setVisibility(View.GONE);
      }
      tvText.setText(mStr);
      return mDV;
    }

	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    Bundle bun = getArguments() ;
	    // With "fragment" true, or no arguments at all, the activity need not implement the
	    // listener, and OK reports to the target fragment instead.
	    if (bun!=null && !bun.getBoolean("fragment", false)) {
	      try {
	        this.someEventListener = (onSomeEventListener) activity;
	      } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
	      }
	    }
	  }

	public void onClick(View v) {
      int i = 0 ;
      switch (v.getId()) {
      case R.id.ok:
    	  i = R.string.yes;
    	  // Reads the same "fragment" flag as onAttach, so the listener is only called when
    	  // onAttach has set it.
    	  if(!getArguments().getBoolean("fragment", false)) {
        	  	someEventListener.someEventRemove(who);
    	  } else {
		    // The data passed on is the Intent returned by getActivity().getIntent() with an "ok"
		    // extra set to true. It goes to the target fragment's onActivityResult with the
		    // caller's request code, so the caller must have set a target fragment.
		    Intent i1 = getActivity().getIntent() ;
		    i1.putExtra("ok", true);
    		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i1);
    	  }
    	  break;
      case R.id.cancel:
    	  i  = R.string.no;
    	  break;
      }
      // Any other view id leaves i at 0 and the dialog open.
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
