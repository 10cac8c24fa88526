/*
 * Holds one card's customer id, name and photo, its code and title, and two time strings. Values
 * are set only by the constructor, since there are no setters. Being Serializable, a card can
 * travel as a Bundle or Intent extra.
 */
package com.alvotia.julp.bean;

import java.io.Serializable;

/**
 * An authorisation card: the customer it grants and its code and dates.
 */
public class MyAuthCards implements Serializable {

	/**
	 * Each field starts as "", so the no-argument constructor gives a card of empty strings.
	 */
	private String customerId = "";
	private String customerName = "";
	private String customerPhoto = "";
	private String authCode = "";
	private String authTitle = "";
	private String authTime = "";
	private String authEffectiveTime = "";

	public MyAuthCards() {
	}

	public MyAuthCards(String customerId, String customerName, String customerPhoto, String authCode,
			String authTitle, String authTime, String authEffectiveTime) {
		// Arguments are stored as given, so a null passed here stays null despite the "" defaults.
		this.customerId = customerId;
		this.customerName = customerName;
		this.customerPhoto = customerPhoto;
		this.authCode = authCode;
		this.authTitle = authTitle;
		this.authTime = authTime;
		this.authEffectiveTime = authEffectiveTime;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerPhoto() {
		return customerPhoto;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getAuthTitle() {
		return authTitle;
	}

	public String getAuthTime() {
		return authTime;
	}

	public String getAuthEffectiveTime() {
		return authEffectiveTime;
	}
}
