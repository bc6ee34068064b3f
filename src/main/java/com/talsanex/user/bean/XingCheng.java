/*
 * Carries one trip entry as public fields, filled by one of two positional constructors or left at
 * defaults by the empty one.
 */
package com.talsanex.user.bean;

public class XingCheng {
	public String id;
	public String startCity;//起始城市
	public String destinationCountry;//目的国家
	public String countryFlag; //国旗
	public String start_time;//开始时间
	public String end_time;//结束时间
	public String status;
	public String countryId;
	public boolean show;

	/**
	 * Parameter names differ from the fields they fill: countryImg goes to countryFlag,
	 * countryName to destinationCountry and start_city to startCity. end_time comes before
	 * start_time, and show keeps its default false.
	 */
	public XingCheng(String id, String status, String countryImg,
					 String countryName, String countryId, String end_time, String start_time,
					 String start_city) {
		super();
		this.id = id;
		this.status=status;
		this.countryFlag=countryImg;
		this.destinationCountry=countryName;
		this.countryId=countryId;
		this.end_time=end_time;
		this.start_time=start_time;
		this.startCity=start_city;
	}

	/**
	 * Makes the same assignments as the constructor above, and also sets show.
	 */
	public XingCheng(String id, String status, String countryImg,
					 String countryName, String countryId, String end_time, String start_time,
					 String start_city,boolean show) {
		super();
		this.id = id;
		this.status=status;
		this.countryFlag=countryImg;
		this.destinationCountry=countryName;
		this.countryId=countryId;
		this.end_time=end_time;
		this.start_time=start_time;
		this.startCity=start_city;
		this.show =show;
	}


	public XingCheng() {
	}

}
