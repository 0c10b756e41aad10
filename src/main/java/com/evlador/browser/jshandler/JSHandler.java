package com.evlador.browser.jshandler;

public interface JSHandler {

	/**
	 * execute moduleFunction
	 * 
	 * @param moduleFunction
	 *            such as select,insert
	 * @param moduleValue
	 *            such json
	 * @return js result
	 */
	public String execute(String moduleFunction, String moduleValue);

	public String resultOperation(int result, String msg);

	public String resultEmptyOperation(int result);
}
