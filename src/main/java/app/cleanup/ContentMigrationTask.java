/*
 * Migrates downloaded content from shelf directories on external storage into a per-user directory
 * layout, or logs in again with stored credentials, depending on args[0]. Mode 1 reads stored
 * settings, builds a MultiLoginRequest and sends it through multiLogin. A successful login stores
 * the user data and sets the change status to "1". Mode 2 runs only while the change status is
 * "1". It loads the persisted move list, or builds one by scanning storage, then moves each
 * entry's files, registers them in the DB and removes the entry from the saved list. An
 * interrupted run therefore resumes with the entries that remain. notifyResult turns the result
 * code into a notification and a broadcast, and then clears the sync flag.
 */
package app.cleanup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.ExternalStorage;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.access.MultiLoginApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginRequest;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginResponse;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.info.InfoFileData;

/**
 * コンテンツ移行のバックグラウンド処理を行うクラス
 */
public class ContentMigrationTask extends ContentDownloadTask {

    /**
     * This file holds the entries not yet migrated. It is rewritten after every removal, so a
     * later run picks up only what is left.
     */
    private static final String moveListFileName = StoragePaths.getShelfDir() + "ContentMoveList";

    public ContentMigrationTask(Context context, ResultListener listener) {
        super(context, listener);
    }

    /**
     * ログイン、もしくは移行処理を実行する。（API通信の為バックグラウンド処理）
     * 
     * @param args args[0] 1：ログイン、2：移行
     * */
    protected Integer migrate(Integer... args) {

        AppLogger.logEmptyDebug();

        // With no mode argument the task returns null without touching state or preferences.
        if (args == null || args.length == 0) {
            return null;
        }

        // The mode is kept in the inherited state field before it is dispatched.
        state = args[0];
        // Any mode other than 1 or 2 keeps 10, which notifyResult reports with notification 1.
        int ret = 10;

        if (state == 1) {
            ret = loginFromPreferences();
        } else if (state == 2) {
            // The sync flag set here is cleared again in notifyResult, whatever the outcome.
            CmoaApplication.getInstance().setSyncEnabled(true);
            AppPreferences.getInstance(context).setTutorialShown(context, true);

            // Notification 0 marks the start; notifyResult later replaces it with 2, 3 or 1
            // depending on the result.
            showNotification(0);
            ret = runMigration();
        }

        return ret;
    }

    /**
     * ログイン処理を行う
     * */
    private int loginFromPreferences() {

        AppLogger.logEmptyDebug();

        int ret;

        // A null status means no login was ever stored. The change status then becomes "2", so
        // runMigration will not migrate, and 2 is returned.
        String login_status = readSetting("loginStatus");
        AppLogger.logDebug("login_status : " + login_status);

        // Preferencesに登録されていない場合
        if (login_status == null) {

            AppPreferences.getInstance(context).setChangeStatus(context, "2");
            ret = 2;
            return ret;
        }

        String authtype = readSetting("authType");
        AppLogger.logDebug("auth_type : " + authtype);
        // 認証区分以外でのログイン
        if (!"1".equals(authtype) && !"2".equals(authtype)) {

            // Only auth type "1" (mail) or "2" (suid) can be sent. Any other value returns 2
            // without changing the change status.
            ret = 2;
            return ret;
        }

        String id = readSetting("deviceId");
        AppLogger.logDebug("deviceId : " + id);

        if (id == null || "".equals(id)) {

            // When no device ID is stored, getDeviceId resolves one and persists it in
            // AppPreferences.
            String deviceId = getDeviceId();
            AppLogger.logDebug("deviceId reset: " + deviceId);
        }

        // ユーザIDを取得
        id = readSetting("userId");
        AppLogger.logDebug("userId : " + id);

        MultiLoginRequest request = new MultiLoginRequest();

        // parseInt cannot fail here, because authtype has already been checked to be "1" or "2".
        request.setAuthType(Integer.parseInt(authtype));
        request.setUuid(AppUtils.zeroUserNo);

        if ("1".equals(authtype)) {// メールアカウント時

            String mailaddress = readSetting("mailaddress");
            AppLogger.logDebug("mail : " + mailaddress);

            String password = readSetting("userPwd");

            request.setMailaddress(mailaddress);
            request.setPassword(password);

        } else if ("2".equals(authtype)) {// SUID認証時

            String suId = readSetting("suid");
            AppLogger.logDebug("suid : " + suId);

            request.setSuid(suId);

        }

        // This is 1 on success and 10 on any failure; the failure reason is left in resultCode.
        ret = multiLogin(request, authtype);

        return ret;
    }

