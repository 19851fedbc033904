/*
 * The top level of the province, city and district tree: a province name and its cities.
 * setCityList keeps the caller's list and getCityList returns that same reference, so both sides
 * share one list.
 */
package com.velrivex.youyu.app.setinfo.model;

import java.util.List;

public class ProvinceInfoModel {
	private String name;
	private List<CityInfoModel> cityList;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<CityInfoModel> getCityList() {
		return cityList;
	}
	public void setCityList(List<CityInfoModel> cityList) {
		this.cityList = cityList;
	}
	@Override
	public String toString() {
		return "ProvinceInfoModel [name=" + name + ", cityList=" + cityList
				+ "]";
	}

}
