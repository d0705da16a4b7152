/*
 * Tests the home-screen widget and its configuration screen. setUp stores a currency and an
 * account, then registers one widget through Robolectric's AppWidgetManager shadow, and each test
 * configures it by that id. The tests pick a category and a colour in dialogs, edit the texts,
 * save, and then check the widget view drawn for the id. They also check the expense form that a
 * click on the widget opens. Deleting the widget must drop its saved settings and bring back the
 * defaults.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jaltetec.ru.BudgetTest.settle;
import static com.jaltetec.ru.SettingsTest.text;
import static org.robolectric.Shadows.shadowOf;

/** NewAppWidgetConfigureActivity and the home-screen widget NewAppWidget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * JUnit builds a new instance for each test, so these fields and id start fresh every time.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
    int id;

    @Before
    public void setUp() {
        DB db = new DB(ctx);
        db.open();
        db.actionValFirst("руб", 0);
        db.addSchet("Кошелёк", "", 2, 0, 1);
        db.close();
        // createWidget inflates the layout for a new widget and returns its id, which every
        // configure() call passes on.
        id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
    }

    NewAppWidgetConfigureActivity configure() {
        // The id travels as EXTRA_APPWIDGET_ID, as a launcher sends it. Without it the screen
        // closes, as the second test shows.
        Intent i = new Intent(ctx, NewAppWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(NewAppWidgetConfigureActivity.class, i).setup().get();
    }

    /** Opens a dialog by clicking opener and picks row pos of its list or grid. */
    static void pick(NewAppWidgetConfigureActivity a, int opener, String tag, int list, int pos) {
        a.findViewById(opener).performClick();
        settle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The list lives in the dialog's own window, not in the activity's views.
        AdapterView<?> v = (AdapterView<?>) d.getDialog().findViewById(list);
        // getChildAt(pos) is the row's view only while pos is among the laid-out rows, counted
        // from the first one shown.
        v.performItemClick(v.getChildAt(pos), pos, v.getItemIdAtPosition(pos));
        settle();
    }

    @Test
    public void configuredWidgetShowsItsChoiceAndOpensAnExpenseInItsCategory() {
        NewAppWidgetConfigureActivity a = configure();
        DrawCircle circle = (DrawCircle) a.findViewById(R.id.appwidget_circle);
        // Before any choice, the preview circle shows "-".
        assertEquals("-", circle.text);
        assertEquals("Категория", text(a.getWindow().getDecorView(), R.id.tvCatName));

        // In the category list, position 2 gives the subcategory Бензин under Транспорт, while
        // position 1, used in the other test, gives Транспорт alone.
        pick(a, R.id.linCat, "dlgCat", R.id.lvMainFiltr, 2);
        View screen = a.getWindow().getDecorView();
        assertEquals("Транспорт", text(screen, R.id.tvCatName));
        assertEquals(" - Бензин", text(screen, R.id.tvPodCatName));
        assertEquals("Бензин", text(screen, R.id.appwidget_text));
        // The circle shows the first letter of the widget text, "Б" for Бензин, and takes the
        // category's colour c6.
        assertEquals("Б", circle.text);
        int blue = a.getResources().getColor(R.color.c6);
        assertEquals(blue, circle.color);

        // A colour picked from the grid replaces the category colour in the circle, and is read
        // back from the swatch itself.
        pick(a, R.id.appwidget_color, "dlgCol", R.id.gvMain, 3);
        int purple = ((DrawColor) a.findViewById(R.id.appwidget_color)).color;
        assertEquals(purple, circle.color);
        ((TextView) a.findViewById(R.id.appwidget_text)).setText("Бенз");
        ((TextView) a.findViewById(R.id.appwidget_symbol)).setText("Ж!");
        // Text typed into the widget text is mirrored into the pretext. Of the symbol "Ж!", only
        // the first character reaches the circle.
        assertEquals("Бенз", text(screen, R.id.appwidget_pretext));
        assertEquals("Ж", circle.text);

        a.findViewById(R.id.tvButtonWidget).performClick();
        // The result carries the same widget id with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());

        View widget = widgets.getViewFor(id);
        assertEquals("Бенз", text(widget, R.id.widget_text));
        assertEquals("Транспорт", text(widget, R.id.widget_cat));
        // The category name keeps the category colour c6 on the widget, even though the circle was
        // set to the picked colour.
        assertEquals(blue, ((TextView) widget.findViewById(R.id.widget_cat)).getCurrentTextColor());
        assertNotNull(((ImageView) widget.findViewById(R.id.widget_symbol)).getDrawable());

        widget.findViewById(R.id.widget_root).performClick();
        // A click on the widget starts the expense form through the application, with the category
        // in the widgetCatId extra.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(zapis_new_main.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("widgetCatId", 0));
        zapis_new_main z = Robolectric.buildActivity(zapis_new_main.class, open).setup().get();
        settle();
        assertEquals("Транспорт", text(z.getWindow().getDecorView(), R.id.tvCatName));
        // The form writes "- Бензин" without the leading space that the configure screen shows.
        assertEquals("- Бензин", text(z.getWindow().getDecorView(), R.id.tvPodCatName));
    }

    @Test
    public void withoutAnIdTheScreenClosesAndDeletingTheWidgetDropsItsSettings() {
        Activity none = Robolectric.buildActivity(NewAppWidgetConfigureActivity.class).setup().get();
        // Without a widget id the screen finishes at once with RESULT_CANCELED.
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        // Before any configuration the widget draws the defaults in real colours.
        View widget = widgets.getViewFor(id);
        assertEquals("Категория", text(widget, R.id.widget_cat));
        assertEquals(ctx.getResources().getColor(R.color.Black), ((TextView) widget.findViewById(R.id.widget_cat)).getCurrentTextColor());

        NewAppWidgetConfigureActivity a = configure();
        pick(a, R.id.linCat, "dlgCat", R.id.lvMainFiltr, 1);
        a.findViewById(R.id.tvButtonWidget).performClick();
        // Opening the screen again for the same id shows the saved choice, so settings persist per
        // widget id.
        assertEquals("Транспорт", text(configure().getWindow().getDecorView(), R.id.appwidget_text));

        // The delete broadcast is sent straight to onReceive with the widget's id.
        new NewAppWidget().onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // With only one widget, dropping its settings must leave the whole preferences file empty.
        assertTrue(ctx.getSharedPreferences("com.jaltetec.ru.NewAppWidget", 0).getAll().isEmpty());
        // After deletion, the screen falls back to its default text "Расход".
        assertEquals("Расход", text(configure().getWindow().getDecorView(), R.id.appwidget_text));
    }
}
