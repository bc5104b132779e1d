package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.d;
import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.p_2;
import androidx.room.s;
import androidx.room.w.b;
import androidx.room.w.c;

import f.w.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k.c.y;

/**
 * Room DAO for the featured deals carousel table; writes run in transactions, and the read query
 * is built once and reused for each subscription.
 */
public final class FeaturedDealsDao_Impl implements FeaturedDealsDao {
  private final k_2 __db;

  private final d<FeaturedDealsEntity> __insertionAdapterOfFeaturedDealsEntity;

  private final s __preparedStmtOfDeleteAllFeaturedDeals;

  public FeaturedDealsDao_Impl(k_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeaturedDealsEntity = new d<FeaturedDealsEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means deals whose key matches an existing row overwrite it instead of
        // aborting the batch.
        return "INSERT OR REPLACE INTO `dashboard_carousel_featured_deals` (`deal_id`,`image_url`) VALUES (?,?)";
      }

      @Override
      public void bind(f_2 stmt, FeaturedDealsEntity value) {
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
    this.__preparedStmtOfDeleteAllFeaturedDeals = new s(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_carousel_featured_deals";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertFeaturedDeals(List<FeaturedDealsEntity> featuredDeals) {
    __db.b();
    __db.c();
    try {
      // All deals go in one transaction: one failure rolls back the whole list. The returned ids
      // follow the input order.
      List<Long> _result = __insertionAdapterOfFeaturedDealsEntity.insertAndReturnIdsList(featuredDeals);
      __db.n();
      return _result;
    } finally {
      __db.f();
    }
  }

  @Override
  public int deleteAllFeaturedDeals() {
    __db.b();
    // The prepared delete statement is acquired before the transaction and released after it ends,
    // in finally, so it returns to the pool even when the delete throws.
    final f_2 _stmt = __preparedStmtOfDeleteAllFeaturedDeals.acquire();
    __db.c();
    try {
      // Returns the number of rows removed; an empty table gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.n();
      return _result;
    } finally {
      __db.f();
      __preparedStmtOfDeleteAllFeaturedDeals.release(_stmt);
    }
  }

  @Override
  public y<List<FeaturedDealsEntity>> getAllFeaturedDeals() {
    // No ORDER BY, so rows come back in whatever order the database chooses.
    final String _sql = "SELECT * FROM dashboard_carousel_featured_deals";
    final n_2 _statement = n_2.b(_sql, 0);
    return p_2.a(new Callable<List<FeaturedDealsEntity>>() {
      @Override
      public List<FeaturedDealsEntity> call() {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDealId = b.b(_cursor, "deal_id");
          final int _cursorIndexOfImageUrl = b.b(_cursor, "image_url");
          // Sizing the list by getCount gives the exact capacity; an empty table yields an empty
          // list, never null.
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
        _statement.f();
      }
    });
  }
}
