// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): what LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    String prodName;
    boolean openGps;
    boolean locationNotify;
    boolean ignoreKillProcess = true;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    /** Interval between fixes in ms; below 1000 means a single fix. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }

    public void setProdName(String prodName) { this.prodName = prodName; }

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }

    public void setLocationNotify(boolean locationNotify) { this.locationNotify = locationNotify; }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) { this.ignoreKillProcess = ignoreKillProcess; }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) { this.isNeedLocationDescribe = isNeedLocationDescribe; }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) { this.isNeedLocationPoiList = isNeedLocationPoiList; }
}
