/*
 * Plain mutable bean for one energy-saving statistics entry. Every field has only a getter and a
 * setter, and no method checks or derives a value, so any product of co2 and datavalue is left to
 * callers.
 */
package com.pelrovio.pubview;

/**
 * 节能统计的一项：名称、单位、每单位的二氧化碳量(co2)和用户填的数量(datavalue)。
 */
public class Statistics {
	private int id;
	private String name;
	private String unit;
	private float co2;
	private float datavalue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getCo2() {
		return co2;
	}

	public void setCo2(float co2) {
		this.co2 = co2;
	}

	public float getDatavalue() {
		return datavalue;
	}

	public void setDatavalue(float datavalue) {
		this.datavalue = datavalue;
	}

}
