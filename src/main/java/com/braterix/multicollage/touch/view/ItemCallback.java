/*
 * Generic interface that declares no methods, only a type parameter.
 */
package com.braterix.multicollage.touch.view;

public interface ItemCallback<T> {
}
