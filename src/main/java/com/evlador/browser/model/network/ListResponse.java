/*
 * Server response whose payload is a typed list, added on top of the fields of ResponseBean.
 */
package com.evlador.browser.model.network;

import java.util.List;

public class ListResponse<T> extends ResponseBean {

    private List<T> mList;

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        mList = list;
    }
}
