package com.norridex.cumulus.ejp;

import javax.swing.JApplet;

public class EJPManagerApplet extends JApplet {
	
	public EJPManagerApplet() {
		super();
	}
	
	public void init() {
	}
	
	/**
	 * Any startup failure is reported to the error stream here. stop still calls shutdown.
	 */
	public void start() {
		try {
			EJPManager.startup();
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void stop() {
		EJPManager.shutdown();
	}
}
