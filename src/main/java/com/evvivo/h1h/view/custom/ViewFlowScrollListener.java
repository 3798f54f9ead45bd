/*
 * Callback that extends ViewFlow's switch listener with a setter for the flow and a notification
 * of scroll offsets.
 */
package com.evvivo.h1h.view.custom;

/**
 * 
 * @TODO ViewFlow滚动
 * 
 */
public interface ViewFlowScrollListener extends ViewFlow.ViewSwitchListener{
	
	void setViewFlow(ViewFlow  viewFlow);
	void onScrolled(int x, int y, int oldx, int oldy);

}
