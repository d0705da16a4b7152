/*
 * Robolectric tests of the paid-feature gate: the restore item in rezerv leads to the premium
 * screen, a list item there is bought through the static Billing.service, and premium's result is
 * handed back to rezerv. setUp adds an account through BackupTest before each test, and tearDown
 * puts a plain Billing back into Billing.service so that an overridden purchase cannot carry into
 * the next test. buyFromRezerv is the shared path through both screens. The tests then check the
 * status text, the result code, the "premium" shared preferences, the Pro flags and rezerv's list
 * text.
 */
package com.jaltetec.ru;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import appstore.billing.Billing;

import static com.jaltetec.ru.BackupTest.click;
import static com.jaltetec.ru.BackupTest.list;
import static com.jaltetec.ru.BackupTest.openRezerv;
import static com.jaltetec.ru.BackupTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gate in rezerv and the premium screen over the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Label that rezerv shows on a locked item; the tests count how often it appears.
     */
    static final String LOCKED = "Доступно в полной версии";

    @Before
    public void setUp() {
        BackupTest.addAccount("Кошелёк", true);
    }

    @After
    public void tearDown() {
        Billing.service = new Billing();
    }

    /** From rezerv's restore item to premium; buys the item at position item there. */
    static premium buyFromRezerv(rezerv rz, int item) {
        // Position 0 is the restore item, which starts premium while locked. The captured intent
        // is used both to build premium and to deliver its result back to rezerv.
        click(list(rz), 0);
        Intent toPremium = shadowOf(rz).getNextStartedActivity();
        premium p = Robolectric.buildActivity(premium.class, toPremium).setup().get();
        ListView lv = (ListView) p.findViewById(R.id.listPremium);
        click(lv, item);
        // Lets the work posted by the purchase tap run before premium's result code is read.
        ShadowLooper.idleMainLooper();
        // Robolectric does not pass results between activities on its own, so premium's result is
        // delivered to rezerv by hand, and the next idle lets rezerv redraw its list.
        shadowOf(rz).receiveResult(toPremium, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        ShadowLooper.idleMainLooper();
        return p;
    }

    @Test
    public void unpaidPurchaseUnlocksNothing() {
        rezerv rz = openRezerv();
        premium p = buyFromRezerv(rz, 3);
        // Billing.service is the plain Billing here, and the expected text shows every item still
        // marked "Не куплено".
        assertEquals("Покупка не оплачена|Премиум|Не куплено|VIP|Не куплено|Бюджеты|Не куплено|"
                + "Восстановление из резервной копии|Не куплено|",
                texts(p.findViewById(R.id.tvPremiumStatus)) + texts(p.findViewById(R.id.listPremium)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("premium", 0).getAll().isEmpty());
        assertFalse(MainAct.pro.ismRezerv());
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one
        // equals the number of LOCKED labels; two items stay locked.
        assertEquals(2, texts(list(rz)).split(LOCKED, -1).length - 1);
        click(list(rz), 0);
        assertEquals(premium.class.getName(), shadowOf(rz).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidPurchaseUnlocksRestore() {
        // A subclass whose purchase always succeeds; tearDown replaces it after the test.
        Billing.service = new Billing() {
            @Override
            public boolean purchase(Activity activity, String sku) {
                return true;
            }
        };
        rezerv rz = openRezerv();
        premium p = buyFromRezerv(rz, 3);
        assertTrue(texts(p.getWindow().getDecorView()).contains("Покупка оплачена|"));
        assertTrue(texts(p.findViewById(R.id.listPremium)).contains("Восстановление из резервной копии|Куплено|"));
        // Checked through a new Pro built on premium rather than through MainAct.pro.
        assertTrue(new Pro(p).ismRezerv());
        assertEquals("Восстановить из резервной копии|Создать резервную копию|Экспорт в CSV|" + LOCKED + "|",
                texts(list(rz)));
        // Restore is unlocked now, so tapping it opens a content picker instead of premium.
        click(list(rz), 0);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(rz).getNextStartedActivity().getAction());
    }

    @Test
    public void premiumGrantsRestoreButNotExportAndSurvivesRestart() {
        Billing.service = new Billing() {
            @Override
            public boolean purchase(Activity activity, String sku) {
                return true;
            }
        };
        // Item 0 is "Премиум". The plain Billing is put back before rezerv is reopened, so the
        // unlocked state seen afterwards has to come from what the purchase stored.
        buyFromRezerv(openRezerv(), 0);
        Billing.service = new Billing();
        rezerv rz = openRezerv();
        assertTrue(MainAct.pro.ismBudget());
        assertEquals("Восстановить из резервной копии|Создать резервную копию|Экспорт в CSV|" + LOCKED + "|",
                texts(list(rz)));
        // Position 2 is the CSV export. It shows no LOCKED label, yet a tap still leads to
        // premium.
        click(list(rz), 2);
        assertEquals(premium.class.getName(), shadowOf(rz).getNextStartedActivity().getComponent().getClassName());
    }
}