    /**
     * 移行処理を実行する
     * */
    private int runMigration() {

        AppLogger.logEmptyDebug();

        // 移行を必要としない端末の場合
        if (!"1".equals(AppPreferences.getInstance(context).getChangeStatus())) {
            // Only status "1", written by a successful multiLogin, starts migration. Any other
            // value returns 0, which notifyResult reports as completed (notification 2).
            return 0;
        }

        String filePath = moveListFileName;

        // 移行対象ファイルリストを読み込む
        ArrayList list = readFileList(filePath);
        // 読み込みに失敗した場合
        if (list == null) {
            // A null list means the list file could not be read, and the run ends with 11.
            return 11;
        }

        int ret = 11;

        // 移行対象ファイルリストが既に存在している場合
        if (list.size() != 0) {

            // A non-empty list is left over from an earlier run, so those entries are resumed
            // without rescanning storage.
            ret = processMoveList(list);

        } else {

            // An empty list triggers a storage scan. If the scan also finds nothing, the status
            // becomes "2" and later runs skip migration.
            list.addAll(findMoveTargets());

            // 移行対象が存在しない場合
            if (list.size() == 0) {

                // 移行完了
                setMigrationStatus("2");

                ret = 0;
            } else {

                // リスト書き込み
                boolean result = saveFileList(filePath, list);

                // The list is written before processing so each removal can rewrite it. If the
                // write fails, no entry is processed.
                if (!result) {
                    ret = 11;
                } else {
                    // ファイルリスト移行処理
                    ret = processMoveList(list);
                }
            }
        }

        return ret;
    }

