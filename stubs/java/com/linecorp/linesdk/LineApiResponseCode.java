/* Stand-in for the LINE SDK (com.linecorp.linesdk, not served by Maven Central): only the members LoginActivity calls. */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
