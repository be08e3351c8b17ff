package app.billing;

import android.content.Context;

import app.checks.NullChecks;
import app.crashguard.CrashGuard;

/**
 * Each entry point returns early when CrashGuard disables this class, and hands any Throwable to
 * CrashGuard, so nothing propagates to callers.
 */
public final class BillingReporter {
    public static final BillingReporter INSTANCE = new BillingReporter();

    private BillingReporter() {
    }

    /**
     * Logs cached purchases with their SKU details, then clears them so they are not logged twice.
     * If logging throws, the cache is kept.
     */
    private final void flushCache() {
        if (CrashGuard.isDisabled(this)) return;
        try {
            PathUtil pathUtil = PathUtil.INSTANCE;
            PathUtil.logPurchases(BaseActivity.companion.getPurchaseDetails(), BaseActivity.companion.getSkuDetails());
            BaseActivity.companion.getPurchaseDetails().clear();
        }
        catch (Throwable throwable) {
            CrashGuard.handleThrowable(throwable, this);
        }
    }

    public static final void initPurchaseReporting(Context context) {
        BaseActivity activity;
        if (CrashGuard.isDisabled(BillingReporter.class)) {
            return;
        }
        try {
            NullChecks.checkParameter(context, "context");
            // Skips reporting when the billing library's Purchase class is not present at runtime.
            if (ClassLookup.findClass("com.android.billingclient.api.Purchase") == null) {
                return;
            }
            BaseActivity activity2 = BaseActivity.companion.getOrCreate(context);
            if (activity2 == null) {
                return;
            }
            activity = activity2;
            // Queries run only while the connected flag is set. Otherwise this call reports
            // nothing.
            if (!BaseActivity.companion.getConnectedFlag().get()) {
                return;
            }
            // Queries either purchase history or current purchases. Both callbacks flush the same
            // cache.
            if (PathUtil.shouldQueryHistory()) {
                activity.queryPurchaseHistory("inapp", () -> BillingReporter.reportInAppOnTrue());
                return;
            }
            activity.queryPurchases("inapp", () -> BillingReporter.reportInAppOnFalse());
            return;
        }
        catch (Throwable throwable) {
            CrashGuard.handleThrowable(throwable, BillingReporter.class);
            return;
        }
    }

    private static final void reportInAppOnTrue() {
        if (CrashGuard.isDisabled(BillingReporter.class)) return;
        try {
            INSTANCE.flushCache();
            return;
        }
        catch (Throwable throwable) {
            CrashGuard.handleThrowable(throwable, BillingReporter.class);
        }
    }

    private static final void reportInAppOnFalse() {
        if (CrashGuard.isDisabled(BillingReporter.class)) return;
        try {
            INSTANCE.flushCache();
            return;
        }
        catch (Throwable throwable) {
            CrashGuard.handleThrowable(throwable, BillingReporter.class);
        }
    }
}
