package com.my.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracker that keeps the purchase events it tracks, in the order they were tracked.
 */
final class DefaultTracker {

    @NonNull
    private final List<JSONObject> events = new ArrayList<>();

    /**
     * Tracks purchase event.
     *
     * @param skuDetails    sku details of the purchased product
     * @param purchaseData  purchase data
     * @param dataSignature purchase data signature
     * @param eventParams   additional event parameters
     */
    void trackPurchaseEvent(@NonNull final JSONObject skuDetails,
                            @NonNull final JSONObject purchaseData,
                            @NonNull final String dataSignature,
                            @Nullable final Map<String, String> eventParams) {
        final JSONObject event = new JSONObject();
        try {
            event.put("skuDetails", skuDetails);
            event.put("purchaseData", purchaseData);
            event.put("dataSignature", dataSignature);
            if (eventParams != null) {
                event.put("eventParams", new JSONObject(eventParams));
            }
        } catch (final JSONException e) {
            Tracer.debug("Building purchase event failed", e);
            return;
        }

        events.add(event);
        Tracer.debug("Purchase event is tracked: " + event);
    }

    /**
     * @return purchase events tracked so far
     */
    @NonNull
    List<JSONObject> getTrackedEvents() {
        return Collections.unmodifiableList(events);
    }
}
