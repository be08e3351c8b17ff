package jp.co.solrodex.cmoatab.service.info;

/**
 * State of one binding to the download service: the action to replay once connected, whether it
 * is bound, and whether a stop is a logout.
 */
public class DLServiceInfo {
    public int mStatus = 0;
    public boolean mBound = false;
    public boolean mLogoutFlag = false;
}
