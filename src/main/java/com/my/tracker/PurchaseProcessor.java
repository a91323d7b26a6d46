/*
 * Turns Play Billing purchase results into tracked purchase events. Purchase data and signature
 * string pairs come either from an activity result intent or, through reflection on
 * billing-library purchase objects, from a purchases-updated list, and both paths meet in
 * requestSkuDetails. That method parses each purchase, sorts it into in-app or subscription by the
 * presence of "autoRenewing", and binds to the Play Store billing service. Once connected,
 * SkuDetailsConnection calls getSkuDetails reflectively for each type, builds productId-keyed maps
 * and returns them through SkuDetailsCallback, where matchSkuDetails pairs purchases with details
 * and hands them to the tracker. Both reflective helpers are built lazily once, and a failed build
 * is cached as null.
 */
package com.my.tracker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common purchase processor.
 * <p>
 * Uses reflection method of accessing Play Billing information.
 */
final class PurchaseProcessor {

    @NonNull
    private final Context context;
    @NonNull
    private final DefaultTracker tracker;

    /**
     * Set once the creation of the purchase helper has been attempted; it stays true even when
     * creation returned null, so a failed reflective lookup is not repeated on later calls.
     */
    private boolean purchaseInitialized;
    @Nullable
    private PurchaseReflector purchaseHelper;
    /**
     * Same one-shot guard as purchaseInitialized, but for the billing service helper used by
     * requestSkuDetails.
     */
    private boolean billingInitialized;
    @Nullable
    private BillingServiceReflector billingHelper;

