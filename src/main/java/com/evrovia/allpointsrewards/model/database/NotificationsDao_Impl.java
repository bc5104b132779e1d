package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.w.b;
import androidx.room.w.c;

import com.evrovia.allpointsrewards.model.InAppNotification;

import f.w.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the notifications table; every method shares one database object and does its
 * writes inside a transaction.
 */
@SuppressWarnings("unchecked")
public final class NotificationsDao_Impl implements NotificationsDao {
  private final k_2 __db;

  private final androidx.room.d<InAppNotification> __insertionAdapterOfInAppNotification;

  private final androidx.room.c<InAppNotification> __deletionAdapterOfInAppNotification;

  public NotificationsDao_Impl(k_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfInAppNotification = new androidx.room.d<InAppNotification>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row with a conflicting key is replaced rather than rejected,
        // so re-inserting the same notification overwrites it.
        return "INSERT OR REPLACE INTO `notifications` (`action`,`color_code`,`count`,`notification_id`,`header_text`,`image_icon_url`,`in_app_notification_id`,`info_text`,`reward_info_id`,`notification_type`,`service`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, InAppNotification value) {
        // Null strings go in as SQL NULL, so a missing field is stored as NULL rather than as an
        // empty string.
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
        // getEntityId is stored in the notification_id column, not in in_app_notification_id; the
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
    this.__deletionAdapterOfInAppNotification = new androidx.room.c<InAppNotification>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on in_app_notification_id only, so the other fields of the passed
        // object play no part in which row is removed.
        return "DELETE FROM `notifications` WHERE `in_app_notification_id` = ?";
      }

      @Override
      public void bind(f_2 stmt, InAppNotification value) {
        // A null id binds NULL, and "= NULL" never matches in SQL, so such a notification deletes
        // nothing and the count returned is 0.
        if (value.getInAppNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInAppNotificationId());
        }
      }
    };
  }

  @Override
  public void insertNotification(final InAppNotification notification) {
    __db.b();
    // The begin, set-successful and end calls must stay in this order; if insert throws, the
    // successful mark is skipped and the finally block ends the transaction without committing.
    __db.c();
    try {
      __insertionAdapterOfInAppNotification.insert(notification);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public void insertNotifications(final List<InAppNotification> notifications) {
    __db.b();
    __db.c();
    try {
      // The whole list is written in one transaction, so a failure part way through leaves none of
      // it stored; an empty list writes nothing.
      __insertionAdapterOfInAppNotification.insert(notifications);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public int deleteNotification(final InAppNotification notification) {
    __db.b();
    __db.c();
    try {
      // Returns the number of rows removed, which is 0 when no row has a matching id.
      int _total = 0;
      _total += __deletionAdapterOfInAppNotification.handle(notification);
      __db.n();
      return _total;
    } finally {
      __db.f();
    }
  }

  @Override
  public int deleteNotifications(final List<InAppNotification> notifications) {
    __db.b();
    __db.c();
    try {
      int _total = 0;
      // The total is summed over every item in the list within the one transaction.
      _total += __deletionAdapterOfInAppNotification.handleMultiple(notifications);
      __db.n();
      return _total;
    } finally {
      __db.f();
    }
  }

  @Override
  public List<InAppNotification> getRawNotifications() {
    final String _sql = "SELECT * FROM notifications";
    final n_2 _statement = n_2.b(_sql, 0);
    __db.b();
    final Cursor _cursor = c.a(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than position, so a change in the table's column
      // order does not break reading.
      final int _cursorIndexOfAction = b.b(_cursor, "action");
      final int _cursorIndexOfColorCode = b.b(_cursor, "color_code");
      final int _cursorIndexOfCount = b.b(_cursor, "count");
      final int _cursorIndexOfEntityId = b.b(_cursor, "notification_id");
      final int _cursorIndexOfHeaderText = b.b(_cursor, "header_text");
      final int _cursorIndexOfImageIconUrl = b.b(_cursor, "image_icon_url");
      final int _cursorIndexOfInAppNotificationId = b.b(_cursor, "in_app_notification_id");
      final int _cursorIndexOfInfoText = b.b(_cursor, "info_text");
      final int _cursorIndexOfRewardInfoId = b.b(_cursor, "reward_info_id");
      final int _cursorIndexOfNotificationType = b.b(_cursor, "notification_type");
      final int _cursorIndexOfService = b.b(_cursor, "service");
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
        _item = new InAppNotification(_tmpAction,_tmpColorCode,_tmpCount,_tmpEntityId,_tmpHeaderText,_tmpImageIconUrl,_tmpInAppNotificationId,_tmpInfoText,_tmpRewardInfoId,_tmpNotificationType,_tmpService);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally keeps both from leaking even
      // when reading a row throws.
      _cursor.close();
      _statement.f();
    }
  }

  @Override
  public LiveData<String> getLatestNotificationId() {
    // Sorting is by the text value of in_app_notification_id, so "9" comes after "10"; the newest
    // id is the largest only if ids sort correctly as strings.
    final String _sql = "SELECT in_app_notification_id FROM notifications ORDER BY in_app_notification_id DESC LIMIT 1";
    final n_2 _statement = n_2.b(_sql, 0);
    // The query re-runs whenever the notifications table changes and emits null when the table is
    // empty.
    return __db.h().a(new String[] {"notifications"}, false, new Callable<String>() {
      @Override
      public String call() {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final String _result;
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

      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }

  @Override
  public f.t.d.b<Integer, InAppNotification> getNotifications() {
    final String _sql = "SELECT * FROM notifications ORDER BY in_app_notification_id DESC";
    final n_2 _statement = n_2.b(_sql, 0);
    // Paged source keyed by integer position; it invalidates when the notifications table changes,
    // and the same text ordering of ids applies.
    return new f.t.d.b<Integer, InAppNotification>() {
      @Override
      public androidx.room.v.a<InAppNotification> create() {
        return new androidx.room.v.a<InAppNotification>(__db, _statement, false, new String[] {"notifications"}) {
          @Override
          protected List<InAppNotification> convertRows(Cursor cursor) {
            final int _cursorIndexOfAction = b.b(cursor, "action");
            final int _cursorIndexOfColorCode = b.b(cursor, "color_code");
            final int _cursorIndexOfCount = b.b(cursor, "count");
            final int _cursorIndexOfEntityId = b.b(cursor, "notification_id");
            final int _cursorIndexOfHeaderText = b.b(cursor, "header_text");
            final int _cursorIndexOfImageIconUrl = b.b(cursor, "image_icon_url");
            final int _cursorIndexOfInAppNotificationId = b.b(cursor, "in_app_notification_id");
            final int _cursorIndexOfInfoText = b.b(cursor, "info_text");
            final int _cursorIndexOfRewardInfoId = b.b(cursor, "reward_info_id");
            final int _cursorIndexOfNotificationType = b.b(cursor, "notification_type");
            final int _cursorIndexOfService = b.b(cursor, "service");
            // Called once per loaded page with only that page's rows.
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
