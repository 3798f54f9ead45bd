/*
 * Top of the address tree: a province's name and its list of CityModel entries, each holding its
 * own districts, so toString prints the whole nested tree.
 */
package com.evvivo.h1h.model;

import java.util.List;

/**
 * 实体类，省
 */

public class ProvinceModel {
	private String name;
	private List<CityModel> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCities(List<CityModel> cities) {
		this.cities = cities;
	}

	public List<CityModel> getCities() {
		return cities;
	}

	@Override
	public String toString() {
		return "ProvinceModel [name=" + name + ", cityList=" + cities + "]";
	}

}
