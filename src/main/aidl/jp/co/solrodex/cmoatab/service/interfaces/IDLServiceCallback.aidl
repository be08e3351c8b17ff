// Calls from the download service back to the bound screen.
package jp.co.solrodex.cmoatab.service.interfaces;

interface IDLServiceCallback {
    void updateState(String contentId, int rate, boolean now);
    void binBViewerStart(String contentId, String titleId, int contentNo, String subTitle, String thumb,
            String dlLimitDt, int dispFlg, int bookFormatId, boolean trial, boolean sample, String titleNm, boolean canvas);
}
