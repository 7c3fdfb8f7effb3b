/*
 * Provides the wizard step in which the user picks which fields of the given MultiItemCollection
 * go into an export, using a FieldSelectionPanel. Each edit in the selection tree makes the wizard
 * re-evaluate allowNext, which depends on the panel having a selection. When the step is entered,
 * the format stored under KEY_EXPORT_FORMAT decides whether the step is shown or skipped. For XML,
 * store writes the selected fields back into the same map.
 */
package com.norridex.cumulus.ejp.importer.exportxml.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel.FieldSelectionPanel;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.CategoryTreeConfigurationPanel;
import com.norridex.cumulus.utils.MetadataExchange.Format;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.event.TreeModelEvent;

import org.apache.log4j.lf5.viewer.categoryexplorer.TreeModelAdapter;

@SuppressWarnings({"unchecked"})
public class ChooseFieldsPanel extends WizardPanel {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");

    private WizardManager wizardManager;
    private MultiItemCollection multiItemCollection;
    private FieldSelectionPanel fieldSelectionPanel;

    public ChooseFieldsPanel(final WizardManager wizardManager, final MultiItemCollection multiItemCollection) {
        this.wizardManager = wizardManager;
        this.multiItemCollection = multiItemCollection;
        this.initComponents();
    }

    private void initComponents() {
        this.setLayout(new GridBagLayout());

        int row = 0;

        // The provider lets the selection panel parent its dialogs on the wizard dialog, which is
        // looked up on each call rather than captured here.
        fieldSelectionPanel = new FieldSelectionPanel(new FieldSelectionPanel.DialogContainerProvider() {
            public Component getParentComponent() {
                return wizardManager.getWizardDialog();
            }
        }, multiItemCollection);

        // Each node change in the tree model triggers revalidate, so the Next button follows the
        // current selection.
        fieldSelectionPanel.getTree().getModel().addTreeModelListener(new TreeModelAdapter() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                wizardManager.revalidate();
            }
        });

        this.add(fieldSelectionPanel, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
                                                             GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                             new Insets(0, 0, 0, 0), 0, 0));
    }

    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.fields.title.header");
    }

    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.fields.title.description");
    }

    // Expects a Format under KEY_EXPORT_FORMAT, which the format step's store puts there. A format
    // without field filter support makes the wizard skip this step. The skip is handed to
    // ComponentHelper to run on the event dispatch thread instead of being called inside initData.
    public void initData(final WizardManager wizardManager, Map map) {
        Format format = (Format) map.get("KEY_EXPORT_FORMAT");
        if (!format.supportsFieldFilter()) {
            ComponentHelper.invokeLaterLaterOnEventDispatchThread(new Runnable() {
                public void run() {
                    wizardManager.skip();
                }
            });
        }
    }

    public String getNextButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.start");
    }

    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    // The null check covers calls made while the selection panel has not been built yet.
    public boolean allowNext() {
        return fieldSelectionPanel != null && fieldSelectionPanel.hasSelection();
    }

    // For XML the selected field nodes are stored. For any other format the key is removed, so a
    // list from an earlier pass through the wizard does not carry over.
    public void store(Map map) {
        Format format = (Format) map.get("KEY_EXPORT_FORMAT");
        if (format == Format.XML) {
            map.put("KEY_EXPORT_FIELD_LIST", fieldSelectionPanel.getSelectedChildren());
        } else {
            map.remove("KEY_EXPORT_FIELD_LIST");
        }
    }
}
