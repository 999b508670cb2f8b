/*
 * Holds a traffic report's type, plate, location, address, car type, three images and URL as
 * public strings.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

public class TrafficBackUp {

	public String trafficType;
	public String chepai;
	public String Gps;
	public String address;
	public String carType;
	public String carTypeString;
	public String img1;
	public String img2;
	public String img3;
	public String Url;

}
