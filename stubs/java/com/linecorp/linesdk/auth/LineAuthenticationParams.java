/* Stand-in for the LINE SDK (com.linecorp.linesdk, not served by Maven Central): only the members LoginActivity calls. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    final List<Scope> scopes;
    final String nonce;

    LineAuthenticationParams(List<Scope> scopes, String nonce) {
        this.scopes = scopes;
        this.nonce = nonce;
    }

    public static class Builder {
        private List<Scope> scopes;
        private String nonce;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder nonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes, nonce);
        }
    }
}