    /**
     * 移行リストの処理を行う
     * */
    private int processMoveList(ArrayList list) {

        AppLogger.logEmptyDebug();

        DatabaseManager dbaccess = DatabaseManager.getInstance();

        int ret = 11;

        // copyList is the list that shrinks and gets saved. The loop iterates the untouched
        // original, so removing entries never disturbs the iterator.
        ArrayList copyList = (ArrayList) list.clone();

        // Each entry ends at the first info file in its directory, where every path breaks or
        // returns. An entry whose directory is missing, empty or has no info file stays in
        // copyList, which makes the final result 11.
        for (Iterator<FileEntry> iterator = list.iterator(); iterator.hasNext();) {

            FileEntry entry = iterator.next();

            AppLogger.logDebug("移行処理開始" + " : " + entry);

            // A cancel stops the loop and leaves the remaining entries in copyList, so the result
            // is 11 and they are retried next run.
            if (!isCancelled()) {// 移行処理未キャンセルの場合

                File dir = new File(entry.path);

                // 各コンテンツ情報ディレクトリへの処理
                File[] fileList = dir.listFiles();

                // ディレクトリが取得でき
                if (fileList != null && fileList.length != 0) {

                    for (int j = 0; j < fileList.length; j++) {

                        // 処理ファイル取得
                        File file = fileList[j];

                        String fname = file.getName();

                        if (this.isInfoFile(fname)) {

                            // コンテンツ情報を取得
                            InfoFileData data;
                            try {
                                // An info file that throws or parses to null drops the entry for
                                // good instead of leaving it for a retry.
                                data = this.parseInfoFile(file.getPath());
                            } catch (ExceptionBase e) {
                                // ファイルリストより移行対象を削除する
                                removeFromMoveList(copyList, entry);
                                break;
                            }
                            if (data == null) {
                                // ファイルリストより移行対象を削除する
                                removeFromMoveList(copyList, entry);
                                break;
                            }

                            // ダウンロード完了状態か調べる
                            if (this.isDownloadComplete(data, dir.getPath())) {

                                String titleId = extractId(fname);// タイトルID取得
                                String contentId = clipId(fname);// コンテンツID取得

                                // If the content ID is already registered in the DB, the entry is
                                // dropped and its files are left where they are.
                                boolean exist = dbaccess.isDlContentExisted(context, contentId);
                                // DBにコンテンツIDが存在する場合
                                if (exist) {

                                    // 移行対象ファイルリストより削除
                                    removeFromMoveList(copyList, entry);
                                    break;
                                } else {

                                    try {

                                        // Going offline returns 11 right away. The current entry
                                        // and all later ones stay in the saved list for the next
                                        // run.
                                        if (isOffline()) {// 移行処理時にオンラインでない場合
                                            ret = 11;
                                            return ret;
                                        }

                                        // コンテンツ情報を取得
                                        GetContentResponse content = this.fetchContent(contentId);
                                        // APIの取得結果からコンテンツの情報が取得できる場合
                                        int dmcs = mapResponseStatus(content);

                                        // コンテンツデータが存在しない場合
                                        if (dmcs == 2) {
                                            // 移行対象ファイルリストより削除
                                            removeFromMoveList(copyList, entry);
                                            break;
                                        }

                                        // Status 1 aborts the whole run with 11. Status 2 drops
                                        // only this entry, and any other value goes on to the next
                                        // step.
                                        if (dmcs == 1) {

                                            ret = 11;
                                            return ret;
                                        }
                                        if (isOffline()) {// 移行処理時にオンラインでない場合
                                            ret = 11;
                                            return ret;
                                        }

                                        // タイトル情報を取得
                                        GetTitleResponse title = this.fetchTitle(titleId);
                                        // APIの取得結果からコンテンツの情報が取得できる場合
                                        dmcs = mapResponseStatus(title);

                                        // データが存在しない場合
                                        if (dmcs == 2) {
                                            // 移行対象ファイルリストより削除
                                            removeFromMoveList(copyList, entry);
                                            break;
                                        }

                                        if (dmcs == 1) {

                                            ret = 11;
                                            return ret;
                                        }

                                        // コンテンツ移行先ディレクトリの作成
                                        String destDirPath = buildDestinationPath(titleId, contentId);

                                        // The size comes from the info file. With too little free
                                        // space at the destination, 14 is returned and the entry
                                        // is kept; notifyResult shows notification 3.
                                        long requiredBytes = data.getTotalCapacity();
                                        if (!FileUtils.hasSpaceFor(destDirPath, requiredBytes)) {
                                            return 14;
                                        }

                                        // コンテンツの移動
                                        String contentPath = moveContentFiles(contentId, entry.path, destDirPath);
                                        // null when the source is empty or held only the info file
                                        // and the cover image. The entry is then dropped from the list.
                                        if (contentPath == null) {
                                            removeFromMoveList(copyList, entry);
                                            break;
                                        }

                                        // DB登録
                                        registerContent(data, content, title, contentPath);

                                        // ファイルからコンテンツIDを削除
                                        removeFromMoveList(copyList, entry);

                                        // The entry is finished once its files are moved, it is
                                        // registered in the DB and it is removed from the saved
                                        // list.
                                        break;
                                    } catch (ExceptionBase e) {

                                        AppLogger.logError(e.getErrorCode());
                                        AppLogger.logError(e.getLocalizedText(context));

                                        if ("FIO".equals(e.getCode())) {

                                            // 既にファイル入出力エラーが発生していた場合
                                            if (entry.migrated) {

                                                // 移行対象ファイルリストより削除
                                                removeFromMoveList(copyList, entry);

                                                break;
                                            }

                                            // On the first "FIO" error the entry is flagged, and
                                            // the list is saved with that flag. A second "FIO" for
                                            // the same entry drops it instead of retrying forever.
                                            // After flagging, control still falls through to
                                            // mapExceptionStatus.
                                            entry.migrated = true;
                                            saveFileList(moveListFileName, copyList);

                                        }

                                        // This uses the same mapping as for API responses: 2 drops
                                        // the entry, 1 aborts with 11, and any other value keeps
                                        // the entry and moves on to the next one.
                                        int dmcs = mapExceptionStatus(e);

                                        // コンテンツデータが存在しない場合
                                        if (dmcs == 2) {
                                            // 移行対象ファイルリストより削除
                                            removeFromMoveList(copyList, entry);
                                            break;
                                        } else if (dmcs == 1) {

                                            ret = 11;
                                            return ret;
                                        }
                                        break;
                                    } catch (Exception e) {// その他の例外 ⇒ 原因未判明

                                        AppLogger.logError(e.toString());

                                        // APIの取得結果からコンテンツ情報が取得できない場合も
                                        // ファイルリストより移行対象を削除する
                                        removeFromMoveList(copyList, entry);

                                        break;
                                    }
                                }
                            } else {// 情報ファイルのダウンロード状態の読み込みに失敗した場合

                                // ファイルリストより移行対象を削除する
                                removeFromMoveList(copyList, entry);
                                break;
                            }
                        }

                    }
                }
            } else {

                AppLogger.logDebug("移行処理キャンセル");

                break;
            }
        }

        // 移行対象が全て処理された場合
        if (copyList.size() == 0) {

            // The result depends only on whether copyList is empty. The early returns of 11 and 14
            // above bypass this check.
            ret = 0;
        } else {

            ret = 11;
        }

        return ret;
    }

