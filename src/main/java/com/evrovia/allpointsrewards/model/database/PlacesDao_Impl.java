/*
 * Stores places, each with an id, radius, name, coordinates and a userAtLocation flag, in the
 * places table, and reads them back through RxJava Singles. Inserts go through one reusable
 * adapter. Each of the three fixed update or delete statements is acquired, run in a transaction
 * and released in finally. The flag is written as 1 or 0 and read back as true for any non-zero
 * value. A lookup by id reports a missing row as an EmptyResultSetException error, not as null.
 */
package com.evrovia.allpointsrewards.model.database;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

@SuppressWarnings("unchecked")
public final class PlacesDao_Impl implements PlacesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Place> __insertionAdapterOfPlace;

  /**
   * Shared compiled UPDATE for one place's flag; each use must acquire it and release it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetPlaceUserLocationStatus;

  /**
   * Shared UPDATE that clears the flag on every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetAllUserAtLocations;

  /**
   * Shared DELETE that empties the places table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDropTable;

  public PlacesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlace = new EntityInsertionAdapter<Place>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE lets a place with a id already present replace the stored row.
        return "INSERT OR REPLACE INTO `places` (`id`,`radius`,`name`,`latitude`,`longitude`,`userAtLocation`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Place value) {
        // id, radius, latitude and longitude are primitives bound directly; only name can be NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getRadius());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindDouble(4, value.getLatitude());
        stmt.bindDouble(5, value.getLongitude());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.getUserAtLocation() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfSetPlaceUserLocationStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE places SET userAtLocation=? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAllUserAtLocations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE places SET userAtLocation = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDropTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM places";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so a failure part-way through leaves no rows from
   * this call.
   */
  @Override
  public void insertPlaces(final List<Place> places) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlace.insert(places);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The flag is bound to placeholder 1 and the id to placeholder 2, matching the order in the
   * UPDATE. An id with no row changes nothing and raises no error.
   */
  @Override
  public void setPlaceUserLocationStatus(final long placeId, final boolean userAtLocation) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPlaceUserLocationStatus.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = userAtLocation ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, placeId);
    __db.beginTransaction();
    try {
      // The count of updated rows is discarded, so the caller cannot tell whether placeId matched
      // a row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release sits in finally after endTransaction, so the shared statement is handed back
      // even if the update throws.
      __preparedStmtOfSetPlaceUserLocationStatus.release(_stmt);
    }
  }

  /**
   * Sets userAtLocation to 0 on every row in one statement; on an empty table it does nothing.
   */
  @Override
  public void resetAllUserAtLocations() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllUserAtLocations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetAllUserAtLocations.release(_stmt);
    }
  }

  /**
   * Runs DELETE FROM places, which removes every row but keeps the table. It returns the number of
   * rows deleted, for example 0 on an empty table.
   */
  @Override
  public int dropTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDropTable.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDropTable.release(_stmt);
    }
  }

  /**
   * The query runs when the Single is subscribed, not when this method is called. Each
   * subscription reads the table again, and an empty table emits an empty list.
   */
  @Override
  public Single<List<Place>> getPlaces() {
    final String _sql = "SELECT * FROM places";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Place>>() {
      @Override
      public List<Place> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfUserAtLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "userAtLocation");
          final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Place _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final boolean _tmpUserAtLocation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUserAtLocation);
            // Any non-zero stored value reads as true, not only 1.
            _tmpUserAtLocation = _tmp != 0;
            _item = new Place(_tmpId,_tmpRadius,_tmpName,_tmpLatitude,_tmpLongitude,_tmpUserAtLocation);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released when the Callable is collected, because the Single may call it
      // on each subscription.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * placeId is bound now, so every subscription looks up the id given at call time. Because a
   * Single cannot emit null, a missing row fails the Single with EmptyResultSetException.
   */
  @Override
  public Single<Place> getPlaceById(final long placeId) {
    final String _sql = "SELECT * FROM places WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, placeId);
    return RxRoom.createSingle(new Callable<Place>() {
      @Override
      public Place call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfUserAtLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "userAtLocation");
          final Place _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final boolean _tmpUserAtLocation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUserAtLocation);
            _tmpUserAtLocation = _tmp != 0;
            _result = new Place(_tmpId,_tmpRadius,_tmpName,_tmpLatitude,_tmpLongitude,_tmpUserAtLocation);
          } else {
            _result = null;
          }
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
        _statement.release();
      }
    });
  }
}
