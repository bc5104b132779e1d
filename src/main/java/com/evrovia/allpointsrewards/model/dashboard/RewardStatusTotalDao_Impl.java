/*
 * Caches one total per reward, made of a reward id, a title and an integer total, in
 * dashboard_reward_status_total. insertRewardStatusTotal writes an entity in a transaction and
 * replaces a row on key conflict. deleteRewardStatusTotalByRewardId removes the rows for an id and
 * returns the count. getRewardStatusTotalByRewardId returns a Single that errors with
 * EmptyResultSetException when nothing matches. The lookup query is acquired and bound when the
 * method is called, and it is released only once its callable is finalized.
 */
package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public final class RewardStatusTotalDao_Impl implements RewardStatusTotalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardStatusTotalEntity> __insertionAdapterOfRewardStatusTotalEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRewardStatusTotalByRewardId;

  public RewardStatusTotalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardStatusTotalEntity = new EntityInsertionAdapter<RewardStatusTotalEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a second insert whose key matches an existing row overwrites that row
        // rather than throwing.
        return "INSERT OR REPLACE INTO `dashboard_reward_status_total` (`reward_id`,`title`,`total`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RewardStatusTotalEntity value) {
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
        stmt.bindLong(3, value.getTotal());
      }
    };
    this.__preparedStmtOfDeleteRewardStatusTotalByRewardId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_reward_status_total WHERE reward_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRewardStatusTotal(RewardStatusTotalEntity rewardStatusTotal) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRewardStatusTotalEntity.insert(rewardStatusTotal);
      // Reached only if the insert succeeded, in which case endTransaction commits; otherwise
      // endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRewardStatusTotalByRewardId(String rewardId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRewardStatusTotalByRewardId.acquire();
    // A null id binds SQL NULL, and reward_id = NULL matches nothing, so a null id deletes 0 rows.
    if (rewardId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, rewardId);
    }
    __db.beginTransaction();
    try {
      // Returns the affected row count, for example 1 when a single row had this id and 0 when
      // none did.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Hands the compiled statement back to the shared pool after the transaction, even when the
      // delete throws.
      __preparedStmtOfDeleteRewardStatusTotalByRewardId.release(_stmt);
    }
  }

  @Override
  public Single<RewardStatusTotalEntity> getRewardStatusTotalByRewardId(String rewardId) {
    final String _sql = "SELECT * FROM dashboard_reward_status_total WHERE reward_id = ? LIMIT 1";
    // Reserves one argument slot for the reward id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (rewardId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, rewardId);
    }
    return RxRoom.createSingle(new Callable<RewardStatusTotalEntity>() {
      @Override
      public RewardStatusTotalEntity call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRewardId = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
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
          // A Single cannot carry null, so a missing row turns into an error; an id that was never
          // inserted, for example, yields EmptyResultSetException with the query text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released at finalization because each subscription runs call() again
        // against this same bound query.
        _statement.release();
      }
    });
  }
}
