package app.sdk;

/**
 * Stand-in for the tracking SDK's app object (KARTE, which Maven Central does not serve): the one
 * instance and its config. The base URL comes from the system property tracking.baseUrl.
 */
public final class TrackingSdk {
    public static final Companion Companion = new Companion();
    private static final TrackingSdk INSTANCE = new TrackingSdk();
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public static final class Companion {
        public TrackingSdk getInstance() {
            return INSTANCE;
        }
    }

    public static final class Config {
        public String getBaseUrl() {
            return System.getProperty("tracking.baseUrl", "http://localhost");
        }
    }
}
