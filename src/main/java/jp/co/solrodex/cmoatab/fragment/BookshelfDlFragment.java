/*
 * Lists the shelf's titles from DatabaseManager.getTitleFilteredList, filtered by the host
 * activity's filters. refreshData always hides the offline layout and starts GetListTask, without
 * checking connectivity. The task reads the sort type on the calling thread in onPreExecute,
 * queries in doInBackground, and passes the result to the base fragment. Starting a new load
 * cancels any earlier task.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.AppLogger;
import app.data.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.solrodex.cmoatab.activity.BookshelfViewPagerActivity;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BookshelfBaseFragment;

import app.task.BaseAsyncTask;

public class BookshelfDlFragment extends BookshelfBaseFragment {

	private GetListTask mGetListTask = null;

	/**
	 * Raw ArrayList is used for the result, so the element type is not checked at compile time.
	 */
	private static class GetListTask extends BaseAsyncTask<Void, Void, ArrayList> {
		private final BookshelfBaseFragment fragment;
		private final DatabaseManager bookshelfManager;
		private int sortType;

		GetListTask(WeakReference<BookshelfBaseFragment> weakReference) {
			// The weak reference is resolved once here, and the task then holds the fragment
			// strongly.
			fragment = weakReference.get();
			bookshelfManager = DatabaseManager.getInstance();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read in onPreExecute so the sort type is fixed before doInBackground starts.
			sortType = bookshelfManager.getPurchaseTitleSort2(fragment.getActivity());
		}

		@Override
		protected ArrayList doInBackground(Void... voids) {

			ArrayList list = null;
			try {
				FragmentActivity activity = fragment.getActivity();
				if(activity != null) {
					ArrayList<Integer> pIds = ((BookshelfViewPagerActivity) activity).getSelectedFilters();
					boolean[] flags = ((BookshelfViewPagerActivity) activity).getFilterFlags();
					list = bookshelfManager.getTitleFilteredList(fragment.getActivity(), flags, pIds, fragment.mBookshelfId, sortType);
				}
			} catch (ExceptionBase e) {
				// Logs the error key, and cancelling makes onPostExecute skip setting items.
				AppLogger.logError(e.getErrorCode());
				cancel(true);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			super.onPostExecute(result);
			// Items are replaced only for an uncancelled, non-null result; otherwise only the
			// refresh state is reset.
			if (!isCancelled() && result != null) {
				fragment.setTitleItems(result);
			} else {
				fragment.setRefreshing(false);
			}
		}

	}

	private void getDownloadData() {

		// A new request cancels the previous one so its late result is ignored via isCancelled.
		if (mGetListTask != null) {
			mGetListTask.cancel(true);
			mGetListTask = null;
		}

		mGetListTask = new GetListTask(mWeakReference);
		mGetListTask.executeOnLegacy();
	}

	@Override
	public void refreshData() {
		super.refreshData();
		// The offline layout is always hidden here, regardless of connectivity.
		mLinOffline.setVisibility(View.GONE);
		getDownloadData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
