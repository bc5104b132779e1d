/*
 * Records previously used locations in previous_locations_table and returns the most recent ones
 * ordered by epoch. The insert uses INSERT OR REPLACE and binds NULL for any absent field,
 * including id. The read builds each item with the no-argument constructor and setters, and keeps
 * a NULL epoch as a null Long rather than turning it into 0.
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
public final class PreviousLocationItemDao_Impl implements PreviousLocationItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PreviousLocationItem> __insertionAdapterOfPreviousLocationItem;

  public PreviousLocationItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreviousLocationItem = new EntityInsertionAdapter<PreviousLocationItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `previous_locations_table` (`id`,`reference`,`place_title`,`epoch`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreviousLocationItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getReference() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReference());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        // epoch is a boxed Long, so null becomes SQL NULL. SQLite sorts NULL lowest, so under
        // ORDER BY epoch DESC such rows come after every timestamp.
        if (value.getEpoch() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getEpoch());
        }
      }
    };
  }

  @Override
  public void insertLocationItem(final PreviousLocationItem locationItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPreviousLocationItem.insert(locationItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * limit is bound at call time. With stored epochs 5, 9, 7 and 1 and a limit of 3, the result
   * holds the items with 9, 7 and 5, in that order. In SQLite a negative LIMIT means no limit.
   */
  @Override
  public Single<List<PreviousLocationItem>> getLatestItems(final int limit) {
    final String _sql = "SELECT * FROM previous_locations_table ORDER BY epoch DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new Callable<List<PreviousLocationItem>>() {
      @Override
      public List<PreviousLocationItem> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "place_title");
          final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
          final List<PreviousLocationItem> _result = new ArrayList<PreviousLocationItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PreviousLocationItem _item;
            _item = new PreviousLocationItem();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            _item.setReference(_tmpReference);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final Long _tmpEpoch;
            // isNull is checked first because getLong has no way to return NULL, which would turn
            // a missing timestamp into epoch 0.
            if (_cursor.isNull(_cursorIndexOfEpoch)) {
              _tmpEpoch = null;
            } else {
              _tmpEpoch = _cursor.getLong(_cursorIndexOfEpoch);
            }
            _item.setEpoch(_tmpEpoch);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released when the Callable is collected, since each subscription runs the
      // same bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
