package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.p_2;
import androidx.room.w.b;
import androidx.room.w.c;

import f.w.a.f_2;

import java.util.List;
import java.util.concurrent.Callable;

import k.c.y;

/**
 * Room DAO for zipline_stores, looked up by integer store id.
 */
@SuppressWarnings("unchecked")
public final class ZiplineStoreDao_Impl implements ZiplineStoreDao {
  private final k_2 __db;

  private final androidx.room.d<ZiplineStore> __insertionAdapterOfZiplineStore;

  public ZiplineStoreDao_Impl(k_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfZiplineStore = new androidx.room.d<ZiplineStore>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means resending the store list refreshes rows with the same id rather
        // than failing.
        return "INSERT OR REPLACE INTO `zipline_stores` (`zipline_store_id`,`name`,`address`) VALUES (?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, ZiplineStore value) {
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

  @Override
  public void insertZiplineStores(final List<ZiplineStore> stores) {
    __db.b();
    __db.c();
    try {
      // The whole list goes in one transaction, so it is stored fully or not at all.
      __insertionAdapterOfZiplineStore.insert(stores);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public y<ZiplineStore> getStore(final int ziplineStoreId) {
    // LIMIT 1 takes only the first matching row even if several share the id.
    final String _sql = "SELECT * FROM zipline_stores WHERE zipline_store_id = ? LIMIT 1";
    final n_2 _statement = n_2.b(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ziplineStoreId);
    return p_2.a(new Callable<ZiplineStore>() {
      @Override
      public ZiplineStore call() {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b.b(_cursor, "zipline_store_id");
          final int _cursorIndexOfName = b.b(_cursor, "name");
          final int _cursorIndexOfAddress = b.b(_cursor, "address");
          final ZiplineStore _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // The id is read with getInt to match the int parameter; values outside the int range
            // would be truncated.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _result = new ZiplineStore(_tmpId,_tmpName,_tmpAddress);
          } else {
            _result = null;
          }
          // A missing store fails the stream with Room's empty-result exception instead of
          // emitting null.
          if(_result == null) {
            throw new androidx.room.b("Query returned empty result set: " + _statement.a());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }
}
