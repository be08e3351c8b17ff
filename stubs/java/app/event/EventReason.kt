package app.event

/**
 * Stand-in for the tracking SDK's event reason (KARTE, which Maven Central does not serve): the
 * value that names why an event was sent.
 */
interface EventReason {
    val value: String
}
