/*
 * Formats money sums with space-grouped thousands, seeds the database with a year of sample rows,
 * and builds SQL date conditions for tables aliased B, R and M. formatSumma reads decimalFlag,
 * which initInt sets from the default shared preferences, so initInt must run first or sums print
 * with no decimals. The fields grouped, wholePart and formatted are scratch space overwritten by
 * each formatSumma call. createDemoProgress writes through DB: accounts first, then batched INSERT
 * statements, then the history and balance steps. The three dateStr methods each return one
 * inclusive millisecond range per alias, for a calendar week, month or year or for a stored range
 * paged forward or back.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class MY {

    /**
     * 1 means two decimal places, 0 means none; only initInt changes it.
     */
    int decimalFlag = 0;
    String grouped;
    String wholePart;
    String formatted;

    /**
     * With decimalFlag 1 and s = 1234567.5 the formatted text is "1234567.50" and wholePart is
     * "1234567". That gives the prefix "1", the groups " 234" and " 567", and the tail ".50",
     * which join to "1 234 567.50".
     */
    public String formatSumma(float s){
        // The precision is 0 or 2, so the decimal tail is either absent or a separator plus two
        // digits. String.format uses the default locale, so the separator may be a comma.
        formatted = String.format("%." + 2 * decimalFlag + "f", s);
        // Cutting 3 * decimalFlag characters drops the separator and both decimals, which leaves
        // only the whole part.
        wholePart = formatted.substring(0, formatted.length() - 3*decimalFlag);
        grouped = "";
        // The leftover digits (length % 3) go in front, and the loop cuts the rest into full
        // groups of three.
        for(int i=0;i<formatted.substring(wholePart.length()%3,wholePart.length()).length()/3;i++){
            grouped = grouped + " " + formatted.substring(wholePart.length()%3,wholePart.length()).substring(i*3,i*3+3);
        }
        // When decimalFlag is 0 the last substring is empty, because it starts at the end of the
        // text.
        return formatted.substring(0, wholePart.length()%3) + grouped + formatted.substring(formatted.length() - 3*decimalFlag,formatted.length());

    }
    public void initInt(Context context){
        // A checked pref_int_check means whole numbers, and a missing key counts as unchecked,
        // which keeps two decimals.
        decimalFlag =
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_int_check",false)
                        ? 0 : 1 ;
        Log.d("asd","number init"+decimalFlag);

    }





    public boolean getProMain (Activity context){
        // Activity.getPreferences opens a private file tied to this activity class, so a "pro"
        // flag stored under another preferences file is not seen here.
        return context.getPreferences(Context.MODE_PRIVATE).getBoolean("pro", false);

    }

    /**
     * Generates sample data from a point 365 days ago up to now and writes it through DB, which
     * this method opens. The rows use the id from actionValFirst as their currency column.
     */
    public void createDemoProgress (Context context){
            DemoSwitch demoSwitch = new DemoSwitch ();
            demoSwitch.demoIn();
            DB dbA = new DB(context);
            dbA.open();

        long valFirst = dbA.actionValFirst("$", 0);
            int sh_list = 3;
            Resources res = context.getResources();
            String[] schetsArray = res.getStringArray(R.array.demo_schet_names);
            for(int i = 0; i<sh_list;i++) {
                // schetsArray needs at least three entries. The last argument gets 1, 5 and 9 for
                // the three accounts.
                dbA.addSchet(schetsArray[i],"",2,0,i*4+1);
            }

            Calendar now = Calendar.getInstance();
            long endMillis = now.getTimeInMillis();

            now.add(Calendar.DATE, -365);

            // incom and random2 are each drawn once a day in the range 0 to 99. Every amount and
            // branch that day depends on them.
            Random r = new Random();
            final int divisor = 3;
            int cont =0;


            StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO 'rashodi' ('key', 'summa','date','id_cat','id_podCat','id_schet','opis','id_val') VALUES ");

            while(now.getTimeInMillis() < endMillis) {
                int incom = (int)(r.nextFloat()*100);
            int random2 = (int)(r.nextFloat()*100);

            // cont counts days as well as rows, so it is only a rough size for deciding when to
            // flush a batch.
            cont++;

                // Fixed rows are tied to days 1, 5, 6 and 7 of each month. Only the day-5 row has
                // key 1 and a larger amount: incom 50 gives 50 * 4 + 2800 = 3000.
                switch (now.get(Calendar.DAY_OF_MONTH)) {

                    case 1:
                        // This is integer division, so incom 99 gives 99 / 3 + 50 = 83.
                        builder.append(" (0, " + ((incom)/divisor+50) +"," + now.getTimeInMillis() + ", 11, 12, 2, '',"+(int)valFirst+"),");

                        cont++;
                        break;
                    case 5:
                        builder.append(" (1, " + (incom * 4 + 2800) +"," + now.getTimeInMillis() + ", 14, 0, 2, '',"+(int) valFirst+"),");

                        cont++;
                        break;
                    case 6:
                        builder.append(" (0, 850," + now.getTimeInMillis() + ", 3, 4, 1, '',"+(int)valFirst+"),");

                        cont++;
                        break;
                    case 7:
                        builder.append(" (0," + ((incom)/divisor + 50) +"," + now.getTimeInMillis() + ", 3, 5, 2, '',"+(int)valFirst+"),");

                        cont++;
                        break;
                    default:
                        break;
                }

                // Several thresholds can match on the same day. For incom 12 the first one adds 14
                // to account 1, the next adds 64.4 to account 2, and the one at the bottom adds
                // two rows of 2.
                if(incom <15) {
                    builder.append(" (0," +(incom+2) +"," + now.getTimeInMillis() + ", 11, 13," + ((incom > 10) ? 1 : 2) +",'',"+(int)valFirst+"),");
                    cont++;
                }
                if(incom >5 && incom < 27) {
                    builder.append(" (0," +(50+(incom*1.2f)) +"," + now.getTimeInMillis() + ", 9, 0," + ((incom > 15) ? 1 : 2)+", '',"+(int)valFirst+"),");
                    cont++;
                }

                if(incom > 80) {
                    builder.append(" (0," +(incom/2+(random2)*2.2f) +"," + now.getTimeInMillis() + ", 10, 0," + ((incom > 89) ? 1 : 2) +", '',"+(int)valFirst+"),");
                    cont++;
                }
                if(incom > 40 && incom < 90) {
                    builder.append(" (0," +((incom)*0.05f+(random2)*0.05f) +"," + now.getTimeInMillis() + ", 1, 0," + ((incom > 65) ? 3 : 2)+", '',"+(int)valFirst+"),");
                    cont++;
                }

                if (incom >5 && incom < 55){
                    builder.append(" (0,2," +now.getTimeInMillis() + ", 6, 7,"+1+", '',"+(int)valFirst+"),");

                    // 5 * 3600000 is five hours in milliseconds, 18,000,000, which fits in an int
                    // before it is added to the long time.
                    builder.append(" (0,2,"+ (now.getTimeInMillis() + 5 * 3600000)+", 6, 7,"+1+", '',"+(int)valFirst+"),");
                    cont++;
                    cont++;
                }
                // The day advances before the flush check, so the closing row in a flush is dated
                // the next day plus five hours.
                now.add(Calendar.DATE, +1);
                //разбивка вставки на несколько запросов
                if(cont>4*120) {
                    // Every VALUES tuple so far ends with a comma. The extra row written here has
                    // no trailing comma, which closes the statement before addDemo runs it and a
                    // fresh INSERT header starts.
                    cont = 0;
                    builder.append(" (0,2,"+ (now.getTimeInMillis() + 5 * 3600000)+", 6, 7,"+1+", '',"+(int)valFirst+")");
                    dbA.addDemo(builder);
                    builder = new StringBuilder();
                    builder.append("INSERT INTO 'rashodi' ('key', 'summa','date','id_cat','id_podCat','id_schet','opis','id_val') VALUES ");
                }
            }
            // The loop ends once now reaches endMillis. Stepping back one day puts the closing row on
            // the last generated day, five hours after its time, so its date stays before endMillis.
            now.add(Calendar.DATE, -1);
            builder.append(" (0,2,"+ (now.getTimeInMillis() + 5 * 3600000)+", 6, 7,"+1+", '',"+(int)valFirst+")");
            // This writes whatever is left after the last mid-loop flush. The tuple appended above
            // leaves the statement closed.
            dbA.addDemo(builder);




            // These two steps run only after every demo expense row has been handed to addDemo.
            dbA.addHistoryDemo();
            dbA.addBalansDemo();


       }

    public void showPopup(Context context, View anchor){
        // Builds a focusable PopupWindow with the popup_menu layout and a custom background. Focus
        // lets the window take key events such as back.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null parent means the root layout parameters from popup_menu are not applied.
        View popupView = layoutInflater.inflate(R.layout.popup_menu, null);
        final PopupWindow popup = new PopupWindow(context);

        popup.setContentView(popupView);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_dropdown_panel_mystyle));

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Inflates the given layout with no parent and returns it. When the cursor has rows it is left
     * on its first row.
     */
    public View formCatList(Context context,Cursor cursor, String[] from, int[] to, int layout){
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View b = layoutInflater.inflate(layout, null);

        int i = 0;
        if (cursor.moveToFirst()){
            for(i = 0; i < cursor.getCount(); i++) {
            }
        }
        return b;
    }


    //взависимости от условия формируем запрос
    String[] dateStr(int i) {
        // Mode 1 spans Monday 00:00 of this week to the next Monday 00:00, mode 2 spans this
        // month, and mode 3 spans this year. Any other mode leaves both bounds at 0. MILLISECOND
        // is never reset here, so both bounds keep the current clock's 0 to 999 ms part.
        Calendar myCal = Calendar.getInstance();
        long Dfrom = 0, Dto = 0;
        Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 1=\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, 2=\ufffd\ufffd\ufffd\ufffd\ufffd,3=\ufffd\ufffd\ufffd, i=" + i);
        switch (i) {
            case 1://неделя
                // This steps back one day at a time until Monday. From a Thursday it takes three
                // steps, and on a Monday it takes none.
                while (myCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    myCal.add(Calendar.DATE, -1);
                }
                myCal.set(Calendar.HOUR_OF_DAY, 0);
                myCal.set(Calendar.MINUTE,0);
                myCal.set(Calendar.SECOND,0);
                Dfrom = myCal.getTimeInMillis();
				Log.d("asd","date From="+Dfrom+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                myCal.add(Calendar.DATE, 7);
                Dto = myCal.getTimeInMillis();
				Log.d("asd","date To="+Dto+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                break;
              case 2://один месяц
                    myCal.set(Calendar.DATE,1);
                    myCal.set(Calendar.HOUR_OF_DAY,0);
                    myCal.set(Calendar.MINUTE,0);
                    myCal.set(Calendar.SECOND,0);
                    Dfrom = myCal.getTimeInMillis();
				Log.d("asd","date From="+Dfrom+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                    // In a 30-day month this moves to day 30, and adding one day then gives 00:00
                    // on day 1 of the next month. The minutes and seconds are already zero.
                    myCal.set(Calendar.DATE,	myCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    myCal.set(Calendar.HOUR_OF_DAY, 0);
                    myCal.add(Calendar.DATE, + 1);
                    Dto = myCal.getTimeInMillis();
                    Log.d("asd","date To="+Dto+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                    break;
            case 3:
                // The range runs from midnight on 1 January to midnight on 1 January of the next
                // year, as the month range does.
                myCal.set(Calendar.DAY_OF_YEAR, 1);
                myCal.set(Calendar.HOUR_OF_DAY,0);
                myCal.set(Calendar.MINUTE,0);
                myCal.set(Calendar.SECOND,0);
                Dfrom = myCal.getTimeInMillis();
				Log.d("asd","date From="+Dfrom+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                // getActualMaximum gives 366 in a leap year, so adding one day always lands on 1
                // January.
                myCal.set(Calendar.DAY_OF_YEAR, myCal.getActualMaximum(Calendar.DAY_OF_YEAR));
                myCal.add(Calendar.DATE, + 1);
                Dto = myCal.getTimeInMillis();
                Log.d("asd","date To="+Dto+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                break;
            default:
                Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd... \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
                break;
        }
    // Both bounds are inclusive, so a row stamped exactly at the end midnight matches this range
    // and also the next period's range.
    return new String[]{" B.date>="+Dfrom+"  AND  B.date<="+Dto,
                " R.date>="+Dfrom+"  AND  R.date<="+Dto,
                " M.date>="+Dfrom+"  AND  M.date<="+Dto,};};
    String[] dateStrNew(int mode, int month) {
        // Behaves the same as dateStr, except that mode 2 uses the given month of the current year
        // instead of the current month.
        Calendar myCal = Calendar.getInstance();
        long Dfrom = 0, Dto = 0;
        Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 1=\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, 2=\ufffd\ufffd\ufffd\ufffd\ufffd,3=\ufffd\ufffd\ufffd, i=" + mode);
        switch (mode) {
            case 1://week
                while (myCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    myCal.add(Calendar.DATE, -1);
                }

                myCal.set(Calendar.HOUR_OF_DAY, 0);
                myCal.set(Calendar.MINUTE,0);
                myCal.set(Calendar.SECOND,0);
                Dfrom = myCal.getTimeInMillis();
                Log.d("asd","date From="+Dfrom+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                myCal.add(Calendar.DATE, 7);
                Dto = myCal.getTimeInMillis();
                Log.d("asd","date To="+Dto+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                break;
            case 2://month
                // Calendar.MONTH counts from 0. MONTH and DATE are both set before any field is
                // read, so the calendar resolves them together and day 1 of that month is used. A
                // lenient calendar turns month 12 into January of the next year.
                myCal.set(Calendar.MONTH, month);
                myCal.set(Calendar.DATE,1);
                myCal.set(Calendar.HOUR_OF_DAY,0);
                myCal.set(Calendar.MINUTE,0);
                myCal.set(Calendar.SECOND,0);
                Dfrom = myCal.getTimeInMillis();
                Log.d("asd","date From="+Dfrom+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                myCal.set(Calendar.DATE,	myCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                myCal.set(Calendar.HOUR_OF_DAY, 0);
                myCal.add(Calendar.DATE, + 1);
                Dto = myCal.getTimeInMillis();
                Log.d("asd","date To="+Dto+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                break;
            case 3://year
                myCal.set(Calendar.DAY_OF_YEAR, 1);
                myCal.set(Calendar.HOUR_OF_DAY,0);
                myCal.set(Calendar.MINUTE,0);
                myCal.set(Calendar.SECOND,0);
                Dfrom = myCal.getTimeInMillis();
                Log.d("asd","date From="+Dfrom+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                myCal.set(Calendar.DAY_OF_YEAR, myCal.getActualMaximum(Calendar.DAY_OF_YEAR));
                myCal.add(Calendar.DATE, + 1);
                Dto = myCal.getTimeInMillis();
                Log.d("asd","date To="+Dto+",\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd="+myCal.get(myCal.DATE)+myCal.get(myCal.MONTH)+"."+myCal.get(Calendar.YEAR));
                break;
            default:
                Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd... \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
                break;
        }
        return new String[]{" B.date>="+Dfrom+"  AND  B.date<="+Dto,
                " R.date>="+Dfrom+"  AND  R.date<="+Dto,
                " M.date>="+Dfrom+"  AND  M.date<="+Dto,};};
String[] dateStrFiltr(Context context, int i){
        // The stored bounds dateFromH and dateToH define the page. The value dateMode is read only
        // for logging.
        SharedPreferences mSettings =
                PreferenceManager.getDefaultSharedPreferences(context);
        long Dfrom =mSettings.getLong("dateFromH", 0),Dto = mSettings.getLong("dateToH",0);
    int mode = mSettings.getInt("dateMode",2);
    // A stored 0 counts as unset, so a default to the current month's first millisecond takes its
    // place.
    if (Dfrom == 0) {
        Calendar myCal = Calendar.getInstance();
        myCal.set(Calendar.DAY_OF_MONTH, myCal.getActualMinimum(myCal.DAY_OF_MONTH));
        myCal.set(Calendar.HOUR_OF_DAY, 0);
        myCal.set(Calendar.MINUTE, 0);
        myCal.set(Calendar.SECOND, 0);
        myCal.set(Calendar.MILLISECOND, 0);
        Dfrom = myCal.getTimeInMillis();
    }
    if (Dto == 0) {
        Calendar myCal = Calendar.getInstance();
        // The default end is the last millisecond of the current month, 23:59:59.999 on its last
        // day.
        myCal.set(Calendar.DAY_OF_MONTH, myCal.getActualMaximum(myCal.DAY_OF_MONTH));
        myCal.set(Calendar.HOUR_OF_DAY, 23);
        myCal.set(Calendar.MINUTE, 59);
        myCal.set(Calendar.SECOND,	59);
        myCal.set(Calendar.MILLISECOND,	999);
        Dto = myCal.getTimeInMillis();
    }
        // The page width is the whole span in milliseconds, so pages are fixed-length rather than
        // calendar months. A default 30-day month spans 2,591,999,999 ms, and page 1 then starts
        // at the previous page's Dto. Negative i gives earlier pages, and i * span is computed in
        // long.
        long span = Dto - Dfrom;

        Dfrom =Dfrom + i * span;
        Dto =Dto + i * span;
    Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(Dfrom);
        // The pattern includes the zone offset, so the log shows the local time the bounds map to.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());
    Log.e("asd","my,from="+sdf.format(myCal.getTime()));
        myCal = Calendar.getInstance();
        myCal.setTimeInMillis(Dto);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());
        Log.e("asd","my,to="+sdf.format(myCal.getTime()));
        Log.e("asd","page="+i+",mode="+mode);
    // After paging, the bounds are spliced into the same three inclusive conditions as the other
    // range methods.
    return new String[]{" B.date>="+Dfrom+"  AND  B.date<="+Dto,
                " R.date>="+Dfrom+"  AND  R.date<="+Dto,
                " M.date>="+Dfrom+"  AND  M.date<="+Dto,};};

}