    /**
     * The list file is rewritten after each removal, so progress is saved per entry. An entry not
     * in the list does nothing. Removing the last entry sets status "2", which stops future
     * migrations.
     */
    private void removeFromMoveList(ArrayList list ,FileEntry entry) {
    	
        AppLogger.logDebug("ファイルリストから削除" + entry);

        if (list.contains(entry)) {

            list.remove(entry);
            saveFileList(moveListFileName, list);

            // 移行リストが空になった場合、移行ステータスを変更（一度MoveListがなくなったら移行の処理をしないようするため）
            if (list.size() == 0) {
                setMigrationStatus("2");
            }
        }
    }

    /**
     * 移行ステータスを設定する
     */
    private void setMigrationStatus(String status) {

        AppLogger.logDebug("status : " + status);
        // "1" enables migration in runMigration, and "2" marks it done or not needed.
        AppPreferences.getInstance(context).setChangeStatus(context, status);
    }
    /**
     * コンテンツのファイルを移行先へ移動し、DB登録用のコンテンツパスを返す
     *
     **/
    private String moveContentFiles(String contentId, String srcDirPath, String destDirPath) {

        AppLogger.logEmptyDebug();

        // The last moved data file decides the returned path. If the source holds only the info
        // file and the cover, no data file is moved, so null is returned.
        String destDirPathWithfFileName = null;
        File srcDir = new File(srcDirPath);

        File[] fileList = srcDir.listFiles();
        // ディレクトリが取得でき
        if (fileList == null || fileList.length == 0) {
            return null;
        }

        // 移動対象外のファイル名
        String fileName = contentId + ".jpg";

        try {

            AppLogger.logDebug("ファイル移動の開始");
            File infoFile = null;
            // 移行元の各ファイルに対して処理
            for (File file : fileList) {

                String name = file.getName();

                // 情報ファイルの場合
                if (this.isInfoFile(name)) {

                    // 情報ファイルは他のファイルの移動後に移動する
                    infoFile = file;

                } else if (!name.equals(fileName)) {// 上記jpgファイル以外のファイルへの処理

                    // ファイルを移行先に移動
                    File destDir = new File(destDirPath);
                    // ファイルの移動
                    FileUtils.moveFile(file, destDir);
                    // DBの情報に登録するコンテンツデータパスを取得

                    if (this.isJpgFile(name)) {
                        // For files isJpgFile accepts, the path registered is the directory
                        // itself; for any other file, it is directory plus file name. For example,
                        // for book.dat the result is destDirPath + "book.dat".
                        destDirPathWithfFileName = destDirPath;
                    } else {
                        destDirPathWithfFileName = destDirPath + name;
                    }

                    AppLogger.logDebug("move : " + name);
                }

            }
            if (infoFile != null) {
                // 情報ファイルを移行先に移動
                FileUtils.moveFile(infoFile, new File(destDirPath));
                AppLogger.logDebug("move : " + infoFile.getName());
            }
            AppLogger.logDebug("ファイル移動の終了");

        } catch (ExceptionBase e) {

            AppLogger.logVerbose("ディレクトリ内のファイルをコピーしコピー先のコンテンツパスを取得します:例外処理");

            // Any move failure is replaced with a new ExceptionBase, which processMoveList handles
            // in its ExceptionBase catch.
            throw new ExceptionBase("AA", "FIO", "0001");
        }

        return destDirPathWithfFileName;
    }

