/*
 * Lets the user set up one home-screen widget instance, with a live preview of the result. It
 * reads the widget id from the launching intent and loads any text, symbol, color and category
 * already saved for that id. It then shows a preview that the two text fields, the color dialog
 * and the category dialog refresh through updatePreview. The confirm button writes every value
 * back, asks NewAppWidget to redraw that widget, and returns RESULT_OK carrying the id. The static
 * load and delete helpers use the same preferences file and key prefixes as saveTitlePref, so a
 * change to a key must be made in all of them.
 */
package com.jaltetec.ru;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;

public class NewAppWidgetConfigureActivity extends ActionBarActivity
        implements DialogColor.onSomeColorListener,dialog_cat_zapis.onSomeCategoryListener{

    /**
     * Time in milliseconds of the previous back press. It starts at 0, so the first press always
     * fails the 2000 ms test and only shows the snackbar.
     */
    private long back_pressed;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id, which makes onCreate finish
     * without building the screen.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetText;
    EditText mAppWidgetSymbol;
    TextView tvCat;
    TextView tvPodCat;
    LinearLayout linCat;
    DrawCircle mCir;
    DrawColor mDrCol;
    /**
     * mColor paints the preview circle and the color swatch, while mColorCat paints the category
     * labels. A category choice sets both to the same value, but a color choice changes only
     * mColor.
     */
    int mColor;
    int mColorCat;
    String mText;
    String mSymbol;
    String mTextCat;
    String mTextPodCat;
    int mCatId;
    private static final String PREFS_NAME = "com.jaltetec.ru.NewAppWidget";
    /**
     * Each key is a prefix with the widget id appended, so widget 7 stores its text under
     * "appwidget_txt_7" and several widgets never overwrite each other.
     */
    private static final String PREF_PREFIX_KEY_TXT = "appwidget_txt_";
	private static final String PREF_PREFIX_KEY_SYM= "appwidget_sym_";
	private static final String PREF_PREFIX_KEY_COL = "appwidget_col_";
    private static final String PREF_PREFIX_KEY_CAT_TXT = "appwidget_cat_txt_";
    private static final String PREF_PREFIX_KEY_CAT_COL = "appwidget_cat__col";
    private static final String PREF_PREFIX_KEY_CAT_ID = "appwidget_cat_id_";
    private static final String PREF_PREFIX_KEY_PODCAT_TXT = "appwidget_podcat_txt_";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The result is marked cancelled before anything else. Leaving by back, or the early
        // finish below, then reports the widget setup as not completed; only the confirm button
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.new_app_widget_configure);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        else {
            mAppWidgetText = (EditText)findViewById(R.id.appwidget_text);
            mAppWidgetSymbol = (EditText)findViewById(R.id.appwidget_symbol);
            tvCat = (TextView)findViewById(R.id.tvCatName);
            tvPodCat = (TextView)findViewById(R.id.tvPodCatName);
            linCat = (LinearLayout)findViewById(R.id.linCat);
            findViewById(R.id.tvButtonWidget).setOnClickListener(mOnClickListener);
            mDrCol = (DrawColor)findViewById(R.id.appwidget_color);
            mCir = (DrawCircle)findViewById(R.id.appwidget_circle);
            // Sets the circle's corner flag and corner color, then invalidates it so it redraws
            // with them.
            mCir.corner = true;
            mCir.colorCorner = getResources().getColor(R.color.GrayLight);
            mCir.invalidate();
            // Loading comes first because updatePreview(0) takes the default branch, which copies
            // every loaded value into the views, including both EditTexts. The text watchers are
            // attached only further down, so these initial setText calls do not fire them.
            loadAllData(this,mAppWidgetId);
            updatePreview(0);
            mDrCol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // окно выбора цвета
                    FragmentTransaction dlgTran = getSupportFragmentManager().beginTransaction();
                    dlgTran.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
                    android.support.v4.app.DialogFragment dlgFrag = new DialogColor();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fragment", false);
                    dlgFrag.setArguments(bundle);
                    dlgTran.add(dlgFrag, "dlgCol");
                    dlgTran.commit();
                }
            });
            linCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // окно выбора категорий
                    FragmentTransaction dlgTran = getSupportFragmentManager().beginTransaction();
                    dlgTran.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
                    android.support.v4.app.DialogFragment dlgFrag = new dialog_cat_zapis();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", 0);
                    bundle.putBoolean("fragment",false);
                    dlgFrag.setArguments(bundle);
                    dlgTran.add(dlgFrag, "dlgCat");
                    dlgTran.commit();
                }
            });
            // mText follows the title field on every edit and refreshes only the text line of the
            // preview (code 2). Both callbacks do the same work, so each edit refreshes the
            // preview twice.
            mAppWidgetText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mText = s.toString();
                    updatePreview(2);
                }
                @Override
                public void afterTextChanged(Editable s) {
                    mText = s.toString();
                    updatePreview(2);
                }
            });
            mAppWidgetSymbol.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Only the first character becomes the symbol. Typing "Food" gives "F", and
                    // clearing the field gives an empty symbol, even though the field itself keeps
                    // the full text.
                    if(s.length()>0){
                        mSymbol = s.toString().substring(0,1);
                    }
                    else{
                        mSymbol = "";
                    }
                    updatePreview(1);
                }
            });
            // выскакивающая клавиатура
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

	@Override public void onBackPressed() {
        // Back exits only when pressed again within 2000 ms of the previous press. The timestamp
        // is updated on every press, so presses at 0 and 1500 ms exit, while presses at 0 and 2500
        // ms show the snackbar again.
        if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
        else {
            new SnackBar.Builder(NewAppWidgetConfigureActivity.this)
                    .withMessageId(R.string.toast_exit)
                    .withDuration((short) 2500)
                    .show();
        }
        back_pressed = System.currentTimeMillis();
    }

    /**
     * The order is: save, redraw, set the result, finish. The values are committed before
     * updateAppWidget is called with only the context and id. Setting RESULT_OK with the id before
     * finish is what tells the host the setup succeeded.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = NewAppWidgetConfigureActivity.this;
            // запись записываемой строки и символа в настройки
            saveTitlePref(context, mAppWidgetId, mText, mSymbol, mColor, mTextCat,mTextPodCat,mCatId, mColorCat);
            // обновление виджетов
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            NewAppWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * The code picks what to refresh: 1 is the symbol circle, 2 is the text line, and 4 is the
     * circle and swatch. Any other value, such as 0 or 3, refreshes everything. A full refresh
     * also rewrites both EditTexts; once the watchers are attached, this fires them and re-derives
     * mText and mSymbol from the same values.
     */
    void updatePreview(int pos){
        switch (pos){
            case 1:
                //обновляем символ
                mCir.setColorAndText(mColor, mSymbol);
                break;
            case 2:
                //обновляем текст
                ((TextView)findViewById(R.id.appwidget_pretext)).setText(mText);
                break;
            case 4:
                //обновляем цвет
                mCir.setColorAndText(mColor, mSymbol);
                mDrCol.setColor(mColor);
                break;
            default:
                //обновляем всё
                mCir.setColorAndText(mColor, mSymbol);
                ((TextView)findViewById(R.id.appwidget_pretext)).setText(mText);
                mDrCol.setColor(mColor);
                tvCat.setTextColor(mColorCat);
                tvPodCat.setTextColor(mColorCat);
                tvCat.setText(mTextCat);
                // The subcategory label is shown only when one exists, prefixed with " - ". With
                // category "Food" and subcategory "Cafe", the two labels read "Food" and " -
                // Cafe".
                if(mTextPodCat != null){
                    tvPodCat.setVisibility(TextView.VISIBLE);
                    tvPodCat.setText(" - " + mTextPodCat);
                }
                else {
                    tvPodCat.setVisibility(TextView.GONE);
                }
                mAppWidgetText.setText(mText);
                mAppWidgetSymbol.setText(mSymbol);
                break;
        }

    }

	// сохрание последних введённых данных
    // Write the prefix to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text, String symbol,int col,
                              String catTxt, String podCatTxt, int catId, int catCol) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the values are on disk before
        // the widget redraw that follows in the click handler.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_TXT + appWidgetId, text);
        prefs.putString(PREF_PREFIX_KEY_SYM + appWidgetId, symbol);
        prefs.putInt(PREF_PREFIX_KEY_COL + appWidgetId, col);
        prefs.putString(PREF_PREFIX_KEY_CAT_TXT + appWidgetId, catTxt);
        // When there is no subcategory, podCatTxt is null. SharedPreferences treats putString with
        // null as removing the key, so loadAllData later gets its null default back.
        prefs.putString(PREF_PREFIX_KEY_PODCAT_TXT + appWidgetId, podCatTxt);
        prefs.putInt(PREF_PREFIX_KEY_CAT_ID + appWidgetId, catId);
        prefs.putInt(PREF_PREFIX_KEY_CAT_COL + appWidgetId, catCol);
        prefs.commit();
        Log.i("asd_config_widget", "save, catId=" + catId);

    }

    // загрузка последних введённых данных
    // объект преференсов аналогичный тому, что и в функции сохранения настроек,
    // соответственно те же ключи и те же параметры
    void loadAllData(Context context, int appWidgetId) {
        // Defaults apply to an id with nothing saved: a resource title, "-" as the symbol, the
        // pred color, the widgetCat label, no subcategory, category id 0 and black for the
        // category color.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        mText = prefs.getString(PREF_PREFIX_KEY_TXT + appWidgetId,getResources().getString(R.string.vvod_name_button_rashod));
        mSymbol = prefs.getString(PREF_PREFIX_KEY_SYM + appWidgetId, "-");
        mColor = prefs.getInt(PREF_PREFIX_KEY_COL + appWidgetId, getResources().getColor(R.color.pred));
        mTextCat = prefs.getString(PREF_PREFIX_KEY_CAT_TXT + appWidgetId, getResources().getString(R.string.widgetCat));
        mTextPodCat = prefs.getString(PREF_PREFIX_KEY_PODCAT_TXT + appWidgetId, null);
        mCatId = prefs.getInt(PREF_PREFIX_KEY_CAT_ID + appWidgetId ,0);
        mColorCat =  prefs.getInt(PREF_PREFIX_KEY_CAT_COL + appWidgetId ,getResources().getColor(R.color.Black));
        Log.i("asd_config_widget", "load, catId=" + mCatId);
    }
    // загрузка записываемой строки
    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns an empty string rather than null when no title was saved for this id.
        String titleValue = prefs.getString(PREF_PREFIX_KEY_TXT + appWidgetId, null);
        if (titleValue != null) {
            return titleValue;
        }
        return "";
    }
    // загрузка записываемого символа
    static String loadSymbolPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns a single space rather than null when no symbol was saved for this id.
        String sym = prefs.getString(PREF_PREFIX_KEY_SYM + appWidgetId, null);
        if (sym != null) {
            return sym;
        } else {
            return " ";
        }
    }
    // загрузка цвета
    static int loadColorPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(PREF_PREFIX_KEY_COL + appWidgetId, context.getResources().getColor(R.color.pred));
    }
    //загрузка текста категории
    static String loadCatTxtPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getString(PREF_PREFIX_KEY_CAT_TXT + appWidgetId,
                context.getResources().getString(R.string.widgetCat));
    }
    // загрузка ИД категории
    static int loadCatIdPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(PREF_PREFIX_KEY_CAT_ID + appWidgetId ,0);
    }
    // загрузка цвета категории
    static int loadCatColPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(PREF_PREFIX_KEY_CAT_COL + appWidgetId ,context.getResources().getColor(R.color.Black));
    }

    // удаление настроек.
    static void deleteTitlePref(Context context, int appWidgetId) {
        // Removes all seven keys written by saveTitlePref for this id, including the subcategory
        // text that has no matching static loader.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_TXT + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_SYM + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_COL + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_CAT_TXT + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_PODCAT_TXT + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_CAT_ID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_CAT_COL + appWidgetId);
        prefs.commit();
    }
    //обработка нажатие на цвет
    @Override
    public void someColorEvent(int color, int pos) {
        // Only the circle and the swatch change (code 4); the category colors and labels keep
        // their earlier values, and pos is not read.
        mColor = color;
        updatePreview(4);
    }

    // обработка нажатие на категорию

    @Override
    public void someCategoryEvent(int color, int catId, String txtCat, String txtPodCat) {
        // A category sets both colors and takes the subcategory name as the title, or the category
        // name if there is none. The first letter becomes the symbol. For "Food" and "Cafe", mText
        // is "Cafe" and mSymbol is "C". Code 3 falls into the full refresh, which also rewrites
        // both fields.
        mColorCat = color;
        mColor = color;
        if(txtPodCat != null){
            mText = txtPodCat;
        }
        else {
            mText = txtCat;
        }
        if (mText.length()>0) {
            mSymbol = mText.substring(0,1);
        }
        else {
            mSymbol = "";
        }
        mTextPodCat = txtPodCat;
        mTextCat = txtCat;
        mCatId = catId;
        updatePreview(3);
    }
}
