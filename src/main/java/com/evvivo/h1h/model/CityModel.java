/*
 * Holds one city's name and its list of DistrictModel entries, the middle level of a province,
 * city and district tree; toString also prints each nested district.
 */
package com.evvivo.h1h.model;

import java.util.List;

/**
 * 实体类，城市
 */

public class CityModel {
	private String name;
	private List<DistrictModel> districts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDistricts(List<DistrictModel> districts) {
		this.districts = districts;
	}

	public List<DistrictModel> getDistricts() {
		return districts;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name + ", districtList=" + districts + "]";
	}

}
