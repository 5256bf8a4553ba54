/*
 * Empty event type with no fields; it carries no data.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

public class GuessBetEvent {
}
