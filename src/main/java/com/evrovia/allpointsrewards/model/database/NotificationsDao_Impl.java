/*
 * Stores in-app notifications in notifications_table and reads them back in three forms: a plain
 * list, a LiveData of the newest backendId, or a paging source. The constructor builds two
 * adapters once. The insertion adapter binds eleven nullable string fields in a fixed column
 * order, and the deletion adapter binds only the value kept in backendId. Each write opens its own
 * transaction, and a write that throws is rolled back. Every read sorts by backendId descending
 * and rebuilds each object by passing the columns to the constructor in the same order the insert
 * binds them.
 */
package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.evrovia.allpointsrewards.model.InAppNotification;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class NotificationsDao_Impl implements NotificationsDao {
  /**
   * Database handle shared by both adapters and by every transaction and query in this class; the
   * adapters are tied to it when they are built.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert statement; with INSERT OR REPLACE, a row that clashes on a primary or unique
   * key is deleted and the new row is written, so inserting an existing notification again
   * overwrites it instead of failing.
   */
  private final EntityInsertionAdapter<InAppNotification> __insertionAdapterOfInAppNotification;

  /**
   * Reusable delete statement; its handle methods return how many rows each delete removed.
   */
  private final EntityDeletionOrUpdateAdapter<InAppNotification> __deletionAdapterOfInAppNotification;

  public NotificationsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInAppNotification = new EntityInsertionAdapter<InAppNotification>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `notifications_table` (`action`,`color_code`,`count`,`notification_id`,`header_text`,`image_icon_url`,`backendId`,`info_text`,`reward_info_id`,`notification_type`,`service`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InAppNotification value) {
        // Each of the eleven placeholders gets either bindNull or bindString, so a missing field
        // is stored as SQL NULL. Indexes 1 to 11 must stay in step with the column list in
        // createQuery.
        if (value.getAction() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAction());
        }
        if (value.getColorCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getColorCode());
        }
        if (value.getCount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCount());
        }
        // getEntityId is stored in the notification_id column, not in backendId; the
        // read paths map it back the same way.
        if (value.getEntityId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEntityId());
        }
        if (value.getHeaderText() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeaderText());
        }
        if (value.getImageIconUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageIconUrl());
        }
        // getInAppNotificationId is written to backendId, the column that deletion and all three
        // sorted reads key on.
        if (value.getInAppNotificationId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInAppNotificationId());
        }
        if (value.getInfoText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getInfoText());
        }
        if (value.getRewardInfoId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRewardInfoId());
        }
        if (value.getNotificationType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNotificationType());
        }
        if (value.getService() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getService());
        }
      }
    };
    this.__deletionAdapterOfInAppNotification = new EntityDeletionOrUpdateAdapter<InAppNotification>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on backendId only, so the other fields of the passed
        // object play no part in which row is removed.
        return "DELETE FROM `notifications_table` WHERE `backendId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InAppNotification value) {
        // A null id binds NULL, and `backendId = NULL` is never true in SQL, so that notification
        // deletes nothing and adds 0 to the count.
        if (value.getInAppNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInAppNotificationId());
        }
      }
    };
  }

  /**
   * Writes one notification in its own transaction; if insert throws, setTransactionSuccessful is
   * skipped and endTransaction in finally rolls the write back.
   */
  @Override
  public void insertNotification(final InAppNotification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInAppNotification.insert(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list goes in one transaction, so either every row is written or, if an exception is
   * thrown, none is. A later element with the same key replaces an earlier one under INSERT OR
   * REPLACE.
   */
  @Override
  public void insertNotifications(final List<InAppNotification> notifications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInAppNotification.insert(notifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the delete removed, which is 0 when no row has the given backendId.
   */
  @Override
  public int deleteNotification(final InAppNotification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfInAppNotification.handle(notification);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete for each element and sums the counts. For example, passing
   * three notifications of which two are stored returns 2. All the deletes commit or roll back
   * together.
   */
  @Override
  public int deleteNotifications(final List<InAppNotification> notifications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfInAppNotification.handleMultiple(notifications);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the query on the calling thread and returns a fully built list; an empty table gives an
   * empty list, not null.
   */
  @Override
  public List<InAppNotification> getRawNotifications() {
    final String _sql = "SELECT * FROM `notifications_table` ORDER by backendId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException instead of reading the wrong column.
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "color_code");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfHeaderText = CursorUtil.getColumnIndexOrThrow(_cursor, "header_text");
      final int _cursorIndexOfImageIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_icon_url");
      final int _cursorIndexOfInAppNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfInfoText = CursorUtil.getColumnIndexOrThrow(_cursor, "info_text");
      final int _cursorIndexOfRewardInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_info_id");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
      // The list is sized from the cursor's row count so it does not have to grow while it fills.
      final List<InAppNotification> _result = new ArrayList<InAppNotification>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InAppNotification _item;
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        final String _tmpColorCode;
        _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        final String _tmpCount;
        _tmpCount = _cursor.getString(_cursorIndexOfCount);
        final String _tmpEntityId;
        _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        final String _tmpHeaderText;
        _tmpHeaderText = _cursor.getString(_cursorIndexOfHeaderText);
        final String _tmpImageIconUrl;
        _tmpImageIconUrl = _cursor.getString(_cursorIndexOfImageIconUrl);
        final String _tmpInAppNotificationId;
        _tmpInAppNotificationId = _cursor.getString(_cursorIndexOfInAppNotificationId);
        final String _tmpInfoText;
        _tmpInfoText = _cursor.getString(_cursorIndexOfInfoText);
        final String _tmpRewardInfoId;
        _tmpRewardInfoId = _cursor.getString(_cursorIndexOfRewardInfoId);
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpService;
        _tmpService = _cursor.getString(_cursorIndexOfService);
        // The constructor arguments are all strings in the insert's column order. Swapping two of
        // them would still compile but would silently move values between fields.
        _item = new InAppNotification(_tmpAction,_tmpColorCode,_tmpCount,_tmpEntityId,_tmpHeaderText,_tmpImageIconUrl,_tmpInAppNotificationId,_tmpInfoText,_tmpRewardInfoId,_tmpNotificationType,_tmpService);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released in finally, so both are freed even
      // when row mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData that runs the query again whenever a write invalidates notifications_table.
   * It emits the top backendId, or null when the table is empty.
   */
  @Override
  public LiveData<String> getLatestNotificationId() {
    // Sorting is by the text value of backendId, so "9" comes after "10"; the newest
    // id is the largest only if ids sort correctly as strings.
    final String _sql = "SELECT backendId FROM `notifications_table` ORDER by backendId DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means each run is not wrapped in a transaction. The Callable runs again
    // on every invalidation while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[] {"notifications_table"}, false, new Callable<String>() {
      @Override
      public String call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Only column 0 of the first row is read; an empty table yields null rather than an
          // exception.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same statement serves every run of the Callable, so it is released only when the
      // Callable is garbage-collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Each call to create builds a new LimitOffsetDataSource over the same statement. It reads the
   * backendId-descending result one page at a time with LIMIT and OFFSET, so with pages of 20 the
   * second page holds rows 21 to 40. It is invalidated when notifications_table changes.
   */
  @Override
  public androidx.paging.DataSource.Factory<Integer, InAppNotification> getNotifications() {
    final String _sql = "SELECT * FROM `notifications_table` ORDER by backendId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new androidx.paging.DataSource.Factory<Integer, InAppNotification>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<InAppNotification> create() {
        return new androidx.room.paging.LimitOffsetDataSource<InAppNotification>(__db, _statement, false, new String[] {"notifications_table"}) {
          @Override
          protected List<InAppNotification> convertRows(Cursor cursor) {
            // Column positions are looked up again for each page, because every page is read from
            // a fresh cursor.
            final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(cursor, "action");
            final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(cursor, "color_code");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(cursor, "notification_id");
            final int _cursorIndexOfHeaderText = CursorUtil.getColumnIndexOrThrow(cursor, "header_text");
            final int _cursorIndexOfImageIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_icon_url");
            final int _cursorIndexOfInAppNotificationId = CursorUtil.getColumnIndexOrThrow(cursor, "backendId");
            final int _cursorIndexOfInfoText = CursorUtil.getColumnIndexOrThrow(cursor, "info_text");
            final int _cursorIndexOfRewardInfoId = CursorUtil.getColumnIndexOrThrow(cursor, "reward_info_id");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(cursor, "notification_type");
            final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(cursor, "service");
            final List<InAppNotification> _result = new ArrayList<InAppNotification>(cursor.getCount());
            while (cursor.moveToNext()) {
              final InAppNotification _item;
              final String _tmpAction;
              _tmpAction = cursor.getString(_cursorIndexOfAction);
              final String _tmpColorCode;
              _tmpColorCode = cursor.getString(_cursorIndexOfColorCode);
              final String _tmpCount;
              _tmpCount = cursor.getString(_cursorIndexOfCount);
              final String _tmpEntityId;
              _tmpEntityId = cursor.getString(_cursorIndexOfEntityId);
              final String _tmpHeaderText;
              _tmpHeaderText = cursor.getString(_cursorIndexOfHeaderText);
              final String _tmpImageIconUrl;
              _tmpImageIconUrl = cursor.getString(_cursorIndexOfImageIconUrl);
              final String _tmpInAppNotificationId;
              _tmpInAppNotificationId = cursor.getString(_cursorIndexOfInAppNotificationId);
              final String _tmpInfoText;
              _tmpInfoText = cursor.getString(_cursorIndexOfInfoText);
              final String _tmpRewardInfoId;
              _tmpRewardInfoId = cursor.getString(_cursorIndexOfRewardInfoId);
              final String _tmpNotificationType;
              _tmpNotificationType = cursor.getString(_cursorIndexOfNotificationType);
              final String _tmpService;
              _tmpService = cursor.getString(_cursorIndexOfService);
              // This uses the same argument order as the other list read and the insert binding;
              // the three must change together.
              _item = new InAppNotification(_tmpAction,_tmpColorCode,_tmpCount,_tmpEntityId,_tmpHeaderText,_tmpImageIconUrl,_tmpInAppNotificationId,_tmpInfoText,_tmpRewardInfoId,_tmpNotificationType,_tmpService);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
