/*
 * Stores records with an integer id, a name and an address in zipline_store_table and looks one up
 * by id through an RxJava Single. The batch insert writes the whole list in one transaction with
 * INSERT OR REPLACE. The lookup turns a missing id into an EmptyResultSetException error instead
 * of a null value.
 */
package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

@SuppressWarnings("unchecked")
public final class ZiplineStoreDao_Impl implements ZiplineStoreDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ZiplineStore> __insertionAdapterOfZiplineStore;

  public ZiplineStoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfZiplineStore = new EntityInsertionAdapter<ZiplineStore>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `zipline_store_table` (`id`,`name`,`address`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZiplineStore value) {
        // id is a primitive bound as a long, so it is never NULL; only name and address can be.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
      }
    };
  }

  /**
   * All stores are written in one transaction, so a failure part-way through the list leaves none
   * of its rows.
   */
  @Override
  public void insertZiplineStores(final List<ZiplineStore> stores) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfZiplineStore.insert(stores);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<ZiplineStore> getStore(final int ziplineStoreId) {
    // Only the first row is read, even if several share the id.
    final String _sql = "SELECT * FROM zipline_store_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding. It is fixed at call time, so each new
    // subscription repeats the same lookup.
    _statement.bindLong(_argIndex, ziplineStoreId);
    return RxRoom.createSingle(new Callable<ZiplineStore>() {
      @Override
      public ZiplineStore call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final ZiplineStore _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // id is read back with getInt, matching the int id that getStore takes.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _result = new ZiplineStore(_tmpId,_tmpName,_tmpAddress);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result becomes an error delivered to the
          // subscriber's onError, with the SQL text in the message.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when the Callable is garbage-collected, so it stays usable
      // for later subscriptions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
