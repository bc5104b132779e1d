/*
 * Stores and reads one dashboard widgets record, a byte array with a numeric id, in the
 * dashboard_widgets table through Room. insertWidgets writes the row inside a transaction and
 * replaces any row with a clashing key. getWidgets returns a Maybe that reads only the row whose
 * id is 0, so a blob saved under any other id is stored but never read back here.
 */
package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;
import java.util.concurrent.Callable;

public final class DashboardWidgetsDao_Impl implements DashboardWidgetsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DashboardWidgetsBlob> __insertionAdapterOfDashboardWidgetsBlob;

  public DashboardWidgetsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDashboardWidgetsBlob = new EntityInsertionAdapter<DashboardWidgetsBlob>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_widgets` (`blob`,`id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DashboardWidgetsBlob value) {
        // A null byte array is bound as SQL NULL rather than passed to bindBlob.
        if (value.getBlob() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getBlob());
        }
        stmt.bindLong(2, value.getId());
      }
    };
  }

  @Override
  public void insertWidgets(DashboardWidgetsBlob blob) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDashboardWidgetsBlob.insert(blob);
      // Marking success before endTransaction commits the insert; if insert throws, this line is
      // skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<DashboardWidgetsBlob> getWidgets() {
    // The id is fixed at 0, so a row inserted with id 3, for example, is not found and the Maybe
    // completes empty.
    final String _sql = "SELECT * FROM dashboard_widgets WHERE id = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<DashboardWidgetsBlob>() {
      @Override
      public DashboardWidgetsBlob call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final DashboardWidgetsBlob _result;
          if(_cursor.moveToFirst()) {
            final byte[] _tmpBlob;
            _tmpBlob = _cursor.getBlob(_cursorIndexOfBlob);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result = new DashboardWidgetsBlob(_tmpBlob,_tmpId);
          } else {
            // Returning null from the callable makes Maybe.fromCallable complete without a value
            // instead of signalling an error.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is finalized, since each
        // subscription reruns call() with the same statement.
        _statement.release();
      }
    });
  }
}
