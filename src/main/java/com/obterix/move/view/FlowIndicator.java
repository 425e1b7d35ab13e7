/*
 * Contract for a page indicator, which gets page switches as a ViewFlow.ViewSwitchListener and
 * reads the count, width and numbering mode from GetViewFlowListener.
 */
package com.obterix.move.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
	 public void onScrolled(int h, int v, int oldh, int oldv); 
	 public void setGetViewFlowListener(GetViewFlowListener getViewFlowListener);
	 public interface GetViewFlowListener{
			public int getViewsCount();
			public int getWidth();
			
			/** 
		     * 0-N 计数
		     * @return 
		     */
			public boolean isZeroMode();
		}
	}
