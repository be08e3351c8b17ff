/*
 * Abstract base type for crash reports that adds no members to the CrashReport contract.
 */
package app.crash;

import app.report.CrashReport;

public abstract class BaseCrashReport implements CrashReport {
}
