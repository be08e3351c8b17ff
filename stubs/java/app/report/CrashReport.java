package app.report;

/**
 * Stand-in for the tracking SDK's crash-report type (KARTE, which Maven Central does not serve).
 * app.crash.BaseCrashReport implements it; no member of it is called.
 */
public interface CrashReport {
}
