/*
 * Abstract root type with no members, shared by the QQ and TGP login tickets.
 */
package com.tencent.tgp.loginservice.ticket;

public abstract class Ticket {
	
}