    /**
     * 固有IDを取得する
     */
    private String getDeviceId() {

        AppPreferences appPreferences = AppPreferences.getInstance(context);

        // The lookup order is the stored preference, then AppUtils.getDeviceId, then the Wi-Fi MAC
        // address. Whichever value is found is stored for later calls.
        String uuid = appPreferences.getDeviceId();

        // uuidが無い場合
        if (!AppUtils.isNotBlank(uuid)) {

            uuid = AppUtils.getDeviceId(context);

            // UUIDがnullでない場合
            if (AppUtils.isNotBlank(uuid)) {

                appPreferences.setDeviceId(context, uuid);

            } else {
                // Wi-FiのMACアドレスを取得
                WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                uuid = wfm.getConnectionInfo().getMacAddress();

                appPreferences.setDeviceId(context, uuid);
            }
        }

        return uuid;
    }

    /**
     * 移行対象コンテンツを検索する
     */
    private ArrayList findMoveTargets() {

        AppLogger.logDebug("移行リストの取得開始");

        ArrayList dirList = new ArrayList();

        // Two roots are scanned, primary external storage and ExternalStorage.getStorageDir(1),
        // each under the same fixed hidden shelf directory. Their results are concatenated,
        // primary first, and a null root is skipped.
        File storageDir = Environment.getExternalStorageDirectory();
        if (storageDir != null) {
            File dir = new File(storageDir.getPath() + "/" + ".CmoaComicShelf");
            dirList.addAll(scanInfoFiles(dir));
        }

        File sdDir = ExternalStorage.getStorageDir(1);
        if (sdDir != null) {
            File dir = new File(sdDir.getPath() + "/" + ".CmoaComicShelf");
            dirList.addAll(scanInfoFiles(dir));
        }
        AppLogger.logDebug("移行リストの取得終了");
        return dirList;
    }

