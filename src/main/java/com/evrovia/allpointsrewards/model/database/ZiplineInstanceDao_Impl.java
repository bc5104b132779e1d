package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.p_2;
import androidx.room.w.b;
import androidx.room.w.c;

import f.w.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k.c.y;

/**
 * Room DAO for zipline_instances, which holds session ids paired with tokens.
 */
@SuppressWarnings("unchecked")
public final class ZiplineInstanceDao_Impl implements ZiplineInstanceDao {
  private final k_2 __db;

  private final androidx.room.d<ZiplineInstance> __insertionAdapterOfZiplineInstance;

  public ZiplineInstanceDao_Impl(k_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfZiplineInstance = new androidx.room.d<ZiplineInstance>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row with an existing key overwrite the stored session and
        // token.
        return "INSERT OR REPLACE INTO `zipline_instances` (`session_id`,`token`) VALUES (?,?)";
      }

      @Override
      public void bind(f_2 stmt, ZiplineInstance value) {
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

  @Override
  public void insertZiplineInstance(final ZiplineInstance ziplineInstance) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfZiplineInstance.insert(ziplineInstance);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public y<List<ZiplineInstance>> getAll() {
    final String _sql = "SELECT * FROM zipline_instances";
    final n_2 _statement = n_2.b(_sql, 0);
    // Reads every stored instance each time the stream is subscribed and emits an empty list when
    // there are none.
    return p_2.a(new Callable<List<ZiplineInstance>>() {
      @Override
      public List<ZiplineInstance> call() {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = b.b(_cursor, "session_id");
          final int _cursorIndexOfToken = b.b(_cursor, "token");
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

      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }
}
