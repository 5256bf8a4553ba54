/*
 * Declares an abstract type with no members, usable only through subclasses.
 */
package com.tencent.qt.qtl.model;

public abstract class UserSummaryProviderFactory {
}
