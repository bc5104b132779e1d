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
 * Room DAO for previous_location_items, keeping saved locations keyed by id with an optional
 * epoch.
 */
@SuppressWarnings("unchecked")
public final class PreviousLocationItemDao_Impl implements PreviousLocationItemDao {
  private final k_2 __db;

  private final androidx.room.d<PreviousLocationItem> __insertionAdapterOfPreviousLocationItem;

  public PreviousLocationItemDao_Impl(k_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreviousLocationItem = new androidx.room.d<PreviousLocationItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `previous_location_items` (`previous_location_item_id`,`reference`,`title`,`epoch`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, PreviousLocationItem value) {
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
        // The epoch is a nullable Long, so a missing value is stored as NULL instead of as 0.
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
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfPreviousLocationItem.insert(locationItem);
      __db.n();
    } finally {
      __db.f();
    }
  }

  /**
   * Returns at most limit rows, newest epoch first; rows with a NULL epoch sort last in descending
   * order.
   */
  @Override
  public y<List<PreviousLocationItem>> getLatestItems(final int limit) {
    final String _sql = "SELECT * FROM previous_location_items ORDER BY epoch DESC LIMIT ?";
    final n_2 _statement = n_2.b(_sql, 1);
    int _argIndex = 1;
    // In SQLite a negative LIMIT means no limit, so a negative value returns every row.
    _statement.bindLong(_argIndex, limit);
    return p_2.a(new Callable<List<PreviousLocationItem>>() {
      @Override
      public List<PreviousLocationItem> call() {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b.b(_cursor, "previous_location_item_id");
          final int _cursorIndexOfReference = b.b(_cursor, "reference");
          final int _cursorIndexOfTitle = b.b(_cursor, "title");
          final int _cursorIndexOfEpoch = b.b(_cursor, "epoch");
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
            // The null check is needed because getLong returns 0 for NULL, which would turn a
            // missing epoch into zero.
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

      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }
}
