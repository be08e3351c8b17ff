/*
 * Supplies an endlessly swipeable ViewPager of bookshelf pages: getCount reports
 * Integer.MAX_VALUE, and each page position maps to a shelf by position modulo the shelf count.
 * Each page is a new BookshelfContainerView set up for that shelf id and tagged with its position;
 * the view itself is returned as the page key.
 */
package app.bookshelf;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import jp.co.solrodex.cmoatab.activity.BookshelfViewPagerActivity;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import app.ui.widget.BookshelfContainerView;

public class BookShelfPagerAdapter extends PagerAdapter {

    private final BookshelfViewPagerActivity activity;
    private final List shelves;

    public BookShelfPagerAdapter(BookshelfViewPagerActivity activity, List shelves){
        this.activity = activity;
        this.shelves = shelves;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches its key when both carry the same tag object, the position set in
        // instantiateItem.
        return (view.getTag() != null && ((View) object).getTag() != null && view.getTag() == ((View) object).getTag());
    }

    //load
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Wraps pages onto shelves, e.g. 3 shelves and position 7 give index 1; an empty list
        // throws ArithmeticException here.
        int index = position%shelves.size();

        int shelfId = ((BookShelfInfo)this.shelves.get(index)).getBookShelfId();

        BookshelfContainerView view = new BookshelfContainerView(activity);
        view.setup(activity, shelfId);
        view.setTag(position);
        container.addView(view);
        return view;
    }

    //delete
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The key object is the page view added in instantiateItem, so it is removed directly.
        container.removeView((BookshelfContainerView)object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }
}
