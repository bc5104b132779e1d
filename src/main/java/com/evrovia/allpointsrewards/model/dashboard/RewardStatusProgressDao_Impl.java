/*
 * Caches reward progress entries, each a reward id, a title, a progress count and a max, in
 * dashboard_reward_status_progress, and looks them up by reward id. insertRewardStatusProgress
 * writes one entity in a transaction and replaces a row with a clashing key.
 * deleteRewardStatusProgressByRewardId removes the rows for an id and returns how many went.
 * getRewardStatusProgressByRewardId returns a Single that fails with EmptyResultSetException when
 * no row matches. The delete reuses a shared compiled statement, while the lookup binds its id
 * into a pooled query when the method is called, not when the Single is subscribed.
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

public final class RewardStatusProgressDao_Impl implements RewardStatusProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardStatusProgressEntity> __insertionAdapterOfRewardStatusProgressEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRewardStatusProgressByRewardId;

  public RewardStatusProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardStatusProgressEntity = new EntityInsertionAdapter<RewardStatusProgressEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_reward_status_progress` (`reward_id`,`title`,`progress`,`max`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RewardStatusProgressEntity value) {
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
        stmt.bindLong(3, value.getProgress());
        stmt.bindLong(4, value.getMax());
      }
    };
    this.__preparedStmtOfDeleteRewardStatusProgressByRewardId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_reward_status_progress WHERE reward_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRewardStatusProgress(RewardStatusProgressEntity rewardStatusProgress) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRewardStatusProgressEntity.insert(rewardStatusProgress);
      // If the insert throws, success is never marked and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRewardStatusProgressByRewardId(String rewardId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRewardStatusProgressByRewardId.acquire();
    // A null id is bound as SQL NULL, and since reward_id = NULL is never true in SQL, the delete
    // then removes 0 rows.
    if (rewardId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, rewardId);
    }
    // The statement is bound before the transaction opens, and it is released in finally only
    // after the transaction ends, even when execution throws.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRewardStatusProgressByRewardId.release(_stmt);
    }
  }

  @Override
  public Single<RewardStatusProgressEntity> getRewardStatusProgressByRewardId(String rewardId) {
    final String _sql = "SELECT * FROM dashboard_reward_status_progress WHERE reward_id = ? LIMIT 1";
    // The 1 reserves one argument slot for the reward id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (rewardId == null) {
      _statement.bindNull(1);
    } else {
      // The id is bound now, so each subscription to the returned Single looks up this same id.
      _statement.bindString(1, rewardId);
    }
    return RxRoom.createSingle(new Callable<RewardStatusProgressEntity>() {
      @Override
      public RewardStatusProgressEntity call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRewardId = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "max");
          final RewardStatusProgressEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpRewardId;
            _tmpRewardId = _cursor.getString(_cursorIndexOfRewardId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final int _tmpMax;
            _tmpMax = _cursor.getInt(_cursorIndexOfMax);
            _result = new RewardStatusProgressEntity(_tmpRewardId,_tmpTitle,_tmpProgress,_tmpMax);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing row becomes an error: for a null id, or an id
          // with no row, subscribers get EmptyResultSetException naming the SQL.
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
        // The pooled query stays bound until this callable is finalized, since the Single may be
        // subscribed more than once.
        _statement.release();
      }
    });
  }
}
