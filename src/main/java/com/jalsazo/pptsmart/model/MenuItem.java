/*
 * Holds one side-menu entry: an icon resource id and a title, both fixed at construction.
 */
package com.jalsazo.pptsmart.model;

/**
 * 侧滑菜单项 Model
 */
public class MenuItem {

	//菜单图标
	private int IconId;

	//菜单名称
	private String Title;

	public MenuItem(int iconId, String title) {
		this.IconId = iconId;
		this.Title = title;
	}

	public int getIconId() {
		return IconId;
	}

	public String getTitle() {
		return Title;
	}
}
