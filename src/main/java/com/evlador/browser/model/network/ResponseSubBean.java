package com.evlador.browser.model.network;

/**
 * This is the abstract class for sub-response bean
 *
 */
public abstract class ResponseSubBean {

}
