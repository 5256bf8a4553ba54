package com.tencent.qt.sns.activity.user.growth;

/**
 * Declares no fields, so only its type tells subscribers anything.
 */
public class PandentChanedEvent {
}
