package app.tracking;

import java.util.List;

/**
 * Stand-in for the tracking SDK's track request (KARTE, which Maven Central does not serve): the
 * URL, the visitor and page-view ids and the events that one request carries.
 */
public class TrackingRequest {
    public final String url;
    public final String visitorId;
    public final String originalPvId;
    public final String pvId;
    public final List events;

    public TrackingRequest(String url, String visitorId, String originalPvId, String pvId, List events) {
        this.url = url;
        this.visitorId = visitorId;
        this.originalPvId = originalPvId;
        this.pvId = pvId;
        this.events = events;
    }
}
