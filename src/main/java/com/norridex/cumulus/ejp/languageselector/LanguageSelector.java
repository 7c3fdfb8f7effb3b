package com.norridex.cumulus.ejp.languageselector;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LanguageSelector extends AbstractEJP
{
    /**
     * Shared by all instances and the inner dialog; bundle strings are looked up through the class
     * loader that loaded this class.
     */
    static BundleHelper bundleHelper = BundleHelper.getInstance(LanguageSelector.class.getClassLoader());

    /**
     * This method enables the EJP and adds an action handler to the menu item
     * that starts chooser dialog.
     */
    public void initialize(EJPContext context)
    {
        super.initialize(context);

        Application instance = Application.getInstance();

        // When the menu bar has no item with id 2010, no handler is installed and the plugin does
        // nothing.
        MenuItem menuItem = instance.getMenuBar().findMenuItem(2010);

        if (menuItem != null)
        {
            menuItem.setActionHandler(new MyActionHandler(context));
            menuItem.setEnabled(true);
        }
    }

    /**
     * This method retrieves the name of the EJP to be displayed by the
     * framework.
     *
     * @return the name of the EJP in the currently active language
     */
    public String getName()
    {
        return bundleHelper.getStringFromBundle("languageselector.name.label");
    }

    /**
     * Returns null after a successful write. When conf/client.xml does not exist, nothing is
     * written and its path is returned. Otherwise it returns the exception's localized message
     * for the caller to show.
     */
    public String switchLanguage(File basePath, LanguageManager.LanguageDescriptor localeDescriptor)
    {
        File configFileClient = new File(basePath, "conf/client.xml");
        if (configFileClient.exists())
        {
            try
            {
                String shortLang = localeDescriptor.getLocaleString();
                modifyFile(configFileClient, shortLang);
            }
            catch (IOException e)
            {
                return e.getLocalizedMessage();
            }
            catch (JDOMException e)
            {
                return e.getLocalizedMessage();
            }
        }
        else
        {
            return configFileClient.getAbsolutePath();
        }
        return null;
    }

    /**
     * Sets the Language element of the client configuration, creating it if absent, and rewrites
     * the whole file in place. If parsing fails, the file is left untouched because nothing has
     * been opened for writing yet.
     */
    private void modifyFile(File file, String language) throws IOException, JDOMException
    {
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new NoOpEntityResolver());
        FileInputStream inFile = new FileInputStream(file);
        BufferedOutputStream bos = null;
        InputStream in = new BufferedInputStream(inFile);
        try
        {
            Document doc = builder.build(in);
            Element rootElement = doc.getRootElement();
            // The "ns" prefix matters only for a newly created element; getChild matches by
            // namespace URI, not by prefix.
            Namespace namespace = Namespace.getNamespace("ns", "http://www.norridex.com/ns/ClientConfig/1.0");
            Element node = rootElement.getChild("Language", namespace);
            if (node == null)
            {
                node = new Element("Language", namespace);
                // A newly created element is appended as the last child of the root.
                rootElement.addContent(node);
            }
            node.setText(language);

            // The input must be closed before the same file is reopened for writing, since opening
            // the FileOutputStream truncates it. The document is already fully in memory.
            inFile.close();
            // Two-space indentation with newlines enabled.
            XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat().setIndent("  "));

            bos = new BufferedOutputStream(new FileOutputStream(file));
            try
            {
                xmlOutputter.output(doc, bos);
            }
            finally
            {
                bos.close();
            }
        }
        finally
        {
            // Closes the input again on the success path as well; this also covers a failed build,
            // where the close above was never reached.
            in.close();
        }
    }

    class Dialog extends AbstractDialog
    {
        private JComboBox jComboBox;

        private List<LanguageManager.LanguageDescriptor> locales;

        public Dialog(Frame parent, boolean modal, List<LanguageManager.LanguageDescriptor> languages)
        {
            super(parent, modal);
            this.locales = languages;
            initComponents();
            installDefaultClosingActions();
            setTitle(bundleHelper.getStringFromBundle("languageselector.title.label"));
        }

        private void initComponents()
        {
            Container cont = getContentPane();
            cont.setLayout(new GridBagLayout());
            int rowCounter = 0;

            jComboBox = new JComboBox(locales.toArray());
            jComboBox.setRenderer(new ComboBoxRenderer());
            //we need to find a single match in order to select it.
            Map<Integer, LanguageManager.LanguageDescriptor> langIDtoLocale = new HashMap<Integer, LanguageManager.LanguageDescriptor>();
            for (LanguageManager.LanguageDescriptor languageDescriptor : locales)
            {
                langIDtoLocale.put(languageDescriptor.getLanguageID(), languageDescriptor);
            }
            Locale currentLocale = Locale.getDefault();
            // If the default locale maps to no listed language, the combo keeps its initial
            // selection: the first entry, or none for an empty list.
            int id = LanguageManager.getCumulusLanguageId(currentLocale);
            LanguageManager.LanguageDescriptor objLocale = langIDtoLocale.get(id);
            if (objLocale != null)
            {
                jComboBox.setSelectedItem(objLocale);
            }

            // Row 0 holds the language combo, and row 1 holds the OK/Cancel button group.
            cont.add(jComboBox, new GridBagConstraints(0, rowCounter++, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            cont.add(ComponentHelper.createButtonGroup(new JButton[]
                    {new JButton(EXECUTE_ENTER_ACTION), new JButton(EXECUTE_ESCAPE_ACTION)}), new GridBagConstraints(0, rowCounter++, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        }

        /**
         * Gets the selected item
         *
         * @return the selected entry from the list
         */
        public LanguageManager.LanguageDescriptor getSelectedEntry()
        {
            return (LanguageManager.LanguageDescriptor) jComboBox.getSelectedItem();
        }

        /**
         * Renders the combo box entries with the language names, fully
         * supported languages in bold.
         */
        private class ComboBoxRenderer extends JLabel implements ListCellRenderer
        {
            /**
             * Captured once when the renderer is built, so later changes to the default locale do
             * not affect labels.
             */
            final Locale targetLocale = Locale.getDefault();

            private Font defaultFont = getFont();

            private Font boldFont = defaultFont.deriveFont(Font.BOLD);

            /**
             * Creates the combobox renderer instance.
             */
            private ComboBoxRenderer()
            {
                setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
            }

            /**
             * Gets the label of the <code>JComboBox</code> entry.
             *
             * @param list       the list from which the method retrieves the token
             * @param value      the entity that is rendered
             * @param index      the list index
             * @param isSelected the indicator for a selected state
             * @param cellHasFocus not used
             * @return the render instance itself
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                LanguageManager.LanguageDescriptor languageDescriptor = (LanguageManager.LanguageDescriptor) value;
                // Builds "Language - Country (Language - Country)". The first half is in the
                // default locale and the parenthesized half is in the entry's own locale. The
                // country part appears only when the locale string has an underscore, for example
                // "de_CH" but not "de".
                StringBuffer text = new StringBuffer(languageDescriptor.getDisplayLanguage(targetLocale));
                if (languageDescriptor.getLocaleString().contains("_"))
                {
                    text.append(" - ");
                    text.append(languageDescriptor.getDisplayCountry(targetLocale));
                }
                text.append(" (");
                text.append(languageDescriptor.getDisplayLanguage(languageDescriptor.getLocale()));
                if (languageDescriptor.getLocaleString().contains("_"))
                {
                    text.append(" - ");
                    text.append(languageDescriptor.getDisplayCountry(languageDescriptor.getLocale()));
                }
                text.append(')');

                setText(text.toString());

                if (isSelected)
                {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                }
                else
                {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }

                setEnabled(list.isEnabled());
                setFont(languageDescriptor.isFullySupported() ? boldFont : defaultFont);
                // JLabel is not opaque by default; without this the background colors set above
                // would not be painted.
                setOpaque(true);

                return this;
            }
        }
    }

    class NoOpEntityResolver implements EntityResolver
    {
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // Every external entity, including a DTD referenced by client.xml, resolves to an
            // empty stream, so parsing never reads another file or URL.
            return new InputSource(new StringReader(""));
        }
    }

    /**
     * Action handler of the menu item. <p/> This class contains the action
     * handler that is called by the framework when the user activates the menu
     * item. When this method is called, this class creates and shows a dialog
     * to let the user choose a language setting.
     */
    private class MyActionHandler implements ActionHandler
    {
        /**
         * The context within which the action handler is executed.
         */
        private final EJPContext context;

        /**
         * The constructor for the action handler.
         *
         * @param context The context within which the action handler is
         * executed.
         */
        public MyActionHandler(EJPContext context)
        {
            this.context = context;
        }

        /**
         * This method is called by the framework in order to invoke the action.
         * <p/> The method shows a chooser box to let the user choose a language
         * to set.
         *
         * @param event not used
         */
        public void handleAction(ActionEvent event)
        {
            URL ejpURL = context.getLocation();
            String file;
            try
            {
                file = ejpURL.toURI().getPath();
            }
            catch (URISyntaxException e)
            {
                file = ejpURL.getFile();
            }
            if (file != null)
            {
                // Copied into a new list that is handed to the dialog.
                List<LanguageManager.LanguageDescriptor> locales = new ArrayList<LanguageManager.LanguageDescriptor>(LanguageManager.getInstance().getLanguages());
                // Drops the last three path segments, for example "/opt/x/a/b/c.jar" becomes
                // "/opt/x", the base under which conf/client.xml is looked up. The path needs at
                // least three '/' characters, or substring throws.
                file = file.substring(0, file.lastIndexOf('/'));
                file = file.substring(0, file.lastIndexOf('/'));
                file = file.substring(0, file.lastIndexOf('/'));

                // Modal with no parent frame, so this call blocks until the dialog closes.
                Dialog dialog = new Dialog(null, true, locales);
                dialog.showDialogAndKeepMinimumSize();
                // On cancel or escape, the configuration file is not touched.
                if (dialog.isDoneWithOk())
                {
                    LanguageManager.LanguageDescriptor lang = dialog.getSelectedEntry();
                    if (lang != null)
                    {
                        String error = switchLanguage(new File(file), lang);
                        // Null results only when the configuration file was written.
                        if (error == null)
                        {
                            JOptionPane.showMessageDialog(null, new JLabel(bundleHelper.getStringFromBundle("languageselector.successmessage.label")), bundleHelper.getStringFromBundle("languageselector.successmessage.title"), JOptionPane.INFORMATION_MESSAGE);
                        }
                        else
                        {
                            // The error text is passed as a format argument of the localized
                            // message.
                            JOptionPane.showMessageDialog(null, new JLabel(bundleHelper.getStringFromBundle("languageselector.errormessage.label", false, new Object[]{error})), bundleHelper.getStringFromBundle("languageselector.errormessage.title"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }
}
