package com.jaltetec.ru;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Home-screen widget: the symbol in its colour, the text and the category that
 * NewAppWidgetConfigureActivity saved. A tap opens a new expense with that category chosen.
 */
public class NewAppWidget extends AppWidgetProvider {

    static final int SYMBOL_SIZE = 120;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            NewAppWidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setTextViewText(R.id.widget_text, NewAppWidgetConfigureActivity.loadTitlePref(context, appWidgetId));
        views.setTextViewText(R.id.widget_cat, NewAppWidgetConfigureActivity.loadCatTxtPref(context, appWidgetId));
        views.setTextColor(R.id.widget_cat, NewAppWidgetConfigureActivity.loadCatColPref(context, appWidgetId));

        // RemoteViews host no custom view, so the symbol circle is drawn into a bitmap.
        DrawCircle circle = new DrawCircle(context);
        circle.setColorAndText(NewAppWidgetConfigureActivity.loadColorPref(context, appWidgetId),
                NewAppWidgetConfigureActivity.loadSymbolPref(context, appWidgetId));
        circle.measure(View.MeasureSpec.makeMeasureSpec(SYMBOL_SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SYMBOL_SIZE, View.MeasureSpec.EXACTLY));
        circle.layout(0, 0, SYMBOL_SIZE, SYMBOL_SIZE);
        Bitmap bitmap = Bitmap.createBitmap(SYMBOL_SIZE, SYMBOL_SIZE, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        views.setImageViewBitmap(R.id.widget_symbol, bitmap);

        Intent intent = new Intent(context, zapis_new_main.class);
        intent.putExtra("widgetCatId", NewAppWidgetConfigureActivity.loadCatIdPref(context, appWidgetId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, pending);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
