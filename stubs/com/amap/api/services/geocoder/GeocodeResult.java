// Stand-in for AMap search SDK's GeocodeResult (no registry serves it): only a parameter type here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
