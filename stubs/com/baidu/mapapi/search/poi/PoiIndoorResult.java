// Stands in for Baidu search's PoiIndoorResult (com.baidu.mapapi.search.poi); the stand-in search never sends one.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
