/*
 * Holds one collected item as public Strings: content, author id, name and photo, tags, collection
 * id and type, collect date, image, biBang and id.
 */
package com.talsanex.user.bean;

public class MyLove {
	
	public String content;
	public String authorId;
	public String author_userName;
	public String article_tags;
	/**
	 * collectionId and id are separate values; the constructor takes collectionId fifth and id
	 * last.
	 */
	public String collectionId;
	public String author_headPhoto;
	public String collect_date;
	public String article_img;
	/**
	 * Plain text; nothing here limits which values it can hold.
	 */
	public String collection_type;
	public String biBang;
	public String id;
	
	
	
	
	/**
	 * Assigns the eleven arguments in declaration order, with no checks.
	 */
	public MyLove(String content, String authorId, String author_userName,
			String article_tags, String collectionId, String author_headPhoto,
			String collect_date, String article_img, String collection_type,
			String biBang, String id) {
		super();
		this.content = content;
		this.authorId = authorId;
		this.author_userName = author_userName;
		this.article_tags = article_tags;
		this.collectionId = collectionId;
		this.author_headPhoto = author_headPhoto;
		this.collect_date = collect_date;
		this.article_img = article_img;
		this.collection_type = collection_type;
		this.biBang = biBang;
		this.id = id;
	}

	public MyLove() {
	}

}
