/*
 * Empty base type for parsed results that handlers return and callbacks receive.
 */
package com.evlador.browser.model.network;

public class ResponseBean {

}
