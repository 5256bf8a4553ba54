/*
 * An empty marker interface with no members, so implementing it only adds a type that other code
 * can test for.
 */
package com.tencent.qt.qtl.activity.share;

public interface SourceSensitive {
}
