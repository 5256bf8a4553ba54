/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.tencent.qt.sns.zone.protocol;

public class ChangeZoneEvent {
}
