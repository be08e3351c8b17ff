/*
 * Frame view that hosts one of two bookshelf fragments for one bookshelf id, picking the fragment
 * from the owning activity's displayStatus. Each fragment is created and added the first time it
 * is needed, then kept and reused. Each later switch hides both fragments in one transaction,
 * shows the chosen one and refreshes it. The remaining methods act on whichever fragment was
 * chosen last. setup has to be called first, because activity is null until then and
 * currentFragment stays null until the first showFragment.
 */
package app.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookshelf.DownloadListAdapter;
import jp.co.solrodex.cmoatab.activity.BookshelfViewPagerActivity;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.fragment.BookshelfAllFragment;
import jp.co.solrodex.cmoatab.fragment.BookshelfDlFragment;
import jp.co.solrodex.cmoatab.fragment.base.BookshelfBaseFragment;

public class BookshelfContainerView extends FrameLayout {
    private BookshelfViewPagerActivity activity;
    private int bookshelfId;
    private BookshelfBaseFragment currentFragment;

    private BookshelfAllFragment allFragment;
    private BookshelfDlFragment dlFragment;

    public BookshelfContainerView(Context context) {
        this(context, null);
    }

    public BookshelfContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A generated id gives the view a unique id, and showFragment uses that id as the fragment
        // container in transaction.add.
        setId(View.generateViewId());
    }

    public void setup(BookshelfViewPagerActivity activity, int bookshelfId) {
        this.activity = activity;
        this.bookshelfId = bookshelfId;

        // setup immediately shows the first fragment, so the view is populated as soon as it is
        // set up.
        reload();
    }

    public void reload() {
        // A reload keeps the current scroll position, because scrollTop is false.
        showFragment(false);
    }

    public void syncArbitrary() {
        // Only the all-items fragment handles an on-demand sync; while the download fragment is
        // shown this does nothing.
        if (currentFragment instanceof BookshelfAllFragment) {
            ((BookshelfAllFragment) currentFragment).onSyncArbitrary();
        }
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder){
        currentFragment.startDrag(viewHolder);
    }

    public void showFragment(boolean scrollTop) {
        // トランザクション取得
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // 各フラグメントを非表示
        hideFragments(transaction);

        // The bookshelf id argument is only used when a fragment is created; existing fragments
        // keep the id they were created with.
        Bundle args = new Bundle();
        args.putInt("bookshelf_id", bookshelfId);

        // Any displayStatus other than the ALL_STATUS ordinal selects the download fragment.
        if (activity.displayStatus == BookshelfBaseActivity.DisplayStatus.ALL_STATUS.ordinal()) {
            // On first use the fragment is added with its arguments and none of the scroll or
            // refresh calls are made; those run only when an existing fragment is shown again.
            if (allFragment == null) {
                allFragment = new BookshelfAllFragment();
                allFragment.setArguments(args);

                // フラグメントを追加
                transaction.add(getId(), allFragment);
            } else {
                // The transaction is not committed yet, so the scroll, display-type and refresh
                // calls reach the fragment before the show takes effect.
                transaction.show(allFragment);
                allFragment.scrollToTop(scrollTop);
                allFragment.updateDisplayType();
                allFragment.refreshData();
            }
            currentFragment = allFragment;
        } else {
            if (dlFragment == null) {
                dlFragment = new BookshelfDlFragment();
                dlFragment.setArguments(args);

                // フラグメントを追加
                transaction.add(getId(), dlFragment);
            } else {
                transaction.show(dlFragment);
                dlFragment.scrollToTop(scrollTop);
                dlFragment.updateDisplayType();
                dlFragment.refreshData();
            }
            currentFragment = dlFragment;
        }
        // コミット
        transaction.commit();
    }

    /**
     * Only fragments that have been created are hidden, so the first call hides nothing.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (allFragment != null) {
            transaction.hide(allFragment);
        }
        if (dlFragment != null) {
            transaction.hide(dlFragment);
        }
    }

    /**
     * Like the other delegating methods below, this acts on the fragment last chosen by
     * showFragment.
     */
    public void updateDisplayType(boolean scrollTop) {
        currentFragment.updateDisplayType(scrollTop);
    }

    public DownloadListAdapter getAdapter() {
        return currentFragment.getAdapter();
    }

    public GridLayoutManager getLayoutManager() {
        return currentFragment.getLayoutManager();
    }

    public void setRefreshing(boolean b) {
        currentFragment.setRefreshing(b);
    }
}
