package com.norridex.ia.customcode.utils;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The products installed on this machine, read from the installed-products XML file named by
 * $INSTALLED_PRODUCTS_XML$:
 * &lt;products&gt;&lt;product id="..." name="..." version="..."/&gt;...&lt;/products&gt;.
 */
public class InstalledProducts {
	private final InstallerProxy ip;

	public InstalledProducts(InstallerProxy ip) {
		this.ip = ip;
	}

	/**
	 * Returns a CantoProductInfo for each product element, in file order; an empty list when the
	 * variable is not set or the file does not exist.
	 */
	public List getInstalledProducts() throws JDOMException {
		List products = new ArrayList();
		String path = ip.substitute("$INSTALLED_PRODUCTS_XML$");
		if (path.equals("") || !new File(path).exists())
			return products;
		Document doc;
		try {
			doc = new SAXBuilder().build(new File(path));
		} catch (IOException e) {
			throw new JDOMException("Cannot read " + path, e);
		}
		for (Iterator it = doc.getRootElement().getChildren("product").iterator(); it.hasNext();) {
			Element product = (Element)it.next();
			products.add(new CantoProductInfo(product.getAttributeValue("id"), product.getAttributeValue("name"),
					product.getAttributeValue("version")));
		}
		return products;
	}
}
