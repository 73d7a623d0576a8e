package com.briledex.ecentm.consumer.core.seller.event

/**
 * A point picked on the map (BD-09).
 */
class LatLngBean(val lat: Double, val lng: Double)
