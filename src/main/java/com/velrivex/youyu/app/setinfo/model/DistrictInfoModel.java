/*
 * The bottom level of the province, city and district tree: a district name and its zipcode,
 * filled in through setters and shown by toString.
 */
package com.velrivex.youyu.app.setinfo.model;

/**
 * 地区实体类
 */
public class DistrictInfoModel {

	private String name;
	private String zipcode;
	public void setName(String name) {
		this.name = name;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	@Override
	public String toString() {
		return "DistrictInfoModel [name=" + name + ", zipcode=" + zipcode + "]";
	}
	
	

}
