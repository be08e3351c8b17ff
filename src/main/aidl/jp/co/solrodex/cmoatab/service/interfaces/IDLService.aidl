// The download service's interface, bound by DownloadActivity.
package jp.co.solrodex.cmoatab.service.interfaces;

import jp.co.solrodex.cmoatab.service.interfaces.IDLServiceCallback;

interface IDLService {
    void downloadStart();
    void downloadResume();
    void downloadRestart();
    void downloadCancel();
    void downloadRetry();
    void downloadStop(boolean logout);
    void downloadJump(int offset);
    void downloadSettingReset();
    void downloadSampleStart(String contentId, int contentType);
    void downloadSampleCancel();
    void downloadSampleJump(int offset);
    void requestUpdate();
    void registerCallback(IDLServiceCallback callback);
    void unregisterCallback(IDLServiceCallback callback);
}
