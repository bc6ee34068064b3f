/*
 * Groups one time string with the list of BiBiQuan posts under it.
 */
package com.talsanex.user.bean;

import java.util.List;

public class MyShare {
	
	public String time;
	public List<BiBiQuan> bibiquans;
	
	
	
	/**
	 * Stores the caller's list reference, not a copy.
	 */
	public MyShare(String time, List<BiBiQuan> bibiquans) {
		super();
		this.time = time;
		this.bibiquans = bibiquans;
	}

	public MyShare() {
	}

}
