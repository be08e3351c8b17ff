// Calls from the download service back to the bound screen.
package jp.co.solrodex.cmoatab.service.interfaces;

interface IDLServiceCallback {
    void updateState(String contentId, int rate, boolean now);
    void binBViewerStart(String contentId, String serial, int compMode, String userId, String password,
            String cid, int pages, int type, boolean compressed, boolean progressBar, String status, boolean ttsFlag);
}
