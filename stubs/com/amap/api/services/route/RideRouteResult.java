// Stand-in for the AMap search SDK (com.amap.api.services.route): the answer to a cycling route
// search (never searched by the app).
package com.amap.api.services.route;

public class RideRouteResult {
}
