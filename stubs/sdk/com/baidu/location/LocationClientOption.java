// Stand-in for the Baidu Location SDK class com.baidu.location.LocationClientOption (the options of a LocationClient).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	private LocationMode locationMode;
	private String coorType;
	/**
	 * LocationClient reads only scanSpan; the other settings are kept but change no fix, unlike in
	 * the SDK.
	 */
	int scanSpan;
	private boolean isNeedAddress;
	private boolean isNeedLocationPoiList;
	private boolean openGps;
	private boolean ignoreKillProcess;
	private boolean locationNotify;

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}
}
