package app.config;

/**
 * Stand-in for the tracking SDK's endpoint mode (KARTE, which Maven Central does not serve): the
 * default mode sends events to the track path.
 */
public enum EndpointConfig {
    DEFAULT;

    public String getTrackEndpointPath() {
        return "track";
    }
}
