// Stands in for Baidu search's RoutePlanSearch (com.baidu.mapapi.search.route); the app only declares a field of it.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
}
