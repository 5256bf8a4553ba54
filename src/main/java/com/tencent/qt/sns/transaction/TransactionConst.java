/*
 * Declares no fields or methods; only the type itself is defined here.
 */
package com.tencent.qt.sns.transaction;

public class TransactionConst {
}
