package app.event

/**
 * Stand-in for the tracking SDK's crash event (KARTE, which Maven Central does not serve): an
 * event that holds its reason and its values.
 */
open class CrashEvent(
    val reason: EventReason,
    val values: Map<String, Any>,
)
