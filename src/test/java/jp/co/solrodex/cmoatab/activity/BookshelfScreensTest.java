/*
 * Drives the bookshelf screens under Robolectric against StubServer, with the test user logged in
 * before each test and the app closed after it. Each test builds a screen, taps its views, and
 * then polls with await until the shown titles, the server's shelves or the sync flag reach the
 * expected value, because the screens load on background threads. The assertions depend on shelf 0
 * listing "青い坂道" and "はじまりの森" and the next shelf listing "星の港". Tests that change shelves or move
 * titles on the server put them back in a finally block so those assertions still hold.
 */
package jp.co.solrodex.cmoatab.activity;

import static jp.co.solrodex.cmoatab.AppFixture.dialogView;
import static jp.co.solrodex.cmoatab.AppFixture.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookshelf.BookShelfListAdapter;
import app.data.DatabaseManager;
import app.preferences.AppPreferences;
import app.ui.widget.BookshelfContainerView;
import jp.co.solrodex.cmoatab.AppFixture;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.api.access.GetBookShelfListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SyncBookShelfTitleMovApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetBookShelfListResponse;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfRequest;
import jp.co.solrodex.cmoatab.api.dto.SyncBookShelfTitleRequest;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.fragment.base.BookshelfBaseFragment;

/** The bookshelf screens against the stand-in server, with hanako logged in. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * startApp has to run first, because logIn writes into the preferences and database that
     * startApp loads.
     */
    @Before
    public void logIn() throws Exception {
        AppFixture.startApp(context);
        AppFixture.logIn(context, "hanako@example.jp", "hanako-pass1");
        // Selects shelf 0, which restoreShelves names "すべて", so the pager opens on the shelf that
        // openBookshelf expects.
        AppPreferences.getInstance(context).setSelectBookId(context, 0);
    }

    @After
    public void closeDatabase() throws Exception {
        AppFixture.closeApp(context);
    }

    /**
     * Runs the main looper while background work answers, until the value is the expected one: up to
     * 15 s, as AppFixture.waitFor gives (the first screen of a class takes 9 s on a loaded machine).
     */
    private static <T> T await(T expected, Supplier<T> value) throws InterruptedException {
        // Stays null only if value returns null, because the loop always runs at least once.
        T last = null;
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            last = value.get();
            // expected must not be null; value may return null while a screen is still loading.
            if (expected.equals(last)) {
                break;
            }
            Thread.sleep(20);
        }
        // Returns the last value seen even when it never matched, so the caller's assertEquals
        // reports what the screen actually showed instead of only a timeout.
        return last;
    }

    private static List<String> titleNames(BookshelfContainerView page) {
        List<String> names = new ArrayList<>();
        // A page or adapter that is not built yet gives an empty list, so await keeps polling
        // instead of failing on null.
        if (page != null && page.getAdapter() != null) {
            for (Object title : page.getAdapter().getItems()) {
                // Every adapter item is cast to ContentTitleInfo; an item of any other type throws
                // ClassCastException.
                names.add(((ContentTitleInfo) title).getTitleNm());
            }
        }
        return names;
    }

    /** The pager of the logged-in user, once its first shelf shows these titles. */
    private BookshelfViewPagerActivity openBookshelf(List<String> firstShelf) throws InterruptedException {
        // setup() takes the pager through create, start and resume before the titles are polled.
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class,
                new Intent().putExtra("activity_id", 1)).setup().get();
        // If the shelf never shows the titles, the assertion compares against whatever it showed
        // last.
        assertEquals(firstShelf, await(firstShelf, () -> titleNames(pager.getCurrentPage())));
        return pager;
    }

    /** The pager, once its first shelf shows the titles the server's data puts there. */
    private BookshelfViewPagerActivity openBookshelf() throws InterruptedException {
        // Shelf 0 as the server's data has it, in display order.
        return openBookshelf(List.of("青い坂道", "はじまりの森"));
    }

    /** The titles of the pager's next shelf, once it shows the ones expected. */
    private static List<String> nextShelf(BookshelfViewPagerActivity pager, List<String> expected) throws InterruptedException {
        // Assumes the ViewPager is the first child of pAreaContainer.
        ViewPager pages = (ViewPager) ((ViewGroup) pager.findViewById(R.id.pAreaContainer)).getChildAt(0);
        // ViewPager clamps an index past the last page, so on the last shelf the titles stay the
        // same and await runs to its end.
        pages.setCurrentItem(pages.getCurrentItem() + 1);
        // Reads the page through pager.getCurrentPage(), so the result comes from the page the
        // activity reports, not from the ViewPager directly.
        return await(expected, () -> titleNames(pager.getCurrentPage()));
    }

    /** Moves the title on the server from the first shelf named to the last, as the app's title move sends it. */
    private void moveOnServer(String shelfIds, String titleId) throws Exception {
        // The two ids follow the order the javadoc gives: moveOnServer("1,0", "2000000003") takes
        // title 2000000003 from shelf 1 back to shelf 0.
        SyncBookShelfTitleRequest move = new SyncBookShelfTitleRequest();
        move.setShelfIds(shelfIds);
        move.setTitleIds(titleId);
        // The reply is not read; only the server-side effect matters to the callers' finally
        // blocks.
        new SyncBookShelfTitleMovApiAccessor(context, move).executeApi();
    }

    @Test
    public void tapOnATitleWithNothingDownloadedOpensItsDetail() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        ((RecyclerView) pager.getCurrentPage().findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        // Read without waiting, so the click has to start the detail screen on the test thread.
        Intent detail = shadowOf(pager).getNextStartedActivity();
        assertEquals(BookshelfDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2000000001", detail.getStringExtra("title_id"));
    }

    @Test
    public void shelvesOfTheServerShowAsPagesWithTheirTitles() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        TextView shelfName = pager.findViewById(R.id.bookshelfDropdown);
        // Only the prefix of the dropdown text is checked, so anything the view appends after the
        // shelf name does not matter.
        assertTrue(shelfName.getText().toString().startsWith("すべて"));

        assertEquals(List.of("星の港"), nextShelf(pager, List.of("星の港")));
        // The same dropdown view now names the second shelf, so it follows the page that is shown.
        assertTrue(shelfName.getText().toString().startsWith("お気に入り"));
    }

    /** The names of hanako's shelves as the server has them, none when it cannot answer. */
    private List<String> serverShelves() {
        GetBookShelfListRequest request = new GetBookShelfListRequest();
        // The same request AppFixture.logIn sends, so the reply lists every shelf of the user.
        request.setBookShelfUpdateDate("0000-00-00 00:00:00");
        List<String> names = new ArrayList<>();
        try {
            for (BookShelfInfo shelf : ((GetBookShelfListResponse) new GetBookShelfListApiAccessor(context, request).executeApi()).getBookshelfs()) {
                names.add(shelf.getBookShelfName());
            }
        } catch (Exception e) {
            // Any failure, including one part-way through the list, gives an empty list; await
            // then polls again instead of ending the test on the exception.
            names.clear();
        }
        return names;
    }

    /** Gives the server back hanako's two shelves, as the data file has them. */
    private void restoreShelves() throws Exception {
        SyncBookShelfRequest shelves = new SyncBookShelfRequest();
        // The three lists pair up by position: id 0 is "すべて" in order 1, and id 1 is "お気に入り" in
        // order 2.
        shelves.setShelfIds("0,1");
        shelves.setShelfNms("すべて,お気に入り");
        shelves.setShelfMov("1,2");
        new SyncBookShelfApiAccessor(context, shelves).executeApi();
    }

    @Test
    public void shelfAddedInTheEditScreenReachesTheServer() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        // statusBtn opens the edit screen; next() checks that the started screen is
        // BookshelfEditActivity and builds it.
        pager.findViewById(R.id.statusBtn).performClick();
        BookshelfEditActivity edit = next(pager, BookshelfEditActivity.class);
        try {
            edit.findViewById(R.id.add_bookshelf_button).performClick();
            ((EditText) dialogView(edit, R.id.inputEditText)).setText("読みかけ");
            // inputLeftButton confirms the name typed into the dialog's field.
            dialogView(edit, R.id.inputLeftButton).performClick();
            // The server has to list the new shelf after the two existing ones, in this order.
            assertEquals(List.of("すべて", "お気に入り", "読みかけ"), await(List.of("すべて", "お気に入り", "読みかけ"), this::serverShelves));
            // No sync info is left in the database, meaning the add was sent and nothing remains
            // queued.
            assertFalse(await(false, () -> DatabaseManager.getInstance().hasSyncInfo(context)));
        } finally {
            // Runs even when an assertion fails, so the third shelf never reaches the next test.
            restoreShelves();
        }
    }

    /** A tap on an item of the side menu, which routes by the item's screen id. */
    private static void tapMenu(Activity activity, int item) {
        View view = activity.findViewById(item);
        // Both events are stamped at time 0 and land on point (1,1) inside the item, making a full
        // tap delivered straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up event completes the tap that the down event started.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Picks a row of the last popup list, as the sort and shelf popups show them. */
    private static void pickPopupRow(int row) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Both the sort popup and the shelf popup put their rows in R.id.listView.
        ListView list = content.findViewById(R.id.listView);
        // The row's view comes from the adapter without being attached, and the row index serves
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void titleHiddenOnTheShelfIsListedAsHiddenAndPutBackOnTheShelfChosen() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        RecyclerView titles = pager.getCurrentPage().findViewById(R.id.recycler_view);
        // The long click enters edit mode; the idle lets the switch finish before the next click
        // selects the title.
        titles.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is "青い坂道", the title that gets hidden.
        titles.getChildAt(0).performClick();
        pager.findViewById(R.id.hiddenBtn).performClick();
        // leftButton confirms the hide in the dialog.
        dialogView(pager, R.id.leftButton).performClick();
        // After the hide, shelf 0 lists only the other title.
        assertEquals(List.of("はじまりの森"), await(List.of("はじまりの森"), () -> titleNames(pager.getCurrentPage())));

        // menuItem43 routes to the hidden-titles screen.
        tapMenu(pager, R.id.menuItem43);
        HiddenBookListActivity hidden = next(pager, HiddenBookListActivity.class);
        RecyclerView list = hidden.findViewById(R.id.recycler_view);
        // The hidden list loads in the background, so its single row is polled for.
        assertEquals(1, (int) await(1, () -> list.getAdapter().getItemCount()));
        list.getChildAt(0).performClick();
        // selectedText opens the shelf-choice popup.
        dialogView(hidden, R.id.selectedText).performClick();
        pickPopupRow(1);   // back on the second shelf
        dialogView(hidden, R.id.leftButton).performClick();
        try {
            // Once the title is put back, the hidden list is empty.
            assertEquals(0, (int) await(0, () -> list.getAdapter().getItemCount()));
            assertFalse(await(false, () -> DatabaseManager.getInstance().hasSyncInfo(context))); // the move reached the server
            // A freshly built pager shows the move on both shelves: "はじまりの森" alone on shelf 0,
            // then "青い坂道" next to "星の港" on shelf 1.
            assertEquals(List.of("青い坂道", "星の港"), nextShelf(openBookshelf(List.of("はじまりの森")), List.of("青い坂道", "星の港")));
        } finally {
            // Puts title 2000000003 back from shelf 1 to shelf 0, as the later tests expect.
            moveOnServer("1,0", "2000000003");
        }
    }

    @Test
    public void shelfWhoseTitlesMoveToAnotherLeavesTheServerAfterTheMove() throws Exception {
        BookshelfEditActivity edit = Robolectric.buildActivity(BookshelfEditActivity.class).setup().get();
        // The edit screen is built without the pager, so it is asked to reload its shelves here.
        edit.reloadBookshelf();
        RecyclerView shelves = edit.findViewById(R.id.bookshelf_list);
        // Counts row views, so the two shelves must actually be laid out before a row is tapped.
        assertEquals(2, (int) await(2, () -> shelves.getChildCount()));
        try {
            // Row 1 is the second shelf; secondButton and leftButton pick the action and confirm
            // it.
            shelves.getChildAt(1).findViewById(R.id.shelf_cell_button).performClick();
            dialogView(edit, R.id.secondButton).performClick();
            dialogView(edit, R.id.leftButton).performClick();
            // The second shelf is gone from the server.
            assertEquals(List.of("すべて"), await(List.of("すべて"), this::serverShelves));
            BookShelfListAdapter rows = (BookShelfListAdapter) shelves.getAdapter();
            // Compares the name joined to the title count, for example "すべて" with 3 gives "すべて3",
            // and only once the adapter holds a single row; until then "" keeps await polling.
            assertEquals("すべて3", await("すべて3", () -> rows.getItemCount() == 1
                    ? rows.getItem(0).getBookShelfName() + rows.getItem(0).getTitleCount() : ""));
        } finally {
            // The shelves come back first, so that shelf 1 exists for the move that follows.
            restoreShelves();
            // Takes title 2000000002 from shelf 0 back to shelf 1.
            moveOnServer("0,1", "2000000002");
        }
    }

    @Test
    public void allPurchasedTitlesOfEveryShelfAndTheirSortByAuthor() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        // menuItem7 routes to the screen of all purchased titles.
        tapMenu(pager, R.id.menuItem7);
        PurchasedAllActivity all = next(pager, PurchasedAllActivity.class);
        Supplier<List<String>> shown = () -> {
            List<String> names = new ArrayList<>();
            // Reads the screen's data holder directly rather than its views.
            for (Object title : all.shelfData.getItems()) {
                names.add(((ContentTitleInfo) title).getTitleNm());
            }
            return names;
        };
        assertEquals(List.of("青い坂道", "はじまりの森", "星の港"), await(List.of("青い坂道", "はじまりの森", "星の港"), shown));
        all.findViewById(R.id.sortIv).performClick();
        // Sort popup row 3 reorders the titles into the order the test name gives, by author.
        pickPopupRow(3);
        assertEquals(List.of("星の港", "青い坂道", "はじまりの森"), await(List.of("星の港", "青い坂道", "はじまりの森"), shown));
    }

    @Test
    public void searchFindsATitleByAPartOfItsName() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        EditText search = pager.findViewById(R.id.searchEdit);
        search.setText("坂");
        // The IME search action is what starts the search; setting the text alone does not.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultsActivity results = next(pager, SearchResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.list);
        assertEquals(1, (int) await(1, () -> list.getAdapter().getItemCount()));
        // The title is read from the screen's data holder, not from the list row.
        assertEquals("青い坂道", ((ContentTitleInfo) results.shelfData.getItemAt(0)).getTitleNm());
    }

    @Test
    public void titleSelectedInTheEditModeIsLetGoWhenARefreshNoLongerListsIt() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        BookshelfContainerView page = pager.getCurrentPage();
        RecyclerView titles = page.findViewById(R.id.recycler_view);
        // Child 1 goes into the selection through the long click followed by a click, as in the
        // tests above.
        titles.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        titles.getChildAt(1).performClick();
        assertEquals(1, page.getAdapter().getSelectedItems().size());

        ArrayList<ContentTitleInfo> refreshed = new ArrayList<>();
        // The refreshed list keeps only item 0, so the selected title drops out of it.
        refreshed.add((ContentTitleInfo) page.getAdapter().getItems().get(0));
        ((BookshelfBaseFragment) pager.getSupportFragmentManager().findFragmentById(page.getId())).setTitleItems(refreshed);
        // The selection is cleared because the selected title is not in the new list.
        assertTrue(page.getAdapter().getSelectedItems().isEmpty());
    }

    @Test
    public void purchasedTitleSelectedInTheEditModeIsLetGoWhenARefreshNoLongerListsIt() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        tapMenu(pager, R.id.menuItem7);
        PurchasedAllActivity all = next(pager, PurchasedAllActivity.class);
        RecyclerView titles = all.findViewById(R.id.list);
        // The return value is ignored; the call only waits for three row views to be laid out.
        await(3, titles::getChildCount);
        titles.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        titles.getChildAt(1).performClick();
        assertEquals(1, all.shelfData.getSelectedItems().size());

        ArrayList<Object> refreshed = new ArrayList<>(List.of(all.shelfData.getItemAt(0)));
        // Feeds the new list through the screen's static result handler, the same path a
        // background refresh uses.
        PurchasedAllActivity.applyResults(all, refreshed);
        assertTrue(all.shelfData.getSelectedItems().isEmpty());
    }

    @Test
    public void titleMovedToAnotherShelfShowsThere() throws Exception {
        BookshelfViewPagerActivity pager = openBookshelf();
        RecyclerView titles = pager.getCurrentPage().findViewById(R.id.recycler_view);
        titles.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        titles.getChildAt(1).performClick();
        // moveBtn with the confirming leftButton moves the selected "はじまりの森" to the other shelf.
        pager.findViewById(R.id.moveBtn).performClick();
        dialogView(pager, R.id.leftButton).performClick();
        try {
            assertEquals(List.of("青い坂道"), await(List.of("青い坂道"), () -> titleNames(pager.getCurrentPage())));
            // Edit mode is ended before paging to the other shelf.
            pager.findViewById(R.id.tvDoneEdit).performClick();
            assertEquals(List.of("はじまりの森", "星の港"), nextShelf(pager, List.of("はじまりの森", "星の港")));
        } finally {
            // Takes title 2000000001 back from shelf 1 to shelf 0.
            moveOnServer("1,0", "2000000001");
        }
    }
}
