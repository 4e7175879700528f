/*
 * Declares an empty interface that LocationManager implements as a marker.
 */
package com.draratra.driver95128.services;

public interface LocationImp {
}
