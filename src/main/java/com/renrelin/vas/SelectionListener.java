/*
 * Callback contract for reporting a selection by id and list position.
 */
package com.renrelin.vas;

public interface SelectionListener {
	public void onSelected(int id, int position);
}
