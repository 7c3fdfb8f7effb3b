/*
 * Appends every record element from one XML file to the root of another and writes the merged tree
 * back over the target. install reads the target and snippet paths from installer variables and
 * calls addSetsXMLFile. addSetsXMLFile advances a progress counter in the numStep field so that a
 * failure message reports how far it got.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A customcode user to modify xml file by adding SET definitions for new
 * extended functionality to the xml file, given in predefined xml snipet,
 * to the user choosen xml file
 */
public class ModifyCumulusSetsXMLCommand extends CustomCodeAction {

    /**
     * This is the progress marker: 1–2 in install, 3–7 and 9 in addSetsXMLFile, and 60 plus the
     * number of records copied during the copy loop. It is the only text in the message of the
     * thrown exception.
     */
    private Integer numStep = new Integer("0");

    public void install(InstallerProxy ip) throws InstallException {

        SAXBuilder builder     = null;
        Document   sourcedoc   = null;

        try {
            numStep = new Integer("1");
            final String path      = ip.substitute("$MODIFY_SET_PATH$");
            final String modifyxml = ip.substitute("$MODIFY_SET_MODIFIER_PATH$");
            String message = ip.substitute("$MODIFY_SET_MESSAGE$");
            numStep = new Integer("2");
            // Any exception from parsing or writing, including a missing file, is printed with the
            // current step and rethrown as nonfatal.
            addSetsXMLFile(path, modifyxml);
        } catch (Exception e) {
            System.err.println("ModifyCumulusSetsXMLCommand: "+numStep);
            e.printStackTrace();
            throw new NonfatalInstallException(" "+numStep);
        }
    }

    public void uninstall(UninstallerProxy up) throws InstallException {}

    public String getInstallStatusMessage() {
		return null;
	}

    public String getUninstallStatusMessage() {
		return null;
	}

    /** Adds a xml file to an existing other xml file combining
      * them hierarchically to one file
      */
	public void addSetsXMLFile(String xmlFile, String attachFile) throws IOException, JDOMException {

        InputStream        in       = null;
        OutputStream       out      = null;
        Element            child1   = null;
        Element            child2   = null;
        XMLOutputter       xmlOut   = null;
        SAXBuilder         sbuilder = null;
        Document           doc      = null;
        Document           doc_1    = null;
        List               list     = null;

        numStep = new Integer("3");
        // Create a SAXBuilder
        sbuilder = new SAXBuilder();
        // Returning an empty InputSource makes the parser treat any external DTD or entity as
        // empty instead of loading it, so parsing does not depend on reaching the referenced
        // resource.
        sbuilder.setEntityResolver(new NoOpEntityResolver());

        // Create an input stream for the file
        in = new BufferedInputStream(new FileInputStream(xmlFile));
        if (in != null) {
            try {
                // Build the document into a tree
                numStep = new Integer("4");
                doc = sbuilder.build(in);
                // get the root element
                child1 = doc.getRootElement();
                // Only children of the snippet's root that are named record and carry this
                // namespace URI are copied; matching uses the URI, not the ns prefix.
                final Namespace namespace = Namespace.getNamespace("ns", "http://www.norridex.com/XML/ns/Package/1.0");
                if (child1 != null) {
                    numStep = new Integer("5");
                    InputStream attachIn = new FileInputStream(attachFile);
                    try {
                        doc_1 = sbuilder.build(attachIn);
                    } finally {
                        attachIn.close();
                    }
                    child2 = doc_1.getRootElement();
                    if (child2 != null) {
                        numStep = new Integer("6");
                        list = child2.getChildren("record", namespace);
                        numStep = numStep*10;
                        for (int i = 0; i < list.size(); i++) {
                            Element temp = (Element) list.get(i);
                            // Each record is cloned because a JDOM element can have only one
                            // parent, and the original still belongs to the snippet document.
                            Element temp_1 = (Element) temp.clone();
                            // Records are appended after the existing content of the target root,
                            // in snippet order.
                            child1.addContent(temp_1);
                            numStep++;
                        }
                    }
                    // The input is closed before the target is reopened for writing, since both
                    // refer to the same file; the outer finally closes it again.
                    if (in != null) {
                        in.close();
                    }
                    numStep = new Integer("7");
                    // The target is overwritten in place, and no copy of its previous content is
                    // kept.
                    out = new BufferedOutputStream(new FileOutputStream(xmlFile));
                    if (out != null) {
                        try {
                            // Drops whitespace-only text and indents by two spaces, so the
                            // file is laid out anew once and then keeps that layout.
                            xmlOut = new XMLOutputter(Format.getRawFormat().setIndent("  ").setTextMode(Format.TextMode.TRIM_FULL_WHITE));
                            xmlOut.output(doc, out);
                        } finally {
                            out.close();
                        }
                    }
                    numStep = new Integer("9");
                }
            } finally {
                in.close();
            }
        }
    }


    class NoOpEntityResolver implements EntityResolver {
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}
