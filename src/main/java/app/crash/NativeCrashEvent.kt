/*
 * Turns a map of values into a CrashEvent whose reason is always a CrashReason built with its
 * default value.
 */
package app.crash

import app.event.CrashEvent

internal class NativeCrashEvent(
    values: Map<String, Any>,
) : CrashEvent(
    reason = CrashReason(),
    values = values,
)
