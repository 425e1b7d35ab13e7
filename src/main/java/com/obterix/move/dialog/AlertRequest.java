/*
 * Lists two alert request kinds, DEFAULT and AUTO, with no data attached.
 */
package com.obterix.move.dialog;

public enum AlertRequest {
	DEFAULT,
	AUTO;
}
