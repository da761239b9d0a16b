/*
 * A single callback, onRefesh, which is given the View that asked for the refresh.
 */
package com.sd.wisdomcommercial.inface;

import android.view.View;

public interface Refresh {
	void onRefesh(View v);
}
