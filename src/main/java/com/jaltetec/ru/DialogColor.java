/*
 * Shows a dialog without a title bar that holds a grid of color swatches, and reports the tapped
 * color to one of two receivers. The "fragment" argument picks the route. When it is true, the
 * target fragment's onActivityResult gets the pick as "colorNumber" and "color" extras. Otherwise
 * onAttach casts the host activity to onSomeColorListener, and someColorEvent receives the pick.
 * GridAdapter resolves each name in R.array.colors_array to a color resource of the app package,
 * both for the swatch drawn in a cell and for the value returned on click.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class DialogColor extends DialogFragment {
    private View mDV;
    final String LOG_TAG = "asd_dialog_color";

    /**
     * This is assigned only in onAttach when "fragment" is not true, and stays null on the
     * fragment route.
     */
    onSomeColorListener someEventListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDV = inflater.inflate( R.layout.dialog_color, null);
        if (getArguments() != null) {
            frag = getArguments().getBoolean("fragment", false);
        }
        // Window features must be requested before the dialog's content is set, so this step
        // cannot move after the dialog is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((TextView) mDV.findViewById(R.id.dialogTitle)).setText(getResources().getString(R.string.dialog_title_select_color));
        GridAdapter adapter = new GridAdapter(getActivity());

        GridView gvMain = (GridView) mDV.findViewById(R.id.gvMain);
        gvMain.setAdapter(adapter);
        gvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The fragment route requires the caller to have set a target fragment and request
                // code, because getTargetFragment() is used without a check.
                if (frag) {
                    // The extras are written onto the host activity's own intent object, so they
                    // remain on it after the dialog closes.
                    Intent i1 = getActivity().getIntent();
                    i1.putExtra("colorNumber", position);
                    // getItemAtPosition goes through GridAdapter.getItem, so the value is the
                    // resolved color int, and position is its index in colors_array.
                    i1.putExtra("color", (Integer) parent.getItemAtPosition(position));
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i1);
                } else someEventListener.someColorEvent((Integer) parent.getItemAtPosition(position), position);

                // Both routes dismiss the dialog after the pick has been delivered.
                dismiss();
            }
        });

        return mDV;
    }

    boolean frag = false;

    public interface onSomeColorListener {
        public void someColorEvent(int color, int position);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast runs unless "fragment" is true, matching frag: no arguments or no key means the
        // activity gets the pick.
        if (getArguments() == null || !getArguments().getBoolean("fragment", false)) {
            try {
                someEventListener = (onSomeColorListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement onSomeEventListener");
            }
        }
    }

    /**
     * res and mColors are initialised when the adapter is built, so the fragment must already be
     * attached to an activity.
     */
    class GridAdapter extends BaseAdapter {

        Context ctx;
        LayoutInflater inflater;
        Resources res = getResources();
        View itemLay;
        DrawColor dr;
        int color;
        String[] mColors = res.getStringArray(R.array.colors_array);

        GridAdapter(Context ctx) {
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.ctx = ctx;
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return mColors.length;
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            // An unknown color name makes getIdentifier return 0, and getColor then throws
            // Resources.NotFoundException. As a side effect, the color field is set as well.
            return color = res.getColor(res.getIdentifier(mColors[position], "color", ctx.getPackageName()));
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("asd", "position=" + position);
            // convertView is not reused, so every cell gets a newly inflated layout.
            itemLay = inflater.inflate(R.layout.draw_color_layout, null);
            dr = (DrawColor) itemLay.findViewById(R.id.draw_color);
            color = res.getColor(res.getIdentifier(mColors[position], "color", ctx.getPackageName()));
            dr.color = color;
            return itemLay;
        }

    }
}
