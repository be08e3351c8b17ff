package app.tracking;

import androidx.appcompat.app.l_2;

import java.util.List;

import app.config.EndpointConfig;
import app.sdk.TrackingSdk;

import za.m_2;

public abstract class TrackingRequestFactory {

	public static final TrackingRequest create(
		final String visitorId,
		final String originalPvId,
		final String pvId,
		final List events
		) {
		m_2.f(visitorId, "visitorId");
		m_2.f(originalPvId, "originalPvId");
		m_2.f(pvId, "pvId");
		m_2.f(events, "events");
		TrackingSdk.Companion.getInstance().getConfig();
		l_2.a(null);
		// The URL is the base URL, one slash, then the track path. A base URL that already ends in
		// "/" gives a double slash.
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
