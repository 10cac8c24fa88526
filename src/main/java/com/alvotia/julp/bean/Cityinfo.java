package com.alvotia.julp.bean;

/**
 * One entry of the picker: an id and the name shown.
 */
public class Cityinfo {

	private final String id;
	private final String name;

	public Cityinfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
