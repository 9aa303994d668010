/*
 * Declares no methods; implementing it adds only the type itself.
 */
package com.braterix.multicollage.touch;

public interface Marker {
}
