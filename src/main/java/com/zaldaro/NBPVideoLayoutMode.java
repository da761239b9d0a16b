/*
 * Names three video layout modes; no fields or methods are attached.
 */
package com.zaldaro;

public enum NBPVideoLayoutMode {
	ORIGIN, SCALE, STRETCH
}
