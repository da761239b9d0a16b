/*
 * Supplies the View to display for a given tab position.
 */
package com.sd.wisdomcommercial.widget;

import android.view.View;

public interface TabAdapter {

	public View getView(int position);

}