    /**
     * Creates new instance of purchase processor.
     *
     * @param context context
     * @param tracker tracker
     */
    PurchaseProcessor(@NonNull final Context context, @NonNull final DefaultTracker tracker) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // by this processor, and later bindService and unbindService calls go through a context
        // that outlives that Activity.
        this.context = context.getApplicationContext();
        this.tracker = tracker;
    }

    /**
     * Handles purchase result (when {@link Activity#onActivityResult(int, int, Intent)} is called).
     *
     * @param resultCode result code
     * @param data       intent with all purchase details
     * @return true (if no any error has been occurred)
     */
    @UiThread
    boolean handlePurchaseResult(final int resultCode, @Nullable final Intent data) {
        // Any result code other than RESULT_OK, such as a cancel, returns false before any service
        // binding happens.
        if (resultCode != Activity.RESULT_OK) {
            Tracer.debug("Result code isn't equal to RESULT_OK");
            return false;
        }

        if (data == null) {
            Tracer.debug("Empty intent has been received");
            return false;
        }

        // The intent carries a single purchase, so the list has one pair; either extra may be
        // null, and requestSkuDetails then skips the pair and binds with empty id lists.
        final List<Pair<String, String>> purchases = new ArrayList<>();
        purchases.add(new Pair<>(
                data.getStringExtra("INAPP_PURCHASE_DATA"),
                data.getStringExtra("INAPP_DATA_SIGNATURE")
        ));
        // The result only tells whether the billing service bind call succeeded; matching and
        // tracking happen later, asynchronously, in the connection callback.
        return requestSkuDetails(purchases);
    }

    /**
     * Handles purchase results (when this method is called from {@code PurchasesUpdatedListener}).
     *
     * @param responseCode response code
     * @param purchases    purchases list
     * @return true (if no any error has been occurred)
     */
    @UiThread
    boolean handlePurchases(final int responseCode, @Nullable final List<Object> purchases) {
        // 0 is the billing OK response code
        if (responseCode != 0) {
            Tracer.debug("Response code isn't equal to BILLING_OK_RESPONSE_CODE");
            return false;
        }

        // An empty or null list returns false without touching reflection or binding to the
        // service.
        if (purchases == null || purchases.isEmpty()) {
            Tracer.debug("Null or empty purchases list has been received");
            return false;
        }

        // The helper is created on the first call that gets this far, not in the constructor, so
        // the reflective lookup only costs anything once purchases actually arrive.
        if (!purchaseInitialized) {
            Tracer.debug("Initializing purchase class helper");
            purchaseInitialized = true;
            purchaseHelper = PurchaseReflector.create(context);
        }

        if (purchaseHelper == null) {
            Tracer.debug("Can't access purchase information with reflection");
            return false;
        }

        final List<Pair<String, String>> purchaseData = new ArrayList<>();
        for (final Object purchase : purchases) {

            if (purchase == null) {
                Tracer.debug("Null object in purchases list");
                continue;
            }

            // Exact class equality with the class loaded through the application class loader, so
            // subclasses or objects from another loader are skipped rather than invoked
            // reflectively.
            if (!purchase.getClass().equals(purchaseHelper.purchaseClass)) {
                Tracer.debug("Type of object in purchases list isn't equal to com.android.billingclient.api.Purchase");
                Tracer.debug("Type of object is " + purchase.getClass().getName());
                continue;
            }

            // A reflection failure on one purchase drops only that element; the loop goes on with
            // the rest of the list.
            try {
                purchaseData.add(new Pair<>(
                        purchaseHelper.readOriginalJson(purchase),
                        purchaseHelper.readSignature(purchase))
                );
            } catch (final Throwable e) {
                Tracer.debug("Exception occurred while retrieving purchase information with reflection", e);
            }
        }

        // For example, a list of two objects that both fail the type check leaves this list empty,
        // so false is returned and no bind happens.
        if (purchaseData.isEmpty()) {
            Tracer.debug("Skip empty PURCHASE_DATA - DATA_SIGNATURE list");
            return false;
        }

        return requestSkuDetails(purchaseData);
    }

    /**
     * Matches purchase pairs with sku details map and tracks it.
     *
     * @param purchasePairs      purchase pairs
     * @param skuDetailsResponse sku details response
     */
    void matchSkuDetails(@NonNull final List<Pair<JSONObject, String>> purchasePairs,
                         @NonNull final Map<String, JSONObject> skuDetailsResponse) {
        // For each purchase the details are looked up by productId in the map for its own type, so
        // in-app purchases are never matched against subscription details or the other way round.
        Tracer.debug("Iterating through data-signature list and matching items with sku details");

        for (final Pair<JSONObject, String> pair : purchasePairs) {
            final JSONObject purchase = pair.first;
            final String signature = pair.second;

            // optString yields an empty string for a missing key; querySkuDetails never stores an
            // empty productId, so such a purchase finds no details and is skipped.
            final String productId = purchase.optString("productId");
            Tracer.debug("Searching sku details for productId: " + productId);

            final JSONObject skuDetails = skuDetailsResponse.get(productId);
            if (skuDetails != null) {
                Tracer.debug("Tracking purchase for productId: " + productId);
                // The last argument is passed as null here. Example: a purchase with productId "a"
                // and a map holding "a" leads to exactly one tracker call for that pair.
                tracker.trackPurchaseEvent(skuDetails, purchase, signature, null);
                continue;
            }

            Tracer.debug("Skip purchase data-signature item because sku details isn't found");
        }
    }

    /**
     * Requests sku details for all {@code purchases}.
     *
     * @param purchases list of {@link Pair}s each of which contains purchase data as key and signature as value
     * @return true (if no any error has been occurred)
     */
    private boolean requestSkuDetails(@NonNull final List<Pair<String, String>> purchases) {
        // Lazy, one-time creation of the billing helper, shared by both entry points through this
        // method.
        if (!billingInitialized) {
            Tracer.debug("Initializing billing service helper");
            billingInitialized = true;
            billingHelper = BillingServiceReflector.create(context);
        }

        // Once creation has failed, every later call returns false here without a bind.
        if (billingHelper == null) {
            Tracer.debug("Can't access billing information with reflection");
            return false;
        }

        Tracer.debug("Preparing data to requesting sku details");
        // Pairs and product ids are gathered per type; the anonymous callback captures the pair
        // lists so the JSON parsed here can be matched once the details arrive.
        final List<Pair<JSONObject, String>> inAppPairs = new ArrayList<>();
        final List<Pair<JSONObject, String>> subsPairs = new ArrayList<>();
        // query all purchase lists and save purchase object for all items

        final ArrayList<String> inAppProductIds = new ArrayList<>();
        final ArrayList<String> subsProductIds = new ArrayList<>();

        for (final Pair<String, String> pair : purchases) {
            final String purchaseData = pair.first;
            // Both data and signature must be non-empty; TextUtils.isEmpty treats null and ""
            // alike, so pairs built from missing intent extras stop here.
            if (TextUtils.isEmpty(purchaseData)) {
                Tracer.debug("Skip purchase pair because empty purchase data");
                continue;
            }

            final String dataSignature = pair.second;
            if (TextUtils.isEmpty(dataSignature)) {
                Tracer.debug("Skip purchase entity because empty data signature");
                continue;
            }

            try {
                final JSONObject purchase = new JSONObject(purchaseData);

                final String productId = purchase.optString("productId");
                if (TextUtils.isEmpty(productId)) {
                    Tracer.debug("Skip purchase pair because productId is empty");
                    continue;
                }

                final Pair<JSONObject, String> purchasePair = new Pair<>(purchase, dataSignature);

                // Only the key's presence counts, not its value:
                // {"productId":"x","autoRenewing":false} still goes to the subscription lists.
                if (purchase.has("autoRenewing")) {
                    subsPairs.add(purchasePair);
                    subsProductIds.add(productId);
                    Tracer.debug("New Subs productId for sku details is added to request: " + productId);
                } else {
                    inAppPairs.add(purchasePair);
                    inAppProductIds.add(productId);
                    Tracer.debug("New InApp productId for sku details is added to request: " + productId);
                }
            } catch (final JSONException e) {
                Tracer.debug("Converting purchase data to JSON failed", e);
            }
        }

        // The bind is made even when both id lists are empty; both queries then return null, the
        // callback skips matching, and the return value is still the bind result.
        return billingHelper.requestSkuDetails(context, inAppProductIds, subsProductIds, new SkuDetailsCallback() {

            @Override
            public void onSkuDetailsReceived(@Nullable final Map<String, JSONObject> inAppSkuDetailsMap,
                                             @Nullable final Map<String, JSONObject> subsSkuDetailsMap) {

                // A null map means that type had no ids, the query failed, or no usable details
                // came back; the pairs of that type are then left untracked.
                if (inAppSkuDetailsMap == null || inAppSkuDetailsMap.isEmpty()) {
                    Tracer.debug("Skip merging inApp pairs due to null or empty sku details map");
                } else {
                    matchSkuDetails(inAppPairs, inAppSkuDetailsMap);
                }

                if (subsSkuDetailsMap == null || subsSkuDetailsMap.isEmpty()) {
                    Tracer.debug("Skip merging subscription pairs due to null or empty sku details map");
                } else {
                    matchSkuDetails(subsPairs, subsSkuDetailsMap);
                }
            }
        });
    }

    /**
     * Helper class that requests sku details with reflection usage.
     */
    private static final class BillingServiceReflector {

        /**
         * Static method on the Stub class that turns the service IBinder into an interface object;
         * it is invoked with a null receiver in onServiceConnected.
         */
        @NonNull
        private final Method asInterfaceMethod;
        @NonNull
        private final Method getSkuDetailsMethod;

        @Nullable
        static BillingServiceReflector create(@NonNull final Context context) {
            // Holds the name of the method being looked up, so the NoSuchMethodException handler
            // can log which lookup failed.
            String methodName = "";
            try {
                Tracer.debug("Accessing default class loader at context");
                final ClassLoader classLoader = context.getClassLoader();

                if (classLoader == null) {
                    Tracer.debug("Class loader is null");
                    return null;
                }

                Tracer.debug("Trying to load class: " + BILLING_SERVICE_CLASS);
                final Class<?> billingServiceClass = classLoader.loadClass(BILLING_SERVICE_CLASS);

                if (billingServiceClass == null) {
                    Tracer.debug(BILLING_SERVICE_CLASS + " isn't found");
                    return null;
                }

                methodName = "asInterface";
                Tracer.debug("Trying to find method: " + methodName);
                // getMethod finds only public methods, inherited ones included, with exactly this
                // parameter list.
                final Method asInterface = billingServiceClass.getMethod(methodName, IBinder.class);

                if (asInterface == null) {
                    Tracer.debug(methodName + " isn't found at " + BILLING_SERVICE_CLASS);
                    return null;
                }

                methodName = "getSkuDetails";
                Tracer.debug("Trying to find method: " + methodName);
                // The parameter types must match the arguments passed in
                // SkuDetailsConnection.requestSkuDetails: an int version, the package name, the
                // sku type and the query Bundle.
                final Method getSkuDetails = billingServiceClass.getMethod(
                        methodName,
                        Integer.TYPE, String.class, String.class, Bundle.class
                );

                if (getSkuDetails == null) {
                    Tracer.debug(methodName + " isn't found at " + BILLING_SERVICE_CLASS);
                    return null;
                }

                Tracer.debug("Necessary information about " + BILLING_SERVICE_CLASS + " has been found");
                return new BillingServiceReflector(asInterface, getSkuDetails);
            } catch (final ClassNotFoundException e) {
                Tracer.error(BILLING_SERVICE_CLASS + " isn't found");
            } catch (final NoSuchMethodException e) {
                Tracer.error(methodName + " isn't found at " + BILLING_SERVICE_CLASS);
            } catch (final Throwable e) {
                Tracer.debug("Exception occurred while accessing Play Billing information via reflection", e);
            }

            return null;
        }

        private BillingServiceReflector(@NonNull final Method asInterface,
                                        @NonNull final Method getSkuDetails) {
            asInterfaceMethod = asInterface;
            getSkuDetailsMethod = getSkuDetails;
        }

        boolean requestSkuDetails(@NonNull final Context context,
                                  @NonNull final ArrayList<String> inAppProductIds,
                                  @NonNull final ArrayList<String> subsProductIds,
                                  @NonNull final SkuDetailsCallback callback) {
            Tracer.debug("Requesting sku details");

            // A new connection for each request; it holds its own id lists and callback and
            // unbinds itself after one use, so concurrent requests do not share state.
            final SkuDetailsConnection connection = new SkuDetailsConnection(
                    context,
                    asInterfaceMethod, getSkuDetailsMethod,
                    inAppProductIds, subsProductIds,
                    callback
            );

            // The package is set explicitly because the platform rejects implicit service intents
            // for bindService on Android 5.0 and later.
            final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // BIND_AUTO_CREATE starts the service if needed; when this returns false no connection
            // callback follows and nothing is tracked.
            return context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Helper class that reads {@code com.android.billingclient.api.Purchase}
     * information with reflection usage.
     */
    private static final class PurchaseReflector {

        /**
         * Package-private, so handlePurchases can compare incoming objects against it directly.
         */
        @NonNull
        final Class<?> purchaseClass;
        @NonNull
        private final Method getOriginalJsonMethod;
        @NonNull
        private final Method getSignatureMethod;

        /**
         * Follows the same lookup sequence as BillingServiceReflector.create, returning null on
         * any failure so the caller can cache the outcome.
         */
        @Nullable
        static PurchaseReflector create(@NonNull final Context context) {
            String methodName = "";
            try {
                Tracer.debug("Accessing default class loader at context");
                final ClassLoader classLoader = context.getClassLoader();

                if (classLoader == null) {
                    Tracer.debug("Class loader is null");
                    return null;
                }

                Tracer.debug("Trying to load class: " + PURCHASE_CLASS);
                final Class<?> purchaseClass = classLoader.loadClass(PURCHASE_CLASS);

                if (purchaseClass == null) {
                    Tracer.debug("Class " + PURCHASE_CLASS + " isn't found");
                    return null;
                }

                methodName = "getOriginalJson";
                Tracer.debug("Trying to find method: " + methodName);
                // Both getters are looked up with no parameters and are later invoked on each
                // purchase instance.
                final Method getOriginalJson = purchaseClass.getMethod(methodName);

                if (getOriginalJson == null) {
                    Tracer.debug(methodName + " isn't found at " + PURCHASE_CLASS);
                    return null;
                }

                methodName = "getSignature";
                Tracer.debug("Trying to find method: " + methodName);
                final Method getSignature = purchaseClass.getMethod(methodName);

                if (getSignature == null) {
                    Tracer.debug(methodName + " isn't found at " + PURCHASE_CLASS);
                    return null;
                }

                Tracer.debug("Necessary information about " + PURCHASE_CLASS + " has been found");
                return new PurchaseReflector(purchaseClass, getOriginalJson, getSignature);
            } catch (final ClassNotFoundException e) {
                Tracer.error(PURCHASE_CLASS + " isn't found");
            } catch (final NoSuchMethodException e) {
                Tracer.error(methodName + " isn't found at " + PURCHASE_CLASS);
            } catch (final Throwable e) {
                Tracer.debug("Exception occurred while accessing Play Billing information via reflection", e);
            }

            return null;
        }

        private PurchaseReflector(@NonNull final Class<?> purchaseClass,
                                  @NonNull final Method getOriginalJson,
                                  @NonNull final Method getSignature) {
            this.purchaseClass = purchaseClass;
            getOriginalJsonMethod = getOriginalJson;
            getSignatureMethod = getSignature;
        }

        @Nullable
        String readOriginalJson(@NonNull final Object purchase) throws Exception {
            Tracer.debug("Receiving purchase original JSON");
            return (String) getOriginalJsonMethod.invoke(purchase);
        }

        @Nullable
        String readSignature(@NonNull final Object purchase) throws Exception {
            Tracer.debug("Receiving purchase signature");
            return (String) getSignatureMethod.invoke(purchase);
        }
    }

    /**
     * Skus details connection with specified {@code callback}.
     * <p>
     * This connection unbinds itself after invoking the callback.
     */
    static final class SkuDetailsConnection implements ServiceConnection {

        @NonNull
        private final Context context;
        @NonNull
        private final Method asInterfaceMethod;
        @NonNull
        private final Method getSkuDetailsMethod;
        @NonNull
        private final ArrayList<String> inAppProductIds;
        @NonNull
        private final ArrayList<String> subsProductIds;
        @NonNull
        private final SkuDetailsCallback callback;

        SkuDetailsConnection(@NonNull final Context context,
                             @NonNull final Method asInterface,
                             @NonNull final Method getSkuDetails,
                             @NonNull final ArrayList<String> inAppProductIds,
                             @NonNull final ArrayList<String> subsProductIds,
                             @NonNull final SkuDetailsCallback callback) {
            this.context = context;
            this.asInterfaceMethod = asInterface;
            this.getSkuDetailsMethod = getSkuDetails;
            this.inAppProductIds = inAppProductIds;
            this.subsProductIds = subsProductIds;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            try {

                Tracer.debug("Connection with billing service is established");

                Tracer.debug("Casting service to interface via asInterface() method");
                // Null receiver because asInterface is static; the result is the billing service
                // object that getSkuDetails is later invoked on.
                final Object iInAppBillingService = asInterfaceMethod.invoke(null, service);

                // Returning here skips the callback, but the finally block still unbinds.
                if (iInAppBillingService == null) {
                    Tracer.debug("Null object has been returned as result of asInterface() method invocation");
                    return;
                }

                // query in-apps
                Tracer.debug("Requesting InApp sku details information");
                // In-app and subscription details are queried one after another on the same
                // binding; each may come back null on its own without stopping the other.
                final Map<String, JSONObject> inAppSkuDetailsMap = querySkuDetails(
                        context,
                        iInAppBillingService,
                        "inapp",
                        inAppProductIds
                );

                // query subscriptions
                Tracer.debug("Requesting subscriptions sku details information");
                final Map<String, JSONObject> subsSkuDetailsMap = querySkuDetails(
                        context,
                        iInAppBillingService,
                        "subs",
                        subsProductIds
                );

                // make callback
                callback.onSkuDetailsReceived(inAppSkuDetailsMap, subsSkuDetailsMap);
            } catch (final Exception e) {
                Tracer.debug("Exception occurred while processing purchases", e);
            } finally {
                // Runs on every path, including the early return and any exception, so each
                // connection is used for exactly one round of queries; the callback has already
                // run by this point.
                context.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only logged; if the service drops before onServiceConnected finishes, there is no
            // retry and that request's purchases are not tracked.
            Tracer.debug("Billing service disconnected");
        }

        @Nullable
        private Map<String, JSONObject> querySkuDetails(@NonNull final Context context,
                                                        @NonNull final Object billingService,
                                                        @NonNull final String skuType,
                                                        @NonNull final ArrayList<String> productIds) {
            // Skips the remote call when nothing of this type was purchased; null tells the
            // callback to skip this type.
            if (productIds.isEmpty()) {
                Tracer.debug("Skip purchase type " + skuType + " because productIds list is empty");
                return null;
            }

            final Bundle querySkus = new Bundle();
            // The service reads the requested product ids from this Bundle key.
            querySkus.putStringArrayList("ITEM_ID_LIST", productIds);

            final Bundle skuDetails;
            try {
                skuDetails = requestSkuDetails(billingService, context, skuType, querySkus, productIds);
            } catch (final Exception e) {
                Tracer.debug("Error occurred while retrieving skuDetails", e);
                return null;
            }

            if (skuDetails == null) {
                Tracer.debug("Sku details object is null");
                return null;
            }

            Tracer.debug("Sku details is successfully retrieved");
            // Bundle.getInt returns 0 for a missing key, so a Bundle with no RESPONSE_CODE passes
            // this check the same way an explicit 0 does.
            final int responseCode = skuDetails.getInt("RESPONSE_CODE");

            if (responseCode != 0) {
                Tracer.debug("Error occurred while retrieving sku details");
                Tracer.debug("Response code: " + responseCode);
                return null;
            }

            Tracer.debug("Receiving DETAILS_LIST");
            final ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
            if (detailsList == null || detailsList.isEmpty()) {
                Tracer.debug("Null or empty DETAILS_LIST has been received");
                return null;
            }

            Tracer.debug("Iterating through sku details list");
            // Keyed by productId; if the list holds two entries with the same id, the later one
            // replaces the earlier.
            final Map<String, JSONObject> skuDetailsResult = new HashMap<>();
            for (final String jsonStringResult : detailsList) {
                try {
                    Tracer.debug("Creating JSON object from sku details string");
                    final JSONObject skuDetailsResultObject = new JSONObject(jsonStringResult);

                    final String skuDetailProductId = skuDetailsResultObject.optString("productId");
                    if (TextUtils.isEmpty(skuDetailProductId)) {
                        Tracer.debug("Skip sku result object because productId is null or empty");
                        continue;
                    }

                    Tracer.debug("Sku details for productId " + skuDetailProductId + " is found");
                    skuDetailsResult.put(skuDetailProductId, skuDetailsResultObject);
                } catch (final JSONException e) {
                    Tracer.debug("Error occurred while converting skuDetails to JSON", e);
                }
            }

            // When every entry failed to parse or lacked a productId, null is returned rather than
            // an empty map, so both cases look the same to the callback.
            if (skuDetailsResult.isEmpty()) {
                Tracer.debug("Sku details haven't been found for productIds: " + TextUtils.join(",", productIds));
                return null;
            }

            return skuDetailsResult;
        }

        private Bundle requestSkuDetails(@NonNull final Object billingService,
                                         @NonNull final Context context,
                                         @NonNull final String skuType,
                                         @NonNull final Bundle querySkus,
                                         @NonNull final ArrayList<String> productIds) throws Exception {
            // Passed as the first argument of getSkuDetails, together with this app's own package
            // name.
            final int apiVersion = 3;
            final String packageName = context.getPackageName();

            Tracer.debug("Retrieving skuDetails for type: " + skuType + " and products: " + TextUtils.join(",", productIds));
            // invoke autoboxes apiVersion to Integer, which reflection unboxes for the int
            // parameter; an exception thrown by the service call reaches querySkuDetails, which
            // returns null.
            return (Bundle) getSkuDetailsMethod.invoke(
                    billingService,
                    apiVersion, packageName, skuType, querySkus
            );
        }
    }

    /**
     * Callback that returns sku details lists for {@code "inapp"} and {@code "subs"} products by invoking
     * {@link #onSkuDetailsReceived(Map, Map)} method.
     */
    private interface SkuDetailsCallback {

        /**
         * Returns Sku details for {@code "inapp"} and {@code "subs"} products.
         *
         * @param inAppSkuDetailsMap sku details for {@code "inapp"} products
         * @param subsSkuDetailsMap  sku details for {@code "subs"} products
         */
        void onSkuDetailsReceived(@Nullable final Map<String, JSONObject> inAppSkuDetailsMap,
                                  @Nullable final Map<String, JSONObject> subsSkuDetailsMap);
    }

    /**
     * Resolved at runtime through the context class loader, so this class has no compile-time link
     * to the billing library; if the class is absent, the purchases-list path returns false.
     */
    private static final String PURCHASE_CLASS = "com.android.billingclient.api.Purchase";
    /**
     * Uses the binary name with "$" for the nested Stub class, the form loadClass expects; if it
     * is absent, every path that needs sku details returns false.
     */
    private static final String BILLING_SERVICE_CLASS = "com.android.vending.billing.IInAppBillingService$Stub";
}
