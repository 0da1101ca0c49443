/*
 * Single-method callback for a back click that returns an int.
 */
package com.lorlarix.jianlong.base;

public interface UserBackListener {
	public int onclickBack();
}
