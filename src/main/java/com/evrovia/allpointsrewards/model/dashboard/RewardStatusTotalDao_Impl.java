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

import java.util.concurrent.Callable;

import k.c.y;

/**
 * Room DAO for per-reward total rows keyed by reward_id; it has the same structure as the progress
 * DAO.
 */
public final class RewardStatusTotalDao_Impl implements RewardStatusTotalDao {
  private final k_2 __db;

  private final d<RewardStatusTotalEntity> __insertionAdapterOfRewardStatusTotalEntity;

  private final s __preparedStmtOfDeleteRewardStatusTotalByRewardId;

  public RewardStatusTotalDao_Impl(k_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardStatusTotalEntity = new d<RewardStatusTotalEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing reward_id replace that row's title and
        // total.
        return "INSERT OR REPLACE INTO `dashboard_reward_status_total` (`reward_id`,`title`,`total`) VALUES (?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, RewardStatusTotalEntity value) {
        if (value.getRewardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRewardId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        // The total is stored as a long but read back with getInt, so totals above the int range
        // are not preserved.
        stmt.bindLong(3, value.getTotal());
      }
    };
    this.__preparedStmtOfDeleteRewardStatusTotalByRewardId = new s(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_reward_status_total WHERE reward_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRewardStatusTotal(RewardStatusTotalEntity rewardStatusTotal) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfRewardStatusTotalEntity.insert(rewardStatusTotal);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public int deleteRewardStatusTotalByRewardId(String rewardId) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDeleteRewardStatusTotalByRewardId.acquire();
    // Binding NULL makes the WHERE clause match nothing, so a null id deletes 0 rows.
    if (rewardId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, rewardId);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.n();
      return _result;
    } finally {
      // The transaction ends before the statement is released, and both happen even when the
      // delete throws.
      __db.f();
      __preparedStmtOfDeleteRewardStatusTotalByRewardId.release(_stmt);
    }
  }

  @Override
  public y<RewardStatusTotalEntity> getRewardStatusTotalByRewardId(String rewardId) {
    final String _sql = "SELECT * FROM dashboard_reward_status_total WHERE reward_id = ? LIMIT 1";
    // The single argument is bound when the query is built, so the source always queries the id it
    // was created with.
    final n_2 _statement = n_2.b(_sql, 1);
    if (rewardId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, rewardId);
    }
    return p_2.a(new Callable<RewardStatusTotalEntity>() {
      @Override
      public RewardStatusTotalEntity call() {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRewardId = b.b(_cursor, "reward_id");
          final int _cursorIndexOfTitle = b.b(_cursor, "title");
          final int _cursorIndexOfTotal = b.b(_cursor, "total");
          final RewardStatusTotalEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpRewardId;
            _tmpRewardId = _cursor.getString(_cursorIndexOfRewardId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpTotal;
            _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
            _result = new RewardStatusTotalEntity(_tmpRewardId,_tmpTitle,_tmpTotal);
          } else {
            _result = null;
          }
          // A missing row is reported as an exception carrying the SQL, never as a null item.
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
        // Releasing the statement is left to finalization, so it stays usable for repeated
        // subscriptions.
        _statement.f();
      }
    });
  }
}
