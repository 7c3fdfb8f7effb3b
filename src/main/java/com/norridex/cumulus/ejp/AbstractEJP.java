/*
 * Gives EJP implementations defaults: initialize keeps the context, close does nothing, the ID is
 * Object's class-name-and-hash string, and scripting commands return null.
 */
package com.norridex.cumulus.ejp;

public abstract class AbstractEJP implements EJP {
	protected EJPContext context = null;

	public void initialize(EJPContext context) {
		this.context = context;
	}
    public void close() {}
    public String getID() {
    	return super.toString();
    }
	public abstract String getName();

	public String executeScriptingCommand(String msg) {
		return null;
	}
}
