/*
 * Defines the Conversation table and maps Conversation objects to and from its rows.
 * DatabaseHelper calls the create, drop and upgrade hooks, only on per-user databases since
 * isGlobalTable is false, and BaseDao calls toValues and fromCursor for each write and read. Times
 * are stored as "yyyy-MM-dd HH:mm:ss" text, whose fixed-width, zero-padded fields make string
 * order match time order in sorts and comparisons.
 */
package com.tencent.qt.sns.db.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.utils.CDataTypeTool;

import java.text.SimpleDateFormat;

class ConversationTableHelper
  implements TableHelper<Conversation>
{
  @Override
  public String getTableName()
  {
    return "Conversation";
  }

  @Override
  public void onCreateTable(SQLiteDatabase db) {
    // _id is filled by AUTOINCREMENT; neither mapping method in this class reads or writes it.
    db.execSQL("CREATE TABLE IF NOT EXISTS Conversation( _id INTEGER PRIMARY KEY AUTOINCREMENT,session_type INTEGER, session_id TEXT, session_name TEXT, owner_uuid TEXT, cur_msg_seq LONG, dst_uuid TEXT, last_from TEXT, time TEXT, unReadNum INTEGER,con_id INTEGER,region_id INTEGER,region_name TEXT,game_name TEXT,last_msg TEXT,is_app_user INTEGER,is_contain_me INTEGER,push_switch INTEGER,session_icon TEXT,inputing_text TEXT,top_switch INTEGER,save_session_switch INTEGER,show_user_name_switch INTEGER)");
  }

  @Override
  public void onDropTable(SQLiteDatabase db)
  {
    db.execSQL("DROP TABLE IF EXISTS Conversation");
  }

  @Override
  public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    TLog.info("Conversation", "updateTable oldVersion:" + oldVersion + ";newVersion:" + newVersion);
    // Schemas older than 65 are replaced outright, losing stored rows.
    if (oldVersion < 65)
    {
      onDropTable(db);
      onCreateTable(db);
    }
    else {
      // Versions below 77 lack all four later columns; 77 to 80 already have session_icon and need
      // the other three. The branches are exclusive, so version 81 or above changes nothing.
      if (oldVersion < 77) {
        db.execSQL("ALTER TABLE Conversation ADD COLUMN session_icon TEXT");
        db.execSQL("ALTER TABLE Conversation ADD COLUMN top_switch INTEGER");
        db.execSQL("ALTER TABLE Conversation ADD COLUMN save_session_switch INTEGER");
        db.execSQL("ALTER TABLE Conversation ADD COLUMN show_user_name_switch INTEGER");
      }
      else if (oldVersion < 81) {
        db.execSQL("ALTER TABLE Conversation ADD COLUMN top_switch INTEGER");
        db.execSQL("ALTER TABLE Conversation ADD COLUMN save_session_switch INTEGER");
        db.execSQL("ALTER TABLE Conversation ADD COLUMN show_user_name_switch INTEGER");
      }
    }
  }

  @Override
  public ContentValues toValues(Conversation entity)
  {
    ContentValues cv = new ContentValues();
    cv.put("session_type", Integer.valueOf(entity.session_type));
    cv.put("session_id", entity.session_id);
    cv.put("session_name", entity.session_name);
    cv.put("cur_msg_seq", Long.valueOf(entity.cur_msg_seq));
    cv.put("owner_uuid", entity.owner_uuid);
    cv.put("dst_uuid", entity.getDstUuid());
    // A new formatter per call; SimpleDateFormat instances are not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // With no time the column is left out of the values rather than written as null.
    if (entity.time != null) {
      cv.put("time", sdf.format(entity.time));
    }
    cv.put("unReadNum", Integer.valueOf(entity.unReadNum));
    cv.put("con_id", Integer.valueOf(entity.conId));
    cv.put("region_id", Integer.valueOf(entity.regionId));
    cv.put("region_name", entity.regionname);
    cv.put("game_name", entity.gamename);
    cv.put("is_app_user", Integer.valueOf(entity.isAppUser ? 1 : 0));
    // Booleans go in as 1 or 0, and toConversation reads back only 1 as true.
    cv.put("is_contain_me", Integer.valueOf(entity.isContainMe ? 1 : 0));
    cv.put("inputing_text", entity.inputing_text);
    cv.put("last_msg", entity.last_text);
    cv.put("push_switch", Integer.valueOf(entity.pushSwitch));
    cv.put("session_icon", entity.headUrl);
    cv.put("top_switch", Integer.valueOf(entity.topSwitch));
    cv.put("save_session_switch", Integer.valueOf(entity.saveSessionSwitch));
    cv.put("show_user_name_switch", Integer.valueOf(entity.showUserNameSwitch));

    return cv;
  }

  public Conversation toConversation(Cursor cursor) {
    Conversation c = new Conversation();
    c.session_type = cursor.getInt(cursor.getColumnIndex("session_type"));
    c.session_id = cursor.getString(cursor.getColumnIndex("session_id"));
    c.session_name = cursor.getString(cursor.getColumnIndex("session_name"));
    c.cur_msg_seq = cursor.getLong(cursor.getColumnIndex("cur_msg_seq"));
    c.owner_uuid = cursor.getString(cursor.getColumnIndex("owner_uuid"));
    // setDstUuid derives isContainMe from session_type, which is why session_type is read first;
    // the stored is_contain_me below then replaces that value.
    c.setDstUuid(cursor.getString(cursor.getColumnIndex("dst_uuid")));

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String datetime = cursor.getString(cursor.getColumnIndex("time"));
    // A null column leaves time null; parsing is left to CDataTypeTool.
    if (datetime != null) {
      c.time = CDataTypeTool.parseDate(sdf, datetime);
    }
    c.unReadNum = cursor.getInt(cursor.getColumnIndex("unReadNum"));
    c.conId = cursor.getInt(cursor.getColumnIndex("con_id"));
    c.regionId = cursor.getInt(cursor.getColumnIndex("region_id"));
    c.regionname = cursor.getString(cursor.getColumnIndex("region_name"));
    c.gamename = cursor.getString(cursor.getColumnIndex("game_name"));
    c.isAppUser = (cursor.getInt(cursor.getColumnIndex("is_app_user")) == 1);
    c.isContainMe = (cursor.getInt(cursor.getColumnIndex("is_contain_me")) == 1);
    c.inputing_text = cursor.getString(cursor.getColumnIndex("inputing_text"));
    c.last_text = cursor.getString(cursor.getColumnIndex("last_msg"));
    c.pushSwitch = cursor.getInt(cursor.getColumnIndex("push_switch"));
    c.headUrl = cursor.getString(cursor.getColumnIndex("session_icon"));
    c.topSwitch = cursor.getInt(cursor.getColumnIndex("top_switch"));
    c.saveSessionSwitch = cursor.getInt(cursor.getColumnIndex("save_session_switch"));
    c.showUserNameSwitch = cursor.getInt(cursor.getColumnIndex("show_user_name_switch"));

    return c;
  }

  @Override
  public boolean isGlobalTable()
  {
    return false;
  }

  @Override
  public Conversation fromCursor(Cursor cursor)
  {
    return toConversation(cursor);
  }
}
