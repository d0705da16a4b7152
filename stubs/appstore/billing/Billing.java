package appstore.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase is
 * answered unpaid. The service in use is held in a static field, so a test may put its own in
 * its place.
 */
public class Billing {

    public static Billing service = new Billing();

    /** Asks the store to buy sku; true only when the store says it is paid. */
    public boolean purchase(Activity activity, String sku) {
        return false;
    }
}
