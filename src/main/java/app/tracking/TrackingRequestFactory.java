/*
 * Builds a TrackingRequest for a visitor, the page-view IDs and events, and rejects null arguments
 * through Kotlin's parameter checks.
 */
package app.tracking;

import java.util.List;

import app.config.EndpointConfig;
import app.sdk.TrackingSdk;

import kotlin.jvm.internal.Intrinsics;

public abstract class TrackingRequestFactory {

	public static final TrackingRequest create(
		final String visitorId,
		final String originalPvId,
		final String pvId,
		final List events
		) {
		Intrinsics.checkNotNullParameter(visitorId, "visitorId");
		Intrinsics.checkNotNullParameter(originalPvId, "originalPvId");
		Intrinsics.checkNotNullParameter(pvId, "pvId");
		Intrinsics.checkNotNullParameter(events, "events");
		TrackingSdk.Companion.getInstance().getConfig();
		// The URL joins the SDK config's base URL and the default track endpoint path with one
		// "/", e.g. base B and path P give "B/P".
		String final_url = TrackingSdk.Companion
			.getInstance()
			.getConfig()
			.getBaseUrl()
			+ "/" + EndpointConfig.DEFAULT.getTrackEndpointPath();
		return new TrackingRequest(
			final_url,
			visitorId,
			originalPvId,
			pvId,
			events
			);
	}

}
