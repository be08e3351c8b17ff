/* Stand-in for the LINE SDK (com.linecorp.linesdk, not served by Maven Central): only the members LoginActivity calls. */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * The login intent asks for LINE's own login screen, which is not here; its answer comes back in the
 * result intent as the extras response_code (a LineApiResponseCode name), user_id and access_token.
 */
public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN").setPackage(context.getPackageName())
                .putExtra("channel_id", channelId).putExtra("scopes", String.valueOf(params.scopes))
                .putExtra("nonce", params.nonce);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String code = intent == null ? null : intent.getStringExtra("response_code");
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null);
        }
        return new LineLoginResult(LineApiResponseCode.valueOf(code), new LineProfile(intent.getStringExtra("user_id")),
                new LineCredential(new LineAccessToken(intent.getStringExtra("access_token"))));
    }
}
