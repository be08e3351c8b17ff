/*
 * Records each launched screen, together with its intent extras, as a RevertInfo entry in an
 * application-wide list and writes that list as JSON to SharedPreferences, so the screen history
 * can be replayed later. onCreate first consumes any pending entry for this class, which may
 * launch the next stored screen, and then registers the new instance. onNewIntent re-registers
 * with the fresh extras, and onDestroy removes the entry unless onSaveInstanceState has set
 * mSaveState in the meantime. Subclasses supply getActivityId, which decides which screens are
 * recorded and how some of them behave during restore.
 */
package jp.co.solrodex.cmoatab.activity.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import app.preferences.AppPreferences;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.BookshelfDetailActivity;
import jp.co.solrodex.cmoatab.activity.FreeActivity;
import jp.co.solrodex.cmoatab.activity.HiddenBookListActivity;
import jp.co.solrodex.cmoatab.activity.PurchasedAllActivity;
import jp.co.solrodex.cmoatab.activity.RecentActivity;
import jp.co.solrodex.cmoatab.activity.SearchResultsActivity;
import jp.co.solrodex.cmoatab.activity.bean.RevertInfo;

/**
 * ベースActivity
 */
public abstract class BaseActivity extends FragmentActivity {
    private AppPreferences mSettingManger = null;
    /**
     * Set by onSaveInstanceState and cleared by finish; while it is true, onDestroy keeps this
     * screen's entry, so an activity destroyed by the system stays in the history.
     */
    protected boolean mSaveState;
    /**
     * One entry per instance, keyed by the runtime subclass name; the same object is passed to
     * both addRevertInfo and removeRevertInfo, and its map collects the intent extras.
     */
    protected final RevertInfo mRevertInfo = new RevertInfo(getClass().getName());
    /**
     * Used only to serialise the application's RevertInfo list in saveActivityTasks.
     */
    protected final Gson mGson = new Gson();

    /**
     * Activityを保存を行う（差し替えや、再開などの場合も考慮）
     */
    private void saveTasksIfNeeded() {
        // Nothing is written when the screen ID is excluded or the application did not add the
        // entry.
        if (!recordActivityWithExtras()) {
            // 不要なActivityは対象外とする
            return;
        }
        saveActivityTasks();
    }

    /**
     * Activityの追加を行う。（結果を返す）
     *
     * @return trueの場合、追加された。
     */
    @SuppressWarnings("unchecked")
    private boolean recordActivityWithExtras() {
        // 戻り復元対象タイプをチェック
        if (!isRevertibleActivity()) {
            return false;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // 復元データにIntentに設定されたデータを復元用データに追加
            for (String key : extras.keySet()) {
                // Keys are only ever put, never cleared, so after onNewIntent the map keeps
                // earlier keys that the new intent lacks and overwrites the ones it repeats.
                mRevertInfo.getMap().put(key, extras.get(key));
            }
        }
        // The result of addRevertInfo tells the caller whether the stored list changed and needs
        // saving.
        return CmoaApplication.getInstance().addRevertInfo(mRevertInfo);
    }

    /**
     * 戻り復元対象Activityか否か調べる
     *
     * @return trueの場合、対象Activityである。
     */
    private boolean isRevertibleActivity() {
        // Eight IDs are excluded from recording; every other value returned by getActivityId makes
        // the screen revertible.
        if (getActivityId() != 0 && getActivityId() != 1 && getActivityId() != 2) {
            if ((getActivityId() != 3) && (getActivityId() != 42 ) && (getActivityId() != 40 )
                    && (getActivityId() != 53 ) && (getActivityId() != 50 )) {
                return true;
            }
        }
        return false;
    }

