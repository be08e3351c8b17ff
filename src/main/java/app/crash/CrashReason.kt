/*
 * Supplies an EventReason whose value is "native_app_crashed" unless the caller passes another
 * string.
 */
package app.crash

import app.event.EventReason

internal class CrashReason(
    override val value: String = "native_app_crashed",
) : EventReason
