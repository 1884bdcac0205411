// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): the image of a marker, by resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
