/* Stand-in for the LINE SDK (com.linecorp.linesdk, not served by Maven Central): only the members LoginActivity calls. */
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
