/*
 * Wraps the local_bookshelf_table SQLite table, which holds one row per bookshelf (id, name,
 * display flag, title count, display order, title update time), and creates the table on
 * construction if it is missing. Reads turn cursor rows into BookShelfInfo objects, and writes
 * bind BookShelfInfo fields as SQL arguments. Display order is kept as a sequence: adding a shelf
 * appends it after the highest order, and removing one renumbers the rest from 1. Most SQL
 * failures are logged and rethrown as ExceptionBase, but getBookShelf logs them and returns null.
 * saveBookShelves and updateBookShelves run their rows between begin and commit, with end called
 * in finally.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import app.util.AppLogger;
import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

class BookShelfTable extends TableAccessBase {

	public BookShelfTable(SQLiteDatabase dbTarget) {
		super(dbTarget, "local_bookshelf_table");

		// The table is created only when it is absent, so an existing table keeps its rows and
		// columns, and a change to this CREATE statement does not reach databases where the table
		// already exists.
		if (!this.isExistsTable()) {
			dbTarget.execSQL(" CREATE TABLE local_bookshelf_table(bookshelf_id INTEGER "
					+ " PRIMARY KEY  NOT NULL , bookshelf_name TEXT , disp_flg TEXT "
					+ " NOT NULL , title_count INTEGER  NOT NULL , disp_order INTEGER "
					+ " NOT NULL , title_update_dt TEXT  NOT NULL )");

		}
	}

	/**
	 * 本棚情報のdisp_orderを連番に振り直す
	 */
	private void renumberDispOrder() {

		try {
			StringBuilder sqlBuilder = new StringBuilder();

			// Each row's new disp_order is 1 plus the number of rows with a strictly smaller
			// disp_order, which closes gaps without changing relative order. For example, orders
			// 1, 3, 4 become 1, 2, 3. Equal orders get the same rank, so 2, 2, 5 become 1, 1, 3.
			sqlBuilder.append(" UPDATE local_bookshelf_table SET disp_order=( SELECT new_order.disp_order FROM ( SELECT main.bookshelf_id,( SELECT COUNT(*) + 1 FROM local_bookshelf_table AS sub WHERE main.disp_order> sub.disp_order) AS disp_order FROM local_bookshelf_table AS main)AS new_order WHERE local_bookshelf_table.bookshelf_id = new_order.bookshelf_id)");
			// The statement has no placeholders, so it gets an empty argument array.
			mDataBase.execSQL(sqlBuilder.toString(), new String[] {});

		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚情報を削除します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	};

	/**
	 * Reads from the cursor's current position to the end. A null or empty cursor gives an empty
	 * list. The cursor is not closed here, so the caller must close it.
	 */
	private ArrayList<BookShelfInfo> readBookShelfList(Cursor objCursor) {
		ArrayList<BookShelfInfo> arBookShelfs = new ArrayList<BookShelfInfo>();

		if (objCursor != null && objCursor.getCount() > 0) {
			while (objCursor.moveToNext()) {

				BookShelfInfo objBookShelf = new BookShelfInfo(
						CursorReader.getInt(objCursor, "bookshelf_id"),
						CursorReader.getString(objCursor, "bookshelf_name"),
						CursorReader.getInt(objCursor, "title_count"),
						CursorReader.getString(objCursor, "disp_flg"),
						CursorReader.getInt(objCursor, "disp_order"),
						CursorReader.getString(objCursor, "title_update_dt"));
				arBookShelfs.add(objBookShelf);
			}
		}
		return arBookShelfs;
	}

	/**
	 * 本棚削除
	 *
	 * @param nBookShelfId
	 */
	public void removeBookShelf(String nBookShelfId) {
		// The delete must run before renumbering so that the removed shelf's order is no longer
		// counted. For example, deleting the shelf with order 2 from 1, 2, 3 leaves 1, 3, which
		// becomes 1, 2.
		delete("bookshelf_id", nBookShelfId);

		// 他の本棚の表示順を連番に振りなおす。
		renumberDispOrder();
	}

	/**
	 * 本棚情報の取得
	 *
	 * @param nBookShelfId
	 */
	public BookShelfInfo getBookShelf(int nBookShelfId) {
		BookShelfInfo objBookShelf = null;
		Cursor objCursor = null;
		try {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append(" SELECT * FROM local_bookshelf_table").append(" WHERE ").append("bookshelf_id").append("= ?");

			objCursor = mDataBase.rawQuery(sqlBuilder.toString(), new String[] { String.valueOf(nBookShelfId) });

			if (objCursor != null && objCursor.getCount() > 0) {
				// bookshelf_id is the primary key, so at most one row matches; if it were more,
				// the loop would keep only the last.
				while (objCursor.moveToNext()) {
					objBookShelf = new BookShelfInfo(
							CursorReader.getInt(objCursor, "bookshelf_id"),
							CursorReader.getString(objCursor, "bookshelf_name"),
							CursorReader.getInt(objCursor, "title_count"),
							CursorReader.getString(objCursor, "disp_flg"),
							CursorReader.getInt(objCursor, "disp_order"),
							CursorReader.getString(objCursor, "title_update_dt"));
				}
			}
		} catch (Exception e) {
			// Errors are logged here and not rethrown, so a null result means either that no row
			// has this id or that the query failed.
			AppLogger.logEmptyVerbose();
			AppLogger.logError(e.toString());
		} finally {
			closeCursor(objCursor);
		}

		return objBookShelf;
	}

	/**
	 * 本棚数を取得する(アダルト本棚を除く)。
	 *
	 * @return bookShelfCount
	 */
	public int getBookShelfCount() {
		int bookShelfCount = 0;

		Cursor objCursor = null;
		try {
			StringBuilder sqlBuilder = new StringBuilder();

			// COUNT(*) always yields exactly one row, so the result is 0 for an empty table or for
			// one that holds only the id -1 row.
			sqlBuilder.append(" SELECT ")
					.append(" COUNT(*) ")
					.append(" AS count_num FROM local_bookshelf_table")
					.append(" WHERE ")
					.append("bookshelf_id").append(" IS NOT ").append(-1);
			objCursor = mDataBase.rawQuery(sqlBuilder.toString(), new String[0]);

			if (objCursor != null && objCursor.getCount() > 0) {
				while (objCursor.moveToNext()) {
					bookShelfCount = CursorReader.getInt(objCursor, "count_num");
				}
			}

		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚数を取得します(R18を除く):例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} catch (Exception errSql) {
			AppLogger.logVerbose("本棚数を取得します(R18を除く):例外処理 Exception.Massage()=" + errSql.getMessage());
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(objCursor);
		}

		return bookShelfCount;
	}

	/**
	 * 本棚情報の取得 (アダルト本棚も含む)
	 *
	 */
	public ArrayList<BookShelfInfo> getAllBookShelves() {
		ArrayList<BookShelfInfo> arBookShelfs = new ArrayList<BookShelfInfo>();

		Cursor objCursor = null;
		try {
			StringBuilder sqlBuilder = new StringBuilder();

			sqlBuilder.append(" SELECT * FROM local_bookshelf_table").append(" ORDER BY ").append("disp_order").append(" ASC ");

			// The query has no placeholders, so null is passed for the arguments.
			objCursor = mDataBase.rawQuery(sqlBuilder.toString(), null);

			// readBookShelfList leaves the cursor open; the finally block below closes it.
			arBookShelfs = readBookShelfList(objCursor);
		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚リストを要求します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} catch (Exception errSql) {
			AppLogger.logVerbose("本棚リストを要求します:例外処理 Exception.Massage()=" + errSql.getMessage());
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			closeCursor(objCursor);
		}

		return arBookShelfs;
	}

	public void addBookShelf(String bookShelfId) {
		try {
			StringBuilder sqlBuilder = new StringBuilder();

			// The new id is the smallest existing id plus 1 that is not already taken, found among
			// rows whose id+1 is free. For example, ids 0, 1, 3 give candidates 2 and 4, so the id
			// is 2. An empty table makes COUNT() 0, so the id is 0. The new display order is the
			// highest order plus 1, or 1 if the table is empty. disp_flg is set to 1, title_count
			// to 0, and the update time to SQLite's current DATETIME().
			sqlBuilder.append(" INSERT  INTO local_bookshelf_table")
					.append("(bookshelf_id, bookshelf_name, disp_flg, title_count, disp_order, title_update_dt)")
					.append(" SELECT")
					.append(" CASE WHEN (COUNT()=0) THEN 0 ELSE MIN(bookshelf_id+1) END ")
					.append(", ?,1,0,( SELECT CASE WHEN (count()=0) THEN 1 ELSE MAX(disp_order+1) END AS val FROM local_bookshelf_table),DATETIME() FROM local_bookshelf_table WHERE bookshelf_id + 1 NOT IN( SELECT bookshelf_id FROM local_bookshelf_table)");
			// The argument fills the only placeholder, which is the bookshelf_name column.
			mDataBase.execSQL(sqlBuilder.toString(), new String[] { bookShelfId });

		} catch (android.database.SQLException errSql) {
			AppLogger.logVerbose("本棚を登録します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

	/**
	 * 本棚情報の作成・更新
	 *
	 */
	public void saveBookShelf(BookShelfInfo bookShelfInfo) {
		try {
			String val[] = null;
			StringBuilder sqlBuilder = new StringBuilder();

			// INSERT OR REPLACE on the bookshelf_id primary key replaces the whole row when the id
			// already exists, so every column is overwritten from bookShelfInfo.
			sqlBuilder
					.append(" INSERT  OR  REPLACE  INTO local_bookshelf_table")
					.append(" (bookshelf_id, bookshelf_name, disp_flg, title_count, disp_order, title_update_dt)")
					.append(" SELECT ?, ?, ?, ?, ?, ?");
			int bookshelf_id = bookShelfInfo.getBookShelfId();
			String bookshelf_name = bookShelfInfo.getBookShelfName();
			String disp_flg = bookShelfInfo.getDispFlg();
			String title_count = String.valueOf(bookShelfInfo.getTitleCount());
			String disp_order = String.valueOf(bookShelfInfo.getDispOrder());
			String title_update_dt = bookShelfInfo.getTitleUpdateDate();
			// Numbers are bound as text. SQLite's INTEGER column affinity stores numeric text as
			// integers.
			val = new String[] { String.valueOf(bookshelf_id), bookshelf_name, disp_flg, title_count, disp_order, title_update_dt };

			mDataBase.execSQL(sqlBuilder.toString(), val);

		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚(複数)を登録します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} catch (Exception errSql) {
			AppLogger.logVerbose("本棚(複数)を登録します:例外処理 Exception.Massage()=" + errSql.getMessage());
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}

	}

	/**
	 * 本棚情報の作成・更新(複数)
	 *
	 */
	public void saveBookShelves(ArrayList<BookShelfInfo> bookShelfs) {
		// begin is called before the try so that the finally block can always pair it with end.
		begin();
		try {
			StringBuilder sqlBuilder = null;
			BookShelfInfo lmlBookShelf = null;
			int len = bookShelfs.size();
			int bookshelf_id = 0;
			String bookshelf_name = null;
			String disp_flg = null;
			String title_count = null;
			String disp_order = null;
			String title_update_dt = null;
			String val[] = null;
			for (int i = 0; i < len; i++) {
				sqlBuilder = new StringBuilder();

				lmlBookShelf = bookShelfs.get(i);

				sqlBuilder
						.append(" INSERT  OR  REPLACE  INTO local_bookshelf_table")
						.append(" (bookshelf_id, bookshelf_name, disp_flg, title_count, disp_order, title_update_dt)")
						.append(" SELECT ?, ?, ?, ?, ?, ?");
				bookshelf_id = lmlBookShelf.getBookShelfId();
				bookshelf_name = lmlBookShelf.getBookShelfName();
				disp_flg = lmlBookShelf.getDispFlg();
				title_count = String.valueOf(lmlBookShelf.getTitleCount());
				disp_order = String.valueOf(lmlBookShelf.getDispOrder());
				title_update_dt = lmlBookShelf.getTitleUpdateDate();
				val = new String[] { String.valueOf(bookshelf_id), bookshelf_name, disp_flg, title_count, disp_order, title_update_dt };

				mDataBase.execSQL(sqlBuilder.toString(), val);
			}

			// commit is reached only after every row has been written. A failing row jumps to the
			// catch blocks, skipping commit.
			commit();

		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚(複数)を登録します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} catch (Exception errSql) {
			AppLogger.logVerbose("本棚(複数)を登録します:例外処理 Exception.Massage()=" + errSql.getMessage());
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			end();
		}

	}

	/**
	 * 本棚の更新
	 *
	 */
	public void updateBookShelf(BookShelfInfo bookShelfInfo) {
		// title_update_dt is not put into the values, so an update leaves the stored update time
		// as it is.
		ContentValues objContentValues = new ContentValues();
		objContentValues.put("bookshelf_name", bookShelfInfo.getBookShelfName());
		objContentValues.put("disp_flg", bookShelfInfo.getDispFlg());
		objContentValues.put("title_count", bookShelfInfo.getTitleCount());
		objContentValues.put("disp_order", bookShelfInfo.getDispOrder());
		try {
			// Only the row whose bookshelf_id matches is targeted. A missing id changes nothing
			// and raises no error here.
			update(objContentValues, "bookshelf_id" + " = ?", new String[] { String.valueOf(bookShelfInfo.getBookShelfId()) });
		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚を更新します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

	/**
	 * 本棚の更新(複数)
	 *
	 */
	public void updateBookShelves(ArrayList<BookShelfInfo> bookShelves) {
		begin();
		try {
			// Each shelf gets its own ContentValues and update call, all inside the transaction
			// opened by begin.
			for (final BookShelfInfo bookShelf : bookShelves) {
				ContentValues objContentValues = new ContentValues();
				objContentValues.put("bookshelf_name", bookShelf.getBookShelfName());
				objContentValues.put("disp_flg", bookShelf.getDispFlg());
				objContentValues.put("title_count", bookShelf.getTitleCount());
				objContentValues.put("disp_order", bookShelf.getDispOrder());
				update(objContentValues, "bookshelf_id" + " = ?", new String[] { String.valueOf(bookShelf.getBookShelfId()) });
			}
			commit();
		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚を更新します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		} finally {
			end();
		}
	}

	/**
	 * 本棚ソート順の更新
	 *
	 */
	public void updateBookShelfOrders(ArrayList<BookShelfInfo> bookShelfs) {
		int bookshelf_id = 0;
		String bookshelf_name = null;
		int disp_order = 0;

		int len = bookShelfs.size();
		String val[] = null;

		// Each row is updated by its own statement, with no begin or commit. An exception stops
		// the loop, and rows updated before it stay written.
		for (int i = 0; i < len; i++) {
			StringBuilder sqlBuilder1 = new StringBuilder();

			sqlBuilder1
					.append(" UPDATE local_bookshelf_table SET ").append("bookshelf_name").append(" = ?").append(", ").append("disp_order").append(" = ?").append(" WHERE ").append("bookshelf_id").append(" = ?");
			bookshelf_id = bookShelfs.get(i).getBookShelfId();
			bookshelf_name = bookShelfs.get(i).getBookShelfName();
			disp_order = bookShelfs.get(i).getDispOrder();
			val = new String[] { bookshelf_name, String.valueOf(disp_order), String.valueOf(bookshelf_id) };

			try {
				mDataBase.execSQL(sqlBuilder1.toString(), val);
			} catch (SQLiteException errSql) {
				AppLogger.logVerbose("本棚ソート順を更新します:例外処理");
				throw new ExceptionBase(1, "AA", "SQL", "1001");
			}
		}

	}

	/**
	 * 本棚タイトル更新日時の更新
	 *
	 */
	public void updateBookShelfTitleUpdateDates(ArrayList<BookShelfInfo> arrBookShelfs) {
		int bookshelf_id = 0;
		String title_update_dt = null;

		int len = arrBookShelfs.size();
		String vals[] = null;
		StringBuilder sqlBuilder = null;

		// As in updateBookShelfOrders, rows are written one by one, and a failure stops the loop
		// after the earlier rows are already updated.
		for (int i = 0; i < len; i++) {
			sqlBuilder = new StringBuilder();

			sqlBuilder
					.append(" UPDATE local_bookshelf_table SET ").append("title_update_dt").append(" = ?").append(" WHERE ").append("bookshelf_id").append(" = ?");
			bookshelf_id = arrBookShelfs.get(i).getBookShelfId();
			title_update_dt = arrBookShelfs.get(i).getTitleUpdateDate();
			vals = new String[] { title_update_dt, String.valueOf(bookshelf_id) };

			try {
				mDataBase.execSQL(sqlBuilder.toString(), vals);
			} catch (SQLiteException errSql) {
				AppLogger.logVerbose("本棚タイトル更新日時を更新します:例外処理");
				throw new ExceptionBase(1, "AA", "SQL", "1001");
			}
		}

	}

	/**
	 * 本棚のタイトル数を更新
	 *
	 * @param adjustCount
	 *            増減させる冊数
	 */
	public void addTitleCount(int bookShelfId, int adjustCount) {
		StringBuilder sqlBuilder = new StringBuilder();
		// The ids and adjustment are concatenated into the SQL as ints rather than bound. The
		// parentheses keep a negative adjustment valid, e.g. a count of 5 with adjustCount -2
		// gives "5 + (-2 )" = 3.
		sqlBuilder.append(" UPDATE")
				.append(" local_bookshelf_table")
				.append(" SET")
				.append(" title_count= (" +
						" SELECT title_count FROM local_bookshelf_table" +
						" WHERE" +
						" bookshelf_id=" + bookShelfId + ")" +
						" + (" + adjustCount + " )")
				.append(" WHERE bookshelf_id" + "=" + bookShelfId);
		try {
			mDataBase.execSQL(sqlBuilder.toString(), new String[] {});
		} catch (SQLiteException errSql) {
			AppLogger.logVerbose("本棚のタイトル数を更新します:例外処理");
			throw new ExceptionBase(1, "AA", "SQL", "1001");
		}
	}

}
