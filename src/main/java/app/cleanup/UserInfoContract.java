/*
 * Holds the comic shelf path, computed once when the interface is initialized, and the content URI
 * of the user-info provider.
 */
package app.cleanup;

import android.net.Uri;

public interface UserInfoContract {
    public static final String comicShelfPath = ExternalStorageDir.getComicShelfPath();
    public static final Uri userInfoUri = Uri.parse("content://jp.co.solrodex.cmoa.provider.userinfoprovider/userInfo");
}
