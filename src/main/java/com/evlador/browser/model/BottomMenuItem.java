/*
 * Plain holder for one bottom-menu entry: its default and selected texts, icon resource ids for
 * the default, selected and disabled looks, and flags for selection and disabled focus. It only
 * stores values; no method derives or checks anything.
 */
package com.evlador.browser.model;

public class BottomMenuItem {

    private String defaultText;

    private String selectedText;

    private int defaultIconId;

    private int selectedIconId;
    
    /**
     * Icon resource id for the disabled look.
     */
    private int unabledIconId;
    
    /**
     * Selection state, set and read only through setSelected and isSelected.
     */
    private boolean mSelected;
    
    /**
     * Whether the entry is marked as unable to take focus; stored only.
     */
    private boolean mFocusUnabled;

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public int getDefaultIconId() {
        return defaultIconId;
    }

    public void setDefaultIconId(int defaultIconId) {
        this.defaultIconId = defaultIconId;
    }

    public int getSelectedIconId() {
        return selectedIconId;
    }

    public void setSelectedIconId(int selectedIconId) {
        this.selectedIconId = selectedIconId;
    }

    public int getUnabledIconId() {
		return unabledIconId;
	}

	public void setUnabledIconId(int unabledIconId) {
		this.unabledIconId = unabledIconId;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	public boolean isFocusUnabled() {
		return mFocusUnabled;
	}

	public void setFocusUnabled(boolean focusUnabled) {
		this.mFocusUnabled = focusUnabled;
	}

}
