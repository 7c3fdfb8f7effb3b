package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * The licence information of the server (see {@link AuthenticationManager#getAvailableProductList()}).
 */
public class ProductList extends RecordPackWrapper
{
	ProductList(JPack coreData)
	{
		super(coreData);
	}
}
