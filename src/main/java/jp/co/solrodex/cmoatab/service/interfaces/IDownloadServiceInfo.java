package jp.co.solrodex.cmoatab.service.interfaces;

/**
 * Constants shared by the download service and its callers.
 */
public interface IDownloadServiceInfo {
    /** Kinds of download notification. */
    enum NOTICATION_TYPE {
        DOWNLOADING, DL_COMPLETE, DL_CANCEL, DL_ERROR
    }
}
