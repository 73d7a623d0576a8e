// Stands in for Baidu map's BitmapDescriptor (com.baidu.mapapi.map): an image for a map marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
