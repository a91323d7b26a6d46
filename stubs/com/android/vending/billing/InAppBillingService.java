/*
 * Plain stand-in for the Play Store's billing service (intent
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending): it answers
 * getSkuDetails from a catalogue that its caller gives it, and register serves a Stub under Robolectric.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {

    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    /** Product details as JSON strings, each with a productId, by type: "inapp" or "subs". */
    private final Map<String, List<String>> catalogue;

    public InAppBillingService(Map<String, List<String>> catalogue) {
        this.catalogue = catalogue;
    }

    /** Serves {@code service} to whoever binds the billing intent in {@code application}. */
    public static void register(Application application, IInAppBillingService.Stub service) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, InAppBillingService.class.getName()),
                service);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        final List<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        final ArrayList<String> details = new ArrayList<>();
        for (String json : catalogue.getOrDefault(type, Collections.emptyList())) {
            try {
                if (wanted != null && wanted.contains(new JSONObject(json).optString("productId"))) {
                    details.add(json);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Catalogue entry isn't JSON: " + json, e);
            }
        }
        final Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }
}
