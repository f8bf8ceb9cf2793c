/*
 * Single-method listener interface; callers invoke onShake to notify an implementer.
 */
package com.zenmelia.yimei.util;

public interface OnShakeCallback {

	public void onShake();

}
