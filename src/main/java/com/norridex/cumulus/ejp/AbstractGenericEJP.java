/*
 * Base class for EJPs that, on initialization, first run the inherited AbstractEJP setup and then
 * register themselves with the general EJP registry obtained from RegistryManager.
 */
package com.norridex.cumulus.ejp;

import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJP;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;

public abstract class AbstractGenericEJP extends AbstractEJP implements GeneralEJP {
	
	public void initialize(EJPContext context) {

		super.initialize(context);
		
		GeneralEJPRegistry generalEJPRegistry = RegistryManager.getInstance().getGeneralEJPRegistry();
		generalEJPRegistry.register(this);		
	}
	
}
