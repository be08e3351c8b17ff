/*
 * Shows the shelf's purchased titles. refreshData, when online, reads the display order from the
 * activity and starts GetCacheTask. That task queries DatabaseManager with the host activity's
 * filters, the shelf id and the sort type, then hands the list to the base fragment. When offline,
 * refreshData shows the offline layout and clears the list instead. On pause, if this fragment's
 * container is the current page, onSyncArbitrary sends the shelf's title ids as a JSON array.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.AppLogger;
import app.ui.widget.BookshelfContainerView;
import app.data.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.solrodex.cmoatab.activity.BookshelfViewPagerActivity;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BookshelfBaseFragment;

import org.json.JSONArray;

import app.task.BaseAsyncTask;

public class BookshelfAllFragment extends BookshelfBaseFragment {

	/**
	 * Holds the latest task only; getCache cancels it before starting a new one.
	 */
	private GetCacheTask mGetCacheTask = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * The weak reference is resolved once in the constructor, so the task keeps a strong reference
	 * to the fragment for its whole lifetime.
	 */
	protected static class GetCacheTask extends BaseAsyncTask<Void, Void, ArrayList<ContentTitleInfo>> {
		private final BookshelfBaseFragment mBaseFragment;
		private final int mShelfId;
		private final int mSortType;

		public GetCacheTask(WeakReference<BookshelfBaseFragment> weakReference, int shelfId, int sortType) {
			mBaseFragment = weakReference.get();
			mShelfId = shelfId;
			mSortType = sortType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indicator is shown only if it is not already visible, so repeated refreshes do
			// not stack it.
			if (!mBaseFragment.isIndicatorVisibility()) {
				mBaseFragment.showIndicatorView(4);
			}
		}

		@Override
		protected ArrayList<ContentTitleInfo> doInBackground(Void... params) {

			// Stays null when the fragment is detached or the query throws ExceptionBase, which
			// sends onPostExecute down its else branch.
			ArrayList<ContentTitleInfo> list = null;
			try {
				FragmentActivity activity = mBaseFragment.getActivity();
				if(activity != null) {
					// The host is cast to BookshelfViewPagerActivity, so any other host activity
					// throws ClassCastException.
					ArrayList<Integer> pIds = ((BookshelfViewPagerActivity) activity).getSelectedFilters();
					boolean[] flags = ((BookshelfViewPagerActivity) activity).getFilterFlags();
					DatabaseManager bookshelfManager = DatabaseManager.getInstance();
					list = bookshelfManager.getPurchasedTitleFilteredList(mBaseFragment.getContext(), flags, pIds, mShelfId, mSortType);
				}
			} catch (ExceptionBase e) {
				AppLogger.logError(e.getErrorCode());
				// Marks the task cancelled, which the isCancelled check in onPostExecute also
				// tests.
				cancel(true);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ContentTitleInfo> result) {
			super.onPostExecute(result);
			// Only a successful, uncancelled result replaces the items and hides the indicator;
			// otherwise just the refresh state is reset.
			if (!isCancelled() && result != null) {
				mBaseFragment.setTitleItems(result);
				mBaseFragment.hideIndicatorView();
			} else {
				mBaseFragment.setRefreshing(false);
			}
		}

	}

	private void getCache(int shelfId, int sortType) {

		// Cancelling the previous task means a slower earlier query cannot overwrite the newer
		// result, since its onPostExecute sees isCancelled.
		if (mGetCacheTask != null) {
			mGetCacheTask.cancel(true);
			mGetCacheTask = null;
		}

		mGetCacheTask = new GetCacheTask(mWeakReference,
				shelfId, sortType);
		mGetCacheTask.executeOnLegacy();
	}

	private void getCacheData() {
		// The sort type comes from the display order saved by the activity.
		int sortType = mActivity.loadDisplayOrder();
		getCache(mBookshelfId, sortType);
	}


	@Override
	public void refreshData() {
		super.refreshData();
		if(isOnline()) {
			mLinOffline.setVisibility(View.GONE);
			getCacheData();

		} else {
			mLinOffline.setVisibility(View.VISIBLE);
			mTvNoBooks.setVisibility(View.GONE);
			clearList();
		}
	}

	/**
	 * Runs synchronously on the calling thread, including the database reads, and does nothing
	 * unless the stored sort value is 5 and the sync preference flag is set.
	 */
	public void onSyncArbitrary() {
		int sort = DatabaseManager.getInstance().getPurchaseTitleSort2(mActivity);
		if(sort != 5) {
			// アビトラリーでない
			return;
		}

		boolean arbitrary = getSettingManager().getBooleanPref(getContext(), "PREFERENCE_KEY_SYNC_ARBITRARY_ORDER_FLAG");

		if(arbitrary) {
			// Reads the list in that same sort order; the JSON array keeps it, so the synced order
			// matches the shelf's current order.
			ArrayList<ContentTitleInfo> list = DatabaseManager.getInstance().getPurchasedTitleList(getContext(), mBookshelfId, sort);

			JSONArray array = new JSONArray();
			for(ContentTitleInfo data : list) {
				array.put(data.getTitleId());
			}
			syncArbitraryOrder(array.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		BookshelfContainerView clm = mActivity.getCurrentPage();
		if(clm == null) {return;}
		// Reference comparison, so only the fragment whose container is the page currently shown
		// syncs on pause.
		if(clm == mContainer) {
			onSyncArbitrary();
		}
	}
}
