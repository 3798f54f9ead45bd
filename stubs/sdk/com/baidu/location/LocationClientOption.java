// Stand-in for the Baidu location client's options; the stand-in client keeps them but reports
// the same way whatever they say.
package com.baidu.location;

public class LocationClientOption {

	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