    /**
     * データベースよりデータ取得する
     * 
     * @param func_no func_no
     * */
    private String queryDataPath(String func_no) {

        AppLogger.logDebug(func_no);

        String ret = null;
        Cursor c = null;

        try {
            // The content provider is queried at userInfoUri plus the tag, and only the first
            // row's "data" column is read. On an empty cursor getString throws, which is caught
            // here, so null is returned.
            Uri u = Uri.withAppendedPath(UserInfoContract.userInfoUri, func_no);
            c = context.getContentResolver().query(u, null, null, null, null);
            if (c != null && c.getColumnCount() > 0) {
                c.moveToNext();
                int wkn = c.getColumnIndex("data");
                ret = c.getString(wkn);
            }
        } catch (Exception e) {

            AppLogger.logError(e.toString());

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * DBに保持している値を読み込む
     * @param strTag strTag
     */

    private String readSetting(String strTag) {

        AppLogger.logDebug(strTag);

        String ret = null;

        // Tablets read the setting from the content provider and other devices from a private
        // SharedPreferences file. Both give null when the tag is missing.
        if (CmoaApplication.getInstance().isTabletDevice()) {
            ret = queryDataPath(strTag);
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("CMOA_PREFERENCES",
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                ret = sharedPreferences.getString(strTag, null);
            }
        }

        return ret;
    }

    /**
     * マルチログインを実行する
     */
    private int multiLogin(MultiLoginRequest request, String authtype) {

        AppLogger.logEmptyDebug();

        // Returns 1 only on success; every failure returns 10. resultCode is set to 1001 when
        // offline, 1003 on an API exception and 1002 on anything else. A response that is not a
        // success leaves resultCode as it was.
        int ret = 10;
        if (!AppUtils.isNetworkAvailable(context)) {

            AppLogger.logDebug("offline");

            resultCode = "1001";

            ret = 10;

        } else {
            try {
                // マルチログインAPIの実行
                MultiLoginApiAccessor accessor = new MultiLoginApiAccessor(context, request);

                MultiLoginResponse response = (MultiLoginResponse) accessor.executeApi();

                // ログインに成功した場合
                if (response != null && response.isSuccess()) {

                    AppPreferences appPreferences = AppPreferences.getInstance(context);

                    // AP内での保持用にユーザNoの登録
                    appPreferences.setOpenId(context, response.getOpenId());
                    appPreferences.setSuid(context, response.getSuid());
                    appPreferences.setUserNo(context, response.getUserNo());

                    // Setting "1" here is what later lets runMigration proceed on a mode 2 run.
                    appPreferences.setChangeStatus(context, "1");

                    // The DB login status keys take 1 for a mail login or 2 for a suid login,
                    // mirroring the auth type.
                    if ("1".equals(authtype)) {

                        // ログイン状態をDB設定「LOGIN_STATUS」に「1」設定
                        DatabaseManager.getInstance().setIntSetting(context, "KEY_LOGIN_STATUS", 1);
                        DatabaseManager.getInstance().setIntSetting(context, "KEY_NEW_LOGIN_STATUS", 1);

                    } else if ("2".equals(authtype)) {

                        // ログイン状態をDB設定「LOGIN_STATUS」に「2」設定
                        DatabaseManager.getInstance().setIntSetting(context, "KEY_LOGIN_STATUS", 2);
                        DatabaseManager.getInstance().setIntSetting(context, "KEY_NEW_LOGIN_STATUS", 2);
                    }

                    AppLogger.logDebug("multilogin success");

                    ret = 1;
                } else {
                    AppLogger.logDebug("multilogin failed");
                    ret = 10;
                }
            } catch (ExceptionBase e) {

                AppLogger.logError(e.getErrorCode());

                resultCode = "1003";

            } catch (Exception e) {// その他の例外 ⇒ 原因未判明

                AppLogger.logError(e.toString());

                resultCode = "1002";
            }
        }

        return ret;
    }

    @Override
    protected Integer doInBackground(Integer... args) {
        // The mode argument reaches migrate unchanged.
        return migrate((Integer[]) args);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult((Integer) result);
    }

    /**
     * 完了結果の反映及び通知を行う関数
     * 
     * @param result result
     */
    @Override
    protected void notifyResult(Integer result) {

        // 移行完了
        if (result == 0) {
            // 0 shows notification 2, 14 shows 3, and any other result except 1 shows 1, which
            // covers 2, 10 and 11. A successful login (1) shows no final notification.
            showNotification(2);

            // 空き容量不足
        } else if (result == 14) {
            showNotification(3);
            // ログイン成功以外
        } else if (result != 1) {
            showNotification(1);
        }

        // 移行終了の通知
        Intent finishIntent = new Intent("android.intent.action.MIGRATE_END");
        // The end broadcast is sent for every result, before the sync flag set in migrate is
        // cleared.
        context.sendBroadcast(finishIntent);

        // 同期処理実行中フラグを解除
        CmoaApplication.getInstance().setSyncEnabled(false);

        // 継承元のResultListenerをコールバック
        super.notifyResult(result);
    }
    
    /**
     * The book directory name is built from userNo, contentId and "1" (for example "U"+"C"+"1" =
     * "UC1") and then encrypted. The user directory name is the encrypted userNo, while titleId is
     * used as is. Missing directories are created before the path is returned.
     */
    protected String buildDestinationPath(String titleId, String contentId) {

        String userNo = AppPreferences.getInstance(context).getUserNo();

        String bookDirName = new StringBuilder()
                .append(userNo)
                .append(contentId)
                .append("1").toString();

        bookDirName = AesCipher.encryptWithDefaultKey(bookDirName, 10);

        String destDirPath = StoragePaths.getNestedContentsDir(
                AesCipher.encryptWithDefaultKey(userNo, 10),
                titleId, bookDirName);
        File destDir = new File(destDirPath);

        // ディレクトリがない場合に作成
        if (!destDir.exists()) {

            // ディレクトリ作成
            destDir.mkdirs();
        }

        return destDirPath;
    }
}
