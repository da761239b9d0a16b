package com.sd.wisdomcommercial.inface;

import com.sd.wisdomcommercial.widget.ViewFlow;

/**
 * Because this extends ViewFlow.ViewSwitchListener, every indicator also receives view-switch
 * events.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to the ViewFlow.
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * <p>
	 * The scroll position of the ViewFlow has changed.
	 * </p>
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
