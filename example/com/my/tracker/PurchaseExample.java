/*
 * Walks a host app through both ways of reporting purchases. It registers a billing service
 * holding two in-app products and one subscription, passes one purchase to the processor as an
 * activity result and two as a billing-client update, then prints what the tracker kept. The
 * looper is idled before the events are read, so any work the processor posted to the main thread
 * has run by then.
 */
package com.my.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: a host app reports purchases from an activity result and from the Play
 * Billing Library. Robolectric stands in for Android. Run with {@code mvn -q test -Dtest=PurchaseExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {

    @Test
    public void run() {
        final Application app = RuntimeEnvironment.getApplication();
        // Each catalogue entry is keyed by type, and the service returns an entry only when its
        // productId is among the requested ids.
        InAppBillingService.register(app, new InAppBillingService(Map.of(
                "inapp", List.of(
                        "{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"100 coins\"}",
                        "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$4.99\",\"title\":\"50 gems\"}"),
                "subs", List.of(
                        "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$9.99\",\"title\":\"VIP month\"}"))));

        final DefaultTracker tracker = new DefaultTracker();
        final PurchaseProcessor processor = new PurchaseProcessor(app, tracker);

        final Intent result = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"coins\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig-1");
        System.out.println("handlePurchaseResult: " + processor.handlePurchaseResult(Activity.RESULT_OK, result));

        // Typed as List<Object> because handlePurchases takes that type. The "vip" order carries
        // autoRenewing, and the tests show that this selects subscription details rather than
        // in-app ones.
        final List<Object> purchases = Arrays.asList(
                new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"gems\",\"purchaseToken\":\"t2\"}", "sig-2"),
                new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\"vip\",\"autoRenewing\":true,\"purchaseToken\":\"t3\"}", "sig-3"));
        // A response code of 0 means success; the tests expect 1 to make this return false.
        System.out.println("handlePurchases: " + processor.handlePurchases(0, purchases));

        shadowOf(Looper.getMainLooper()).idle();
        for (final JSONObject event : tracker.getTrackedEvents()) {
            System.out.println("tracked: " + event);
        }
    }
}
