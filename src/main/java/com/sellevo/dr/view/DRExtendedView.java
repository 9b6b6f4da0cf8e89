package com.sellevo.dr.view;

/**
 * Bindable view with a refresh to finish, that records whether it is shown.
 */
public interface DRExtendedView extends DRBindableView {
	boolean hasUpdateCallback();
	void setVisible(boolean b);
	boolean isVisible();
	void finishRefresh();
}
