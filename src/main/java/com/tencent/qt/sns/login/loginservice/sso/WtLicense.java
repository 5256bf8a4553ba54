/*
 * Holds a uin and four tickets filled by QQSSOService.buildLicense; the fields are package-private
 * and the uin has no getter.
 */
package com.tencent.qt.sns.login.loginservice.sso;

import oicq.wlogin_sdk.request.Ticket;

public class WtLicense {
	String uin;
	Ticket primaryTicket;
	Ticket secondaryTicket;
	Ticket thirdTicket;
	Ticket fourthTicket;

	public Ticket getPrimaryTicket() {
		return primaryTicket;
	}
	public Ticket getSecondaryTicket() {
		return secondaryTicket;
	}
	public Ticket getThirdTicket() {
		return thirdTicket;
	}
	public Ticket getFourthTicket() {
		return fourthTicket;
	}
	
}
