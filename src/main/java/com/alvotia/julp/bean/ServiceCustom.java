/*
 * Holds one customer's profile as nine string fields and builds a list of such customers from a
 * JSON reply. toParse reads each element of the reply's "result" array into a fresh instance. It
 * leaves the fields of the instance it is called on untouched, so callers can call it on a blank
 * instance.
 */
package com.alvotia.julp.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A customer (school or agency) of the service.
 */
public class ServiceCustom implements Serializable {

	/**
	 * Only toParse assigns these fields; an instance made with the default constructor keeps null
	 * in all of them.
	 */
	private String customerId;
	private String customerName;
	private String customerLogo;
	private String courseNumber;
	private String customerInfo;
	private String customerDetails;
	private String address;
	private String customerPhone;
	private String students;

	/** The customers in the reply's "result" array. */
	public List<ServiceCustom> toParse(String json) throws JSONException {
		// Throws JSONException if the reply is not a JSON object or "result" is absent or not an
		// array; an empty array yields an empty list.
		JSONArray array = new JSONObject(json).getJSONArray("result");
		List<ServiceCustom> list = new ArrayList<ServiceCustom>();
		for (int i = 0; i < array.length(); i++) {
			// Throws JSONException if an element is not a JSON object, and that discards the whole
			// list.
			JSONObject item = array.getJSONObject(i);
			ServiceCustom custom = new ServiceCustom();
			// optString gives an empty string for an absent key and turns a non-string value into
			// its text, so no getter returns null for a parsed customer.
			custom.customerId = item.optString("customerId");
			custom.customerName = item.optString("customerName");
			custom.customerLogo = item.optString("customerLogo");
			custom.courseNumber = item.optString("courseNumber");
			custom.customerInfo = item.optString("customerInfo");
			custom.customerDetails = item.optString("customerDetails");
			custom.address = item.optString("address");
			custom.customerPhone = item.optString("customerPhone");
			custom.students = item.optString("students");
			list.add(custom);
		}
		return list;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerLogo() {
		return customerLogo;
	}

	public String getCourseNumber() {
		return courseNumber;
	}

	public String getCustomerInfo() {
		return customerInfo;
	}

	public String getCustomerDetails() {
		return customerDetails;
	}

	public String getAddress() {
		return address;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public String getStudents() {
		return students;
	}
}
