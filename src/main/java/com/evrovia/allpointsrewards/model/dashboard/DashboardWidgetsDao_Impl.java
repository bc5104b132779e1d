package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.d;
import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.w.b;
import androidx.room.w.c;

import f.w.a.f_2;

import java.util.concurrent.Callable;

/**
 * Room DAO for the single dashboard widgets row; every write runs inside its own transaction.
 */
public final class DashboardWidgetsDao_Impl implements DashboardWidgetsDao {
  private final k_2 __db;

  private final d<DashboardWidgetsBlob> __insertionAdapterOfDashboardWidgetsBlob;

  public DashboardWidgetsDao_Impl(k_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfDashboardWidgetsBlob = new d<DashboardWidgetsBlob>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert with the same id overwrite the stored blob instead of
        // failing.
        return "INSERT OR REPLACE INTO `dashboard_widgets` (`blob`,`id`) VALUES (?,?)";
      }

      @Override
      public void bind(f_2 stmt, DashboardWidgetsBlob value) {
        // A null blob is written as SQL NULL, and reading it back gives a null byte array.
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
    __db.b();
    // The transaction is ended in finally; only reaching n() marks it successful, so a failed
    // insert is rolled back.
    __db.c();
    try {
      __insertionAdapterOfDashboardWidgetsBlob.insert(blob);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public k.c.k_2<DashboardWidgetsBlob> getWidgets() {
    // Only the row with id 0 is read, so widgets saved under any other id are never returned.
    final String _sql = "SELECT * FROM dashboard_widgets WHERE id = 0 LIMIT 1";
    final n_2 _statement = n_2.b(_sql, 0);
    return k.c.k_2.a(new Callable<DashboardWidgetsBlob>() {
      @Override
      public DashboardWidgetsBlob call() {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBlob = b.b(_cursor, "blob");
          final int _cursorIndexOfId = b.b(_cursor, "id");
          final DashboardWidgetsBlob _result;
          if(_cursor.moveToFirst()) {
            final byte[] _tmpBlob;
            _tmpBlob = _cursor.getBlob(_cursorIndexOfBlob);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result = new DashboardWidgetsBlob(_tmpBlob,_tmpId);
          } else {
            // When no row exists the callable returns null rather than throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query statement only when the callable is garbage collected, so it can be
        // run more than once.
        _statement.f();
      }
    });
  }
}
