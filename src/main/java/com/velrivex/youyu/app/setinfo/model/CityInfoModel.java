/*
 * A city with its list of districts: the middle level of the province, city and district tree.
 * setDistrictList stores the caller's list and getDistrictList returns that same reference, so
 * both sides share one list.
 */
package com.velrivex.youyu.app.setinfo.model;

import java.util.List;

public class CityInfoModel {
	private String name;
	private List<DistrictInfoModel> districtList;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<DistrictInfoModel> getDistrictList() {
		return districtList;
	}
	public void setDistrictList(List<DistrictInfoModel> districtList) {
		this.districtList = districtList;
	}
	@Override
	public String toString() {
		return "CityInfoModel [name=" + name + ", districtList="
				+ districtList + "]";
	}
	

}
