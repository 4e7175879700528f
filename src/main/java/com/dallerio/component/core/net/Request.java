/*
 * Marker interface that declares no methods and adds no behaviour.
 */
package com.dallerio.component.core.net;

public interface Request {
}
