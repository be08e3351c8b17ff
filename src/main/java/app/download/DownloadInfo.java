package app.download;

import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

/**
 * One entry of the download queue (local_download_table).
 */
public class DownloadInfo {
    private String contentId;
    private int contentType;
    private int downloadOrder;
    private int traialFlg;
    private String contentFileName;
    /** The download rate in percent; the queue stores it in total_capacity_content. */
    private int totalCapacity;
    private int downloadState;
    private int notificationFlg = 1;
    private String readingDt;
    /** True for the first item of a run until its viewer has been started early. */
    private boolean firstDownload;

    public DownloadInfo() {
    }

    /** A new entry for a content of the shelf: waiting (state 0) at rate 0, its notice on. */
    public DownloadInfo(ContentsListInfo content) {
        this.contentId = content.getContentId();
        this.contentType = content.getContentType();
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setDownloadOrder(int downloadOrder) {
        this.downloadOrder = downloadOrder;
    }

    public int getTraialFlg() {
        return traialFlg;
    }

    public void setTraialFlg(int traialFlg) {
        this.traialFlg = traialFlg;
    }

    public String getContentFileName() {
        return contentFileName;
    }

    public void setContentFileName(String contentFileName) {
        this.contentFileName = contentFileName;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(int totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getNotificationFlg() {
        return notificationFlg;
    }

    public void setNotificationFlg(int notificationFlg) {
        this.notificationFlg = notificationFlg;
    }

    public String getReadingDt() {
        return readingDt;
    }

    public void setReadingDt(String readingDt) {
        this.readingDt = readingDt;
    }

    public boolean isFirstDownload() {
        return firstDownload;
    }

    public void setFirstDownload(boolean firstDownload) {
        this.firstDownload = firstDownload;
    }

    /** The number of the story or volume: the last four digits of the content id. */
    public int getContentNo() {
        return Integer.parseInt(contentId.substring(contentId.length() - 4));
    }
}
