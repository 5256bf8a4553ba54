/*
 * Carries the new game id posted when camp data reports a game change.
 */
package com.tencent.qt.sns.chatroom.competition;

public class GameChangeEvent {
    public String gameId;
}
