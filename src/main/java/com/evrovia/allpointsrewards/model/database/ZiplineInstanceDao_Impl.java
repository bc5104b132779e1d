/*
 * Saves session-id and token pairs in zipline_instance_table and reads back at most one of them,
 * as a list, through an RxJava Single. A missing value is written as NULL. The insert replaces any
 * existing row that clashes on a key.
 */
package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

@SuppressWarnings("unchecked")
public final class ZiplineInstanceDao_Impl implements ZiplineInstanceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ZiplineInstance> __insertionAdapterOfZiplineInstance;

  public ZiplineInstanceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfZiplineInstance = new EntityInsertionAdapter<ZiplineInstance>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `zipline_instance_table` (`sessionId`,`token`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZiplineInstance value) {
        if (value.getSessionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSessionId());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
      }
    };
  }

  /**
   * Each insert runs in its own transaction; a failure is rolled back before the exception reaches
   * the caller.
   */
  @Override
  public void insertZiplineInstance(final ZiplineInstance ziplineInstance) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfZiplineInstance.insert(ziplineInstance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * LIMIT 1 with no ORDER BY means the list holds zero or one element. When several rows exist,
   * SQL does not fix which one is returned.
   */
  @Override
  public Single<List<ZiplineInstance>> getAll() {
    final String _sql = "SELECT * FROM zipline_instance_table LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<ZiplineInstance>>() {
      @Override
      public List<ZiplineInstance> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          // An empty table gives an empty list, not an error, unlike the single-object lookups
          // that throw EmptyResultSetException.
          final List<ZiplineInstance> _result = new ArrayList<ZiplineInstance>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ZiplineInstance _item;
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            _item = new ZiplineInstance(_tmpSessionId,_tmpToken);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released when the Callable is collected, because the Single can be
      // subscribed more than once with the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
