/*
 * Declares an empty interface with no constants or methods.
 */
package com.tencent.qt.sns.db.chat;

public abstract interface DBConfig
{
}
