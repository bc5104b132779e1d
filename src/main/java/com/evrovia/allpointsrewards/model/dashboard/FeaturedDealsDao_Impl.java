/*
 * Keeps the deals for the dashboard carousel in the dashboard_carousel_featured_deals table, each
 * row a deal id and an image URL. insertFeaturedDeals writes a list in one transaction and returns
 * a row id per entity. deleteAllFeaturedDeals empties the table and returns the count removed.
 * getAllFeaturedDeals returns a Single that reads every row each time it is subscribed. Inserts
 * replace only rows with a clashing key, so dropping deals that are no longer wanted takes a
 * delete before the insert.
 */
package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

public final class FeaturedDealsDao_Impl implements FeaturedDealsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeaturedDealsEntity> __insertionAdapterOfFeaturedDealsEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFeaturedDeals;

  public FeaturedDealsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeaturedDealsEntity = new EntityInsertionAdapter<FeaturedDealsEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a deal whose key matches an existing row overwrites it instead of
        // failing the whole batch.
        return "INSERT OR REPLACE INTO `dashboard_carousel_featured_deals` (`deal_id`,`image_url`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeaturedDealsEntity value) {
        if (value.getDealId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDealId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
      }
    };
    this.__preparedStmtOfDeleteAllFeaturedDeals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_carousel_featured_deals";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertFeaturedDeals(List<FeaturedDealsEntity> featuredDeals) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in one transaction, so a failure partway through leaves none of them
      // stored; the returned ids follow the input order.
      List<Long> _result = __insertionAdapterOfFeaturedDealsEntity.insertAndReturnIdsList(featuredDeals);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllFeaturedDeals() {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is borrowed from a shared pool and handed back in finally, even if
    // executing it throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFeaturedDeals.acquire();
    __db.beginTransaction();
    try {
      // Gives the number of rows removed, which is 0 for a table that is already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFeaturedDeals.release(_stmt);
    }
  }

  @Override
  public Single<List<FeaturedDealsEntity>> getAllFeaturedDeals() {
    final String _sql = "SELECT * FROM dashboard_carousel_featured_deals";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<FeaturedDealsEntity>>() {
      @Override
      public List<FeaturedDealsEntity> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDealId = CursorUtil.getColumnIndexOrThrow(_cursor, "deal_id");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          // An empty table yields an empty list, so the Single succeeds rather than failing.
          final List<FeaturedDealsEntity> _result = new ArrayList<FeaturedDealsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FeaturedDealsEntity _item;
            final String _tmpDealId;
            _tmpDealId = _cursor.getString(_cursorIndexOfDealId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item = new FeaturedDealsEntity(_tmpDealId,_tmpImageUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released when the callable is finalized, because every subscription reruns
        // call() with it.
        _statement.release();
      }
    });
  }
}
