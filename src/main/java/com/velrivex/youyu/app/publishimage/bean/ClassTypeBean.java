/*
 * Describes one category or tag with an id, name, sort number, icon and display fields, and gives
 * it a natural order by classifySort. ClassGroupBean uses that same sort number to order whole
 * groups, and uses this type for both the group head and its tag list.
 */
package com.velrivex.youyu.app.publishimage.bean;

import android.support.annotation.NonNull;

public class ClassTypeBean implements Comparable {
	/** 分类id */
	private String objId = "";
	/** 分类名 */
	private String classifyName = "";
	/** 分类排序 */
	private int classifySort = 0;
	/** 分类图标 */
	private String classImage = "";

	private String displayName = "";
	private String oneTitle = "";
	private boolean showTitle = false;

	public ClassTypeBean() {
		super();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getOneTitle() {
		return oneTitle;
	}

	public void setOneTitle(String oneTitle) {
		this.oneTitle = oneTitle;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public String getClassImage() {
		return classImage;
	}

	public void setClassImage(String classImage) {
		this.classImage = classImage;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public int getClassifySort() {
		return classifySort;
	}

	public void setClassifySort(int classifySort) {
		this.classifySort = classifySort;
	}

	/**
	 * The output leaves out displayName, and its label differs from the class name.
	 */
	@Override
	public String toString() {
		return "GoToClassTypeBean{" + "objId='" + objId + '\''
				+ ", classifyName='" + classifyName + '\'' + ", classifySort="
				+ classifySort + ", classImage='" + classImage + '\''
				+ ", oneTitle='" + oneTitle + '\'' + ", showTitle=" + showTitle
				+ '}';
	}

	/**
	 * Casts the raw Object, so sorting a list that mixes in other types throws ClassCastException.
	 */
	@Override
	public int compareTo(@NonNull Object o) {
		return compareSort((ClassTypeBean) o);
	}

	/**
	 * Ascending by classifySort: 2 against 7 gives -5, so the sort-2 entry is placed first, and
	 * equal sort numbers give 0.
	 */
	public int compareSort(@NonNull ClassTypeBean another) {
		return this.getClassifySort() - another.getClassifySort();
	}
}
