/*
 * Holds one shared item as public Strings: author photo, content, comment and praise counts, cover
 * image, country, instruction, hot brands and contributor photos.
 */
package com.talsanex.user.bean;

public class Share_circlesVo {
	
	public String id;
	public String user_headPhoto;
	public String content;
	/**
	 * The counts are text, so arithmetic on them needs parsing first.
	 */
	public String commentcount;
	public String praisecount;
	public String coverImg;
	public String demandSupplyCountry;
	public String instruction;
	public String hotBrands;
	/**
	 * A single String, not a list.
	 */
	public String contributeUserPhotos;
	
	
	
	
	
	
	/**
	 * Assigns the ten arguments in declaration order, with no checks.
	 */
	public Share_circlesVo(String id, String user_headPhoto, String content,
			String commentcount, String praisecount, String coverImg,
			String demandSupplyCountry, String instruction, String hotBrands,
			String contributeUserPhotos) {
		super();
		this.id = id;
		this.user_headPhoto = user_headPhoto;
		this.content = content;
		this.commentcount = commentcount;
		this.praisecount = praisecount;
		this.coverImg = coverImg;
		this.demandSupplyCountry = demandSupplyCountry;
		this.instruction = instruction;
		this.hotBrands = hotBrands;
		this.contributeUserPhotos = contributeUserPhotos;
	}




	/**
	 * Leaves every field null.
	 */
	public Share_circlesVo() {
	}

}
