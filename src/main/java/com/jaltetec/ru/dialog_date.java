/*
 * Shows a title-less calendar dialog preset from the "date" argument and, on OK, returns the
 * picked day with a time of day chosen by the "id" argument. The result goes to the host activity
 * through onDateEventListener or, when the "fragment" argument is true, to the target fragment's
 * onActivityResult as a "date" extra. In the activity case, onAttach has to bind the listener
 * before OK is pressed.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.simonvt.calendarview.CalendarView;

public class dialog_date extends DialogFragment implements View.OnClickListener  {
	int	mYear;
	int mMonth;
	int mDay;
	private View mDV;
	/**
	 * When true, the result goes to the target fragment instead of the activity listener;
	 * onCreateView reads it from the "fragment" argument.
	 */
	private boolean mToFrag=false;
	int id;
	CalendarView cal;

	public interface onDateEventListener {
		public void dateChoicer(long date,int id);
	}

	onDateEventListener dateListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bun = getArguments();
		// The activity is cast only when arguments exist and "fragment" is false, so a host that
		// routes results to a fragment does not have to implement the interface.
		if (bun!=null && bun.getBoolean("fragment",false)==false) {
			try {
				dateListener = (onDateEventListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement onSomeEventListener");
			}
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mDV=inflater.inflate(R.layout.dialog_date, null);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle	bun=getArguments();
		if (bun==null){Log.e("asd","no data !");}
		id=bun.getInt("id");
		long date=bun.getLong("date");
		mToFrag=bun.getBoolean("fragment",false);

		cal=(CalendarView)mDV.findViewById(R.id.calendar);
		cal.setDate(date);

		mDV.findViewById(R.id.ok).setOnClickListener(this);
		mDV.findViewById(R.id.cancel).setOnClickListener(this);

		return mDV;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				Log.d("asd", "no!");
				dismiss();
				break;
			case R.id.ok:
				Log.d("asd", "positive");
				// Hour and minute are read before the calendar moves to the picked day, so the
				// default branch can keep the current clock time.
				Calendar c=Calendar.getInstance();
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				int mMinute = c.get(Calendar.MINUTE);

				c.setTimeInMillis(cal.getDate());
				switch (id)
				{
					// Id 1 gives the start of the day, so a picked day becomes 00:00:00.000 local
					// time; id 2 gives 23:59:59, with milliseconds left as the calendar returned
					// them.
					case 1:
						c.set(Calendar.HOUR_OF_DAY, 00);
						c.set(Calendar.MINUTE, 00);
						c.set(Calendar.SECOND, 00);
						c.set(Calendar.MILLISECOND, 00);
						break;
					case 2:
						c.set(Calendar.HOUR_OF_DAY, 23);
						c.set(Calendar.MINUTE, 59);
						c.set(Calendar.SECOND, 59);
						break;
					default:
						c.set(Calendar.HOUR_OF_DAY, mHour);
						c.set(Calendar.MINUTE, mMinute);
						c.set(Calendar.SECOND, 11);
						c.set(Calendar.MILLISECOND, 111);
						break;
				}//switch


				SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", java.util.Locale.getDefault());
				Log.e("asd", "dateDialogOK,from=" + ff.format(c.getTime()));

				if (mToFrag==false)
					dateListener.dateChoicer(c.getTimeInMillis(), id);
				else {
					// The extra rides on the activity's own intent, and the caller must have set
					// the target fragment with setTargetFragment.
					Intent i1 = getActivity().getIntent();
					i1.putExtra("date", c.getTimeInMillis());
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i1);
				}

				dismiss();
				break;
		}
	}

}
