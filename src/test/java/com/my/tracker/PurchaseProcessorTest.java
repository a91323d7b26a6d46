/*
 * Exercises PurchaseProcessor on Robolectric through its two entry points, an activity result and
 * a billing-client update, and also calls its matchSkuDetails step on its own. Each test registers
 * a fresh billing service whose catalogue lists "vip" under both "inapp" and "subs" with different
 * titles, so an event's title shows which type's details were attached. Events from the entry
 * points are read through trackedEvents, which idles the main looper first; matchSkuDetails is
 * checked without idling. Other tests cover rejected input, purchases dropped for lacking a
 * signature or productId, a store error code and a billing service that cannot be bound.
 */
package com.my.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseProcessorTest {

    /**
     * Only productId and title matter here: the service matches on productId, and the tests tell
     * details apart by title.
     */
    private static final String COINS = "{\"productId\":\"coins\",\"title\":\"Coins\"}";
    private static final String VIP_INAPP = "{\"productId\":\"vip\",\"title\":\"VIP pass\"}";
    private static final String VIP_SUBS = "{\"productId\":\"vip\",\"title\":\"VIP month\"}";

    private Application app;
    private DefaultTracker tracker;
    private PurchaseProcessor processor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InAppBillingService.register(app, new InAppBillingService(Map.of(
                "inapp", List.of(COINS, VIP_INAPP),
                "subs", List.of(VIP_SUBS))));
        tracker = new DefaultTracker();
        processor = new PurchaseProcessor(app, tracker);
    }

    private static Intent result(final String data, final String signature) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private List<JSONObject> trackedEvents() {
        // Idles the main looper so anything the processor posted there runs before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return tracker.getTrackedEvents();
    }

    private static String title(final JSONObject event) throws Exception {
        return event.getJSONObject("skuDetails").getString("title");
    }

    @Test
    public void activityResultTracksPurchaseWithItsDetailsThenUnbinds() throws Exception {
        assertTrue(processor.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"coins\"}", "sig")));

        final List<JSONObject> events = trackedEvents();
        assertEquals(1, events.size());
        assertEquals("Coins", title(events.get(0)));
        assertEquals("sig", events.get(0).getString("dataSignature"));
        // Exactly one connection was unbound, meaning the binding made for this purchase was
        // released.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void billingClientUpdateTracksInAppAndSubscription() throws Exception {
        assertTrue(processor.handlePurchases(0, Arrays.asList(
                new Purchase("{\"productId\":\"coins\"}", "sig-1"),
                new Purchase("{\"productId\":\"vip\",\"autoRenewing\":true}", "sig-2"))));

        final List<JSONObject> events = trackedEvents();
        assertEquals(2, events.size());
        assertEquals("Coins", title(events.get(0)));
        // Events follow the order of the purchases in the update, and "vip" with autoRenewing got
        // its subscription title.
        assertEquals("VIP month", title(events.get(1)));
    }

    @Test
    public void matchTracksOnlyPurchasesWithDetails() throws Exception {
        // Called directly with a details map, so no service or looper is involved. The "unknown"
        // purchase has no entry and is skipped without being tracked.
        processor.matchSkuDetails(Arrays.asList(
                        new Pair<>(new JSONObject("{\"productId\":\"unknown\"}"), "sig-1"),
                        new Pair<>(new JSONObject("{\"productId\":\"coins\"}"), "sig-2")),
                Collections.singletonMap("coins", new JSONObject(COINS)));

        assertEquals(1, tracker.getTrackedEvents().size());
        assertEquals("sig-2", tracker.getTrackedEvents().get(0).getString("dataSignature"));
    }

    @Test
    public void rejectsNonOkOrEmptyActivityResult() {
        assertFalse(processor.handlePurchaseResult(Activity.RESULT_CANCELED, result("{\"productId\":\"coins\"}", "sig")));
        assertFalse(processor.handlePurchaseResult(Activity.RESULT_OK, null));
        assertTrue(trackedEvents().isEmpty());
    }

    @Test
    public void rejectsFailedEmptyOrUnreadableBillingClientUpdates() {
        final List<Object> purchases = Collections.singletonList(new Purchase("{\"productId\":\"coins\"}", "sig"));
        assertFalse(processor.handlePurchases(1, purchases));
        assertFalse(processor.handlePurchases(0, null));
        assertFalse(processor.handlePurchases(0, Collections.emptyList()));
        // A list holding a null and a bare JSON string, rather than Purchase objects, is also
        // rejected.
        assertFalse(processor.handlePurchases(0, Arrays.asList(null, "{\"productId\":\"coins\"}")));
        assertTrue(trackedEvents().isEmpty());
    }

    @Test
    public void dropsPurchasesWithoutSignatureOrProductId() throws Exception {
        // An empty signature and a missing productId each drop only their own purchase; the call
        // still returns true and the third purchase is tracked.
        assertTrue(processor.handlePurchases(0, Arrays.asList(
                new Purchase("{\"productId\":\"coins\"}", ""),
                new Purchase("{\"orderId\":\"1\"}", "sig-1"),
                new Purchase("{\"productId\":\"coins\"}", "sig-2"))));

        final List<JSONObject> events = trackedEvents();
        assertEquals(1, events.size());
        assertEquals("sig-2", events.get(0).getString("dataSignature"));
    }

    @Test
    public void inAppAndSubscriptionOfOneProductGetDetailsOfTheirOwnType() throws Exception {
        processor.handlePurchases(0, Arrays.asList(
                new Purchase("{\"productId\":\"vip\",\"autoRenewing\":false}", "subs-sig"),
                new Purchase("{\"productId\":\"vip\"}", "inapp-sig")));

        for (final JSONObject event : trackedEvents()) {
            // The key's presence, not its value, marks a subscription: the first purchase has
            // autoRenewing false yet expects "VIP month".
            final boolean subscription = event.getJSONObject("purchaseData").has("autoRenewing");
            assertEquals(subscription ? "VIP month" : "VIP pass", title(event));
        }
        // Checked after the loop so that a run which tracked nothing cannot pass the title checks
        // vacuously.
        assertEquals(2, tracker.getTrackedEvents().size());
    }

    @Test
    public void storeErrorTracksNothing() {
        InAppBillingService.register(app, new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(final int apiVersion, final String packageName, final String type,
                                        final Bundle skusBundle) {
                final Bundle reply = new Bundle();
                // A non-zero response code comes back with a matching details list. The processor
                // still returns true but must track nothing.
                reply.putInt("RESPONSE_CODE", 6);
                reply.putStringArrayList("DETAILS_LIST", new ArrayList<>(List.of(COINS)));
                return reply;
            }
        });

        assertTrue(processor.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"coins\"}", "sig")));
        assertTrue(trackedEvents().isEmpty());
    }

    @Test
    public void unbindableBillingServiceGivesFalse() {
        // With binding refused, handlePurchaseResult reports false even for a valid RESULT_OK
        // result.
        shadowOf(app).declareActionUnbindable(InAppBillingService.ACTION);

        assertFalse(processor.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"coins\"}", "sig")));
    }
}