    /**
     * Activtyタスクの一覧を更新する
     */
    private void updateActivityTasks() {
        // The old entry is removed before it is recorded again, so its position and extras follow
        // the new intent; a save happens if either step changed the list.
        boolean isRemoved = CmoaApplication.getInstance().removeRevertInfo(mRevertInfo);
        boolean isAdded = recordActivityWithExtras();
        if (isRemoved || isAdded) {
            // 保存
            saveActivityTasks();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the flag after an explicit finish makes onDestroy drop this screen from the
        // history even if its state was saved earlier.
        mSaveState = false;
    }

    /**
     * 画面IDを返却する。
     *
     * @return 画面ID。
     */
    protected abstract int getActivityId();

    /**
     * SharedPreferencesに保存されたアクティビティ起動順を取得する
     *
     * @return 保存されたアクティビティ起動順の文字列
     */
    protected String getActivityTasksFromShared() {
        // Reads the same file and key that saveActivityTasks writes, falling back to an empty
        // string when the key is absent.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);
        return prefs.getString("KEY_ACTIVITY_TASKS", "");
    }

    /**
     * 設定マネージャを返却する。
     *
     * @return 設定マネージャ。
     */
    public AppPreferences getSettingManager() {
        // Lazily fetched once and then cached for the life of the activity.
        if (mSettingManger == null) {
            mSettingManger = AppPreferences.getInstance(getApplicationContext());
        }
        return mSettingManger;
    }

    /**
     * 入力済みのユーザーIDと暗証番号が存在するか
     */
    protected boolean hasUserIdAndNo() {

        return getSettingManager().isLoggedIn();
    }

    /**
     * 指定された要素の最初に出現するインデックスを返す。<br/>
     * <p>
     * 要素がnullの場合、要素もnullの要素を検索する。
     * </p>
     *
     * @param list    リスト
     * @param clsName クラス名
     * @return 指定された要素の最初に出現するインデックス
     */
    protected int indexOf(List<RevertInfo> list, String clsName) {
        // A null list gives -1, and a null clsName looks for a null element; otherwise the result
        // is the first matching class name, e.g. [A, B, A] with A gives 0.
        if (list == null) {
            return -1;
        }
        int len = list.size();
        if (clsName == null) {
            for (int i = 0; i < len; i++) {
                if (list.get(i) == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                if (clsName.equals(list.get(i).getClsName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True only for these six activity classes; resumePreviousActivity continues the restore chain
     * only when the last remaining entry is one of them.
     */
    protected boolean isResumeActivity(String className){
        if (BookshelfDetailActivity.class.getName().equals(className)) {
            return true;
        }
        if (RecentActivity.class.getName().equals(className)) {
            return true;
        }
        if (FreeActivity.class.getName().equals(className)) {
            return true;
        }
        if (PurchasedAllActivity.class.getName().equals(className)) {
            return true;
        }
        if (SearchResultsActivity.class.getName().equals(className)) {
            return true;
        }
        if (HiddenBookListActivity.class.getName().equals(className)) {
            return true;
        }
        return false;
    }

    /**
     * 最上位のアクティビティか否かを調べる。
     *
     * @param className アクティビティ名。
     * @return trueの場合、指定したアクティビティが最上位にある。
     */
    protected boolean isTopActivity(String className) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try {
            // Asks only for the top task; any exception is printed and treated as "not on top".
            List<ActivityManager.RunningTaskInfo> runningTaskList = am.getRunningTasks(1);
            if (!runningTaskList.isEmpty()) {
                ComponentName top = runningTaskList.get(0).topActivity;
                return top.getClassName().equals(className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 指定された要素の最後に出現するインデックスを返す。<br/>
     * <p>
     * 要素がnullの場合、要素もnullの要素を検索する。
     * </p>
     *
     * @param list    リスト
     * @param clsName クラス名
     * @return 指定された要素の最後に出現するインデックス
     */
    protected int lastIndexOf(List<RevertInfo> list, String clsName) {
        // Same matching as indexOf but scans from the end, e.g. [A, B, A] with A gives 2.
        if (list == null) {
            return -1;
        }
        int len = list.size();
        if (clsName == null) {
            for (int i = len - 1; i >= 0; i--) {
                if (list.get(i) == null) {
                    return i;
                }
            }
        } else {
            for (int i = len - 1; i >= 0; i--) {
                if (clsName.equals(list.get(i).getClsName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring runs before saveTasksIfNeeded, so this class's pending entry is taken out of
        // the list before the new instance adds its own.
        CmoaApplication application = CmoaApplication.getInstance();
        List<RevertInfo> list = application.getRevertInfos();
        if (list.size() > 0) {
            resumePreviousActivity(list);
        }
        // 画面遷移の履歴追加
        saveTasksIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipping removal here keeps the entry for an instance whose state was saved, so it can
        // be restored later.
        if (mSaveState) {
            return;
        }
        removeActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The history is refreshed so the stored entry carries the extras of the new intent.
        super.onNewIntent(intent);
        // 画面遷移の履歴更新
        updateActivityTasks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that the system may recreate this instance, which onDestroy checks.
        mSaveState = true;
    }

    /**
     * Copies one stored value into a Bundle by its runtime type; a null value is stored as a null
     * String, a Double is truncated to int (3.9 becomes 3), and any other type throws
     * IllegalArgumentException to the caller.
     */
    protected void putObject(Bundle bundle, String key, Object obj) {
        if (obj == null) {
            bundle.putString(key, null);
            return;
        }

        if (obj instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) obj);
            return;
        }

        if (obj instanceof Integer) {
            bundle.putInt(key, (Integer) obj);
            return;
        }

        if (obj instanceof Long) {
            bundle.putLong(key, (Long) obj);
            return;
        }

        if (obj instanceof Double) {
            bundle.putInt(key, ((Double) obj).intValue());
            return;
        }

        if (obj instanceof String) {
            bundle.putString(key, (String) obj);
            return;
        }

        if (obj instanceof boolean[]) {
            bundle.putBooleanArray(key, (boolean[]) obj);
            return;
        }

        if (obj instanceof int[]) {
            bundle.putIntArray(key, (int[]) obj);
            return;
        }

        if (obj instanceof long[]) {
            bundle.putLongArray(key, (long[]) obj);
            return;
        }

        if (obj instanceof double[]) {
            bundle.putDoubleArray(key, (double[]) obj);
            return;
        }

        if (obj instanceof String[]) {
            bundle.putStringArray(key, (String[]) obj);
            return;
        }

        throw new IllegalArgumentException("Unsupported type " + obj.getClass());
    }

    /**
     * Activtyタスクを削除する
     */
    protected void removeActivity() {
        // 履歴を取り除く
        if (CmoaApplication.getInstance().removeRevertInfo(mRevertInfo)) {
            // 保存
            saveActivityTasks();
        }
    }

    /**
     * 現在のアクティビティ以外で特定のアクティビティを再開する。
     *
     * @param list 復元対象リスト。
     */
    protected void resumePreviousActivity(List<RevertInfo> list) {
        // Worked case: the list is [A, B, C] and this is B, so pos is 1 and the list becomes [A,
        // C]. If C is one of the six resume classes, A is launched; otherwise the list is emptied.
        int pos = indexOf(list, mRevertInfo.getClsName());
        if (pos == -1) {
            return;
        }
        // Only the screen with ID 5 takes its stored extras back into its own intent, so later
        // getIntent calls see the saved values.
        if (getActivityId() == 5) {
            Bundle extra;
            ArrayMap<String, Object> map = list.get(pos).getMap();
            if (map.size() > 0) {
                extra = new Bundle();
                Set<Entry<String, Object>> set = map.entrySet();
                for (Entry<String, Object> e : set) {
                    String key = e.getKey();
                    Object value = e.getValue();
                    putObject(extra, key, value);

                }
                this.getIntent().putExtras(extra);
            }
        }
        // This removal is not written to SharedPreferences here.
        list.remove(pos);
        int len = list.size();
        if (len == 0) {
            return;
        }
        // The decision uses the last entry, but the screen that is launched is the first one.
        String clsName = list.get(len - 1).getClsName();
        if (isResumeActivity(clsName)) {
            startResumeActivity(list.get(0));
        }
        else {
            // 特定Activityでない場合、履歴を全て削除
            list.clear();
        }
    }

    /**
     * アクティビティ起動順の保存
     */
    protected void saveActivityTasks() {
        // KEY_ACTIVITY_TASKSに保存
        String w = mGson.toJson(CmoaApplication.getInstance().getRevertInfos());
        // apply writes asynchronously, so the file may briefly lag behind the in-memory list.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_ACTIVITY_TASKS", w);
        editor.apply();
    }

    /**
     * 次の復元対象Activityを開く。
     *
     * @param info 復元情報。
     */
    protected void startResumeActivity(RevertInfo info) {
        // The screen with ID 50 never launches another activity during restore.
        if (getActivityId() == 50){
            return;
        }

        Context context = getApplicationContext();
        Intent intent = new Intent();

        // The stored extras are rebuilt into a Bundle with putObject, so they are subject to the
        // same type rules and the same Double truncation.
        ArrayMap<String, Object> map = info.getMap();
        if (map.size() > 0) {
            Bundle extra = new Bundle();
            Set<Entry<String, Object>> set = map.entrySet();
            for (Entry<String, Object> e : set) {
                String key = e.getKey();
                Object value = e.getValue();
                putObject(extra, key, value);
            }
            intent.putExtras(extra);
        }

        // The class name is resolved against the application's own package, so the stored name
        // must refer to an activity in this app.
        intent.setClassName(context, info.getClsName());
        // If the target extends this class, its onCreate repeats the restore step with the
        // remaining entries, which continues the chain one screen at a time.
        startActivity(intent);
    }
}
