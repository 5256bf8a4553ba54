/*
 * Defines the Message table and maps Message objects to and from its rows for BaseDao. Only
 * per-user databases get this table, since isGlobalTable is false. Reading a row also fills the
 * message id from _id, which MessageDao uses for updates and deletes.
 */
package com.tencent.qt.sns.db.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.utils.CDataTypeTool;

import java.text.SimpleDateFormat;

class MessageTableHelper
  implements TableHelper<Message>
{
  @Override
  public String getTableName()
  {
    return "Message";
  }

  @Override
  public void onCreateTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS Message( _id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT, sender_uuid TEXT, sender_openid TEXT, msg_type INTEGER, nick_name TEXT, sequence INTEGER, text TEXT, time TEXT, sender_uuid_type INTEGER,sender_area_id INTEGER,sender_area_name TEXT,sender_game_name TEXT,status INTEGER)");
  }

  @Override
  public void onDropTable(SQLiteDatabase db)
  {
    db.execSQL("DROP TABLE IF EXISTS Message");
  }

  @Override
  public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Only versions below 65 change: the table is dropped and recreated empty; later versions keep
    // it as is.
    if (oldVersion < 65) {
      onDropTable(db);
      onCreateTable(db);
    }
  }

  @Override
  public ContentValues toValues(Message entity)
  {
    ContentValues cv = new ContentValues();
    cv.put("session_id", entity.sessionId);
    cv.put("sender_uuid", entity.senderUuid);
    cv.put("sender_openid", entity.openId);
    cv.put("msg_type", Integer.valueOf(entity.type));
    cv.put("nick_name", entity.nick);
    cv.put("sequence", Integer.valueOf(entity.seq));
    cv.put("text", entity.content);
    cv.put("sender_uuid_type", Integer.valueOf(entity.senderType));
    cv.put("sender_area_id", Integer.valueOf(entity.areaId));
    cv.put("sender_area_name", entity.areaName);
    cv.put("sender_game_name", entity.roleName);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // With no time the column is left out of the values.
    if (entity.time != null) {
      cv.put("time", sdf.format(entity.time));
    }
    cv.put("status", Integer.valueOf(entity.status));
    return cv;
  }

  public Message toMessage(Cursor cursor) {
    Message m = new Message();
    // _id is read back here but never put in toValues, so ids always come from AUTOINCREMENT.
    m.id = cursor.getInt(cursor.getColumnIndex("_id"));
    m.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
    m.senderUuid = cursor.getString(cursor.getColumnIndex("sender_uuid"));
    m.openId = cursor.getString(cursor.getColumnIndex("sender_openid"));
    m.type = cursor.getInt(cursor.getColumnIndex("msg_type"));
    m.nick = cursor.getString(cursor.getColumnIndex("nick_name"));
    m.seq = cursor.getInt(cursor.getColumnIndex("sequence"));
    m.content = cursor.getString(cursor.getColumnIndex("text"));
    m.senderType = cursor.getInt(cursor.getColumnIndex("sender_uuid_type"));
    m.areaId = cursor.getInt(cursor.getColumnIndex("sender_area_id"));
    m.areaName = cursor.getString(cursor.getColumnIndex("sender_area_name"));
    m.roleName = cursor.getString(cursor.getColumnIndex("sender_game_name"));
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    String datetime = cursor.getString(cursor.getColumnIndex("time"));
    if (datetime != null) {
      m.time = CDataTypeTool.parseDate(sdf, datetime);
    }
    m.status = cursor.getInt(cursor.getColumnIndex("status"));
    return m;
  }

  @Override
  public boolean isGlobalTable()
  {
    return false;
  }

  @Override
  public Message fromCursor(Cursor cursor)
  {
    return toMessage(cursor);
  }
}
