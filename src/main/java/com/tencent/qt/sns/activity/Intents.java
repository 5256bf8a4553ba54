/*
 * Marker interface that declares no constants or methods.
 */
package com.tencent.qt.sns.activity;

public interface Intents {	
}
