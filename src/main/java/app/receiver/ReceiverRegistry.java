/*
 * Keeps one registry that registers the media-eject, download and viewer receivers with a Context
 * at most once each and hands them back to callers. Every registration goes through
 * registerReceiver, which records the receiver in a static list before registering it. The getters
 * scan that list for a receiver of each type, and the register methods use those getters to skip
 * receivers already listed.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * ブロードキャストレシーバーの登録を管理する
 *
 */
public class ReceiverRegistry {
    
    private static ReceiverRegistry instance;
    
    private MediaEjectReceiver mediaReceiver = null;
    
    private ViewerReceiver viewerReceiver = null;
    
    private DownloadReceiver downloadReceiver = null;
    
    /**
     * Static and shared across the process; the getters and the duplicate checks consult this
     * list, not the three fields above.
     */
    private static final List receivers = new ArrayList();
    
    /**
     * Synchronized so that concurrent first calls cannot create two registries.
     */
    public static synchronized ReceiverRegistry getInstance() {
        if (instance == null) {
            instance = new ReceiverRegistry();
        }
        return instance;
    }
    
    /**
     * Returns the first DownloadReceiver in registration order, or null if none has been
     * registered; the other two getters work the same way.
     */
    public DownloadReceiver getDownloadReceiver() {
        int listSize = receivers.size();
        for (int i = 0; i < listSize; i++) {
            BroadcastReceiver r = (BroadcastReceiver) receivers.get(i);
            if (r instanceof DownloadReceiver) {
                return (DownloadReceiver)r;
            }
        }
        return null;
    }
    
    public MediaEjectReceiver getMediaReceiver() {
        int listSize = receivers.size();
        for (int i = 0; i < listSize; i++) {
            BroadcastReceiver r = (BroadcastReceiver) receivers.get(i);
            if (r instanceof MediaEjectReceiver) {
                return (MediaEjectReceiver)r;
            }
        }
        return null;
    }
    
    public ViewerReceiver getViewerReceiver() {
        int listSize = receivers.size();
        for (int i = 0; i < listSize; i++) {
            BroadcastReceiver r = (BroadcastReceiver) receivers.get(i);
            if (r instanceof ViewerReceiver) {
                return (ViewerReceiver)r;
            }
        }
        return null;
    }
    
    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean isSystem) {
        // Appended even if the receiver is already listed; duplicates are avoided only by the
        // callers' getter checks.
        receivers.add(receiver);
        if (isSystem) {
            // On API 33 and up, the flag stops other apps from reaching the receiver; older
            // versions instead require senders to hold a permission named after this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
    
    public void registerDownloadReceivers(Context context) {
        if (getMediaReceiver() == null) {
            if (mediaReceiver == null) {
                mediaReceiver = new MediaEjectReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Eject intents carry a file URI as their data, and a filter without a data scheme
            // would not match them.
            filter.addDataScheme("file");
            registerReceiver(context, mediaReceiver, filter, false);
        }
        
        if (getDownloadReceiver() == null) {
            if (downloadReceiver == null) {
                downloadReceiver = new DownloadReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.DOWNLOAD_ERROR_NOTICE");
            filter.addAction("android.intent.action.DOWNLOAD_ALL_STOP");
            filter.addAction("android.intent.action.SAMPLE_ERROR");
            registerReceiver(context, downloadReceiver, filter, true);
        }
    }
    
    public void registerViewerReceiver(Context context) {
        if (getViewerReceiver() == null) {
            if (viewerReceiver == null) {
                viewerReceiver = new ViewerReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.VIEWER_FINISHED");
            filter.addAction("android.intent.action.VIEWER_VERSION_UP");
            registerReceiver(context, viewerReceiver, filter, true);
        }
    }
}
