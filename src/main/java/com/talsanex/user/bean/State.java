/*
 * Holds one record as public Strings: id, Chinese and English names, abbreviation, description,
 * sort and stick values, and two service-charge fields.
 */
package com.talsanex.user.bean;

public class State {
	
	public String id;
	public String chinese_name;
	public String stick;
	public String sort_num;
	public String english_name;
	/**
	 * Both charge fields are text, so any rate or amount arithmetic must parse them first.
	 */
	public String service_charge;
	public String extract_service_charge;
	public String abbreviate;
	public String describe;
	
	
	/**
	 * Assigns the nine arguments in declaration order, with no checks.
	 */
	public State(String id, String chinese_name, String stick, String sort_num,
			String english_name, String service_charge,
			String extract_service_charge, String abbreviate, String describe) {
		super();
		this.id = id;
		this.chinese_name = chinese_name;
		this.stick = stick;
		this.sort_num = sort_num;
		this.english_name = english_name;
		this.service_charge = service_charge;
		this.extract_service_charge = extract_service_charge;
		this.abbreviate = abbreviate;
		this.describe = describe;
	}

	/**
	 * Leaves all nine fields null.
	 */
	public State() {
	}

}
