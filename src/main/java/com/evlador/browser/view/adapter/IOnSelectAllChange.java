/*
 * Single callback that receives the new select-all state as a boolean.
 */
package com.evlador.browser.view.adapter;

public interface IOnSelectAllChange {
	public void onSelectAllChange(boolean isSelectAll);
}
