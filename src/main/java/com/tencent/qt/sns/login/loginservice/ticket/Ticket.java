/*
 * Shared abstract base for the ticket classes; it declares no members.
 */
package com.tencent.qt.sns.login.loginservice.ticket;

public abstract class Ticket {
}
