/*
 * Starts reporting of in-app purchases. initPurchaseReporting needs the billing library's Purchase
 * class to be loadable, a billing client wrapper for the context, and a connected service. It then
 * queries "inapp" items, using purchase history when InAppPurchaseLoggerManager reports
 * eligibility and current purchases otherwise. Both completion callbacks call flushCache.
 * flushCache passes the wrapper's shared purchase and SKU detail maps to filterPurchaseLogging,
 * then clears the purchase map.
 */
package app.billing;

import android.content.Context;

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper;
import com.facebook.appevents.iap.InAppPurchaseLoggerManager;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each entry point returns early when CrashShieldHandler disables this class, and hands any
 * Throwable to CrashShieldHandler, so nothing propagates to callers.
 */
public final class BillingReporter {
    public static final BillingReporter INSTANCE = new BillingReporter();

    private BillingReporter() {
    }

    private final void flushCache() {
        if (CrashShieldHandler.isObjectCrashing(this)) return;
        try {
            InAppPurchaseLoggerManager pathUtil = InAppPurchaseLoggerManager.INSTANCE;
            InAppPurchaseLoggerManager.filterPurchaseLogging(InAppPurchaseBillingClientWrapper.Companion.getPurchaseDetailsMap(), InAppPurchaseBillingClientWrapper.Companion.getSkuDetailsMap());
            // Clearing after the filter means a later flush does not hand the same purchase
            // entries over again; the SKU map is kept.
            InAppPurchaseBillingClientWrapper.Companion.getPurchaseDetailsMap().clear();
        }
        catch (Throwable throwable) {
            CrashShieldHandler.handleThrowable(throwable, this);
        }
    }

    public static final void initPurchaseReporting(Context context) {
        InAppPurchaseBillingClientWrapper activity;
        if (CrashShieldHandler.isObjectCrashing(BillingReporter.class)) {
            return;
        }
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            // A null class means the billing library is not on the classpath, so nothing is
            // queried.
            if (InAppPurchaseUtils.getClass("com.android.billingclient.api.Purchase") == null) {
                return;
            }
            InAppPurchaseBillingClientWrapper activity2 = InAppPurchaseBillingClientWrapper.Companion.getOrCreateInstance(context);
            if (activity2 == null) {
                return;
            }
            activity = activity2;
            // With the service flag false the method returns, and nothing here retries the query
            // later.
            if (!InAppPurchaseBillingClientWrapper.Companion.isServiceConnected().get()) {
                return;
            }
            if (InAppPurchaseLoggerManager.eligibleQueryPurchaseHistory()) {
                activity.queryPurchaseHistory("inapp", () -> BillingReporter.reportInAppOnTrue());
                return;
            }
            activity.queryPurchase("inapp", () -> BillingReporter.reportInAppOnFalse());
            return;
        }
        catch (Throwable throwable) {
            CrashShieldHandler.handleThrowable(throwable, BillingReporter.class);
            return;
        }
    }

    /**
     * Completion callback for the history query; it does the same flush as reportInAppOnFalse.
     */
    private static final void reportInAppOnTrue() {
        if (CrashShieldHandler.isObjectCrashing(BillingReporter.class)) return;
        try {
            INSTANCE.flushCache();
            return;
        }
        catch (Throwable throwable) {
            CrashShieldHandler.handleThrowable(throwable, BillingReporter.class);
        }
    }

    private static final void reportInAppOnFalse() {
        if (CrashShieldHandler.isObjectCrashing(BillingReporter.class)) return;
        try {
            INSTANCE.flushCache();
            return;
        }
        catch (Throwable throwable) {
            CrashShieldHandler.handleThrowable(throwable, BillingReporter.class);
        }
    }
}
