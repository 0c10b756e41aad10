/*
 * Carries what is needed to create a tab: a URL, the tab kind from ETabType and a list of
 * ETabCellType page kinds. Values are stored as passed, with no checks.
 */
package com.evlador.browser.model;

import java.util.List;

public class CreateTabParameter {

    private String mUrl;  
    private ETabType mTabType;
    private List<ETabCellType> mTabPageTypes;

    public String getUrl() {
        return mUrl;
    }
    public void setUrl(String url) {
        mUrl = url;
    }
    public ETabType getTabType() {
        return mTabType;
    }
    public void setTabType(ETabType tabType) {
        mTabType = tabType;
    }
    public List<ETabCellType> getTabPageTypes() {
        return mTabPageTypes;
    }
    /**
     * Keeps the caller's list itself, so later changes to that list show through here.
     */
    public void setTabPageTypes(List<ETabCellType> tabPageTypes) {
        mTabPageTypes = tabPageTypes;
    }
}
