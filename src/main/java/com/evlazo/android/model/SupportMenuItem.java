package com.evlazo.android.model;

/**
 * A support menu entry: a title, an icon, an id that selects the action (1 phone, 2 e-mail,
 * 3 web site) and the item itself (the number, address or URL).
 */
public class SupportMenuItem {

	private String title;
	private int drawableResource;
	private int id;
	private String item;

	public SupportMenuItem(String title, int drawableResource, int id, String item) {
		this.title = title;
		this.drawableResource = drawableResource;
		this.id = id;
		this.item = item;
	}

	public String getTitle() {
		return title;
	}

	public int getDrawableResource() {
		return drawableResource;
	}

	public int getId() {
		return id;
	}

	public String getItem() {
		return item;
	}
}
