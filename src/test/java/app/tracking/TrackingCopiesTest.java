/*
 * Checks the copied tracking request and response classes with plain JUnit. The factory fills a
 * request's three ids and its event list, and gives it a URL ending in /track. A native crash
 * event carried in that list reports its crash reason. JsonResponse takes the body's response
 * object and its messages array, and yields null and an empty list when the body is not JSON.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.crash.NativeCrashEvent;
import app.event.CrashEvent;
import app.http.HttpResponse;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/** The tracking SDK's request and response copies, with the native crash event they carry. */
public class TrackingCopiesTest {

    @Test
    public void requestCarriesItsIdsAndEvents() {
        // A single crash event built from a one-entry signal map; its reason is checked at the
        // end.
        List<Object> events = Collections.singletonList(new NativeCrashEvent(Collections.singletonMap("signal", "SIGSEGV")));
        TrackingRequest request = TrackingRequestFactory.create("visitor", "pv-original", "pv", events);
        assertEquals("visitor", request.visitorId);
        assertEquals("pv-original", request.originalPvId);
        assertEquals("pv", request.pvId);
        assertEquals(events, request.events);
        assertTrue(request.url.endsWith("/track"));
        // The event keeps its type inside the request, so the cast to CrashEvent succeeds.
        assertEquals("native_app_crashed", ((CrashEvent) request.events.get(0)).getReason().getValue());
    }

    @Test
    public void responseKeepsItsResponseObjectAndMessages() throws Exception {
        String body = "{\"response\":{\"status\":\"ok\",\"messages\":[{\"id\":1},{\"id\":2}]}}";
        // Status 200 with empty headers, and a body that nests the messages inside the response
        // object.
        JsonResponse response = new JsonResponse(new HttpResponse(200, Collections.emptyMap(), body));
        assertEquals("ok", response.getResponseJson().getString("status"));
        assertEquals(2, response.getMessages().size());
        // Messages keep their order, so index 1 is the object with id 2.
        assertEquals(2, ((JSONObject) response.getMessages().get(1)).getInt("id"));
    }

    @Test
    public void responseWhoseBodyIsNotJsonHasNoResponseObject() throws Exception {
        // A 500 with a plain-text body must be handled without throwing, leaving no response
        // object and no messages.
        JsonResponse response = new JsonResponse(new HttpResponse(500, Collections.emptyMap(), "Internal Server Error"));
        assertNull(response.getResponseJson());
        assertTrue(response.getMessages().isEmpty());
    }
}
