/*
 * Empty marker event the loader posts when unseen hot or new ids appear.
 */
package com.tencent.qt.sns.discover;

public class DiscoverNewEvent {
}
