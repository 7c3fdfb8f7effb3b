/*
 * Builds a Swing tab for the add-field dialog that shows the dialog's modules and their fields as
 * a tree and turns the user's selection into field descriptors. The tree groups fields into
 * catalogs, catalog templates, modules, languages and selected records, plus data types when a
 * configuration flag is set. The constructor runs initComponents, which calls createModuleTree;
 * that method reads the sorted modules from the owning AddFieldDialog and fills each group through
 * helper builders that return a count or null, so empty groups are left out. A selection listener
 * writes an HTML summary into an info label, caches it per node content and calls fireStateChanged
 * so the dialog can re-check isValidForOk. getSelectedFields expands the selected module and group
 * nodes into field descriptors keyed by field UID, and a double click presses the dialog's OK
 * button.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.INodeContent;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.IconNodeRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.metadatatemplates.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.FieldRendererProvider;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree.FieldNode;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree.FieldsRootNode;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree.ModuleNode;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree.ModuleTypeNode;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree.ModulesRootNode;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ModulesTree extends AddFieldTab {

    /**
     * Static and shared by all instances; resolves every label and icon of this tab from the
     * "preferences" bundle through this class's loader.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(ModulesTree.class.getClassLoader(), "preferences");

    /**
     * Assigned only in createModuleTree, so isValidForOk and getSelectedFields need initComponents
     * to have run first, which the constructor ensures.
     */
    private JTree tree;
    private JLabel infoLabel;
    private AddFieldDialog addFieldDialog;
    /**
     * Cache of the HTML info text for each node content, filled lazily by the selection listener
     * and never cleared, so each node's text is built once per tab. Lookups rely on the equals and
     * hashCode of the node content classes.
     */
    private Map<INodeContent, String> infoRegistry = new HashMap<INodeContent, String>();

    /**
     * The dialog must be stored before initComponents, because building the tree reads modules,
     * fields and the renderer provider from it.
     */
    public ModulesTree(AddFieldDialog addFieldDialog) {
        this.addFieldDialog = addFieldDialog;
        initComponents();
    }

    /**
     * Any selected node counts, including group and module nodes, because getSelectedFields
     * expands those into their fields.
     */
    public boolean isValidForOk() {
        return (tree.getSelectionPath() != null);
    }

    /**
     * The tree row gets weighty 2.0 and fills both directions, while the info row has weighty 0
     * and fills only horizontally, so all extra height goes to the tree.
     */
    protected void initComponents() {

        setLayout(new GridBagLayout());

        add(createModuleTree(), new GridBagConstraints(0, 0, 1, 1, 1.0, 2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 7, 5), 0, 0));

        JPanel infoPanel = new JPanel(new BorderLayout());
        infoLabel = new JLabel();
        infoLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        // Longer info text can make the info panel taller and shrink the tree viewport, so on each
        // resize the lead selection is scrolled back into view.
        infoPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                TreePath treePath = tree.getLeadSelectionPath();
                if (treePath != null) {
                    tree.scrollPathToVisible(treePath);
                }
            }
        });
        infoPanel.add(infoLabel, BorderLayout.NORTH);
        infoPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.info.border.label", false)));
        add(infoPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 5, 5), 0, 0));

    }

    /**
     * Builds the full node hierarchy under one hidden root, configures the tree and its listeners,
     * and returns it wrapped in a scroll pane. Groups are appended in a fixed order: catalogs,
     * catalog templates, modules, languages, selected records, then data types.
     */
    protected Component createModuleTree() {

        tree = new JTree();

        // CATALOGS with fields
        IconNode rootModulesListNode = new IconNode(
                new ModulesRootNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.label", false)),
                true,
                bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.image")
        );

        // The group node is created up front but attached only if buildModuleList puts at least
        // one module with fields into it.
        IconNode catalogsNode = new IconNode(
                new ModuleTypeNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.catalogs.label")),
                true,
                bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
        );

        // One descriptor per module, in the order getSortedModules returns. This same collection
        // feeds every group builder below and the root's info text in the selection listener.
        Collection<FieldDescriptor> fieldDescriptors = addFieldDialog.getSortedModules(addFieldDialog.getModules());

        // The module list is filtered by type three times; a module whose type is none of CATALOG,
        // CATALOG_TEMPLATE or MODULE appears in none of these three groups.
        if (buildModuleList(catalogsNode, fieldDescriptors, FieldDescriptor.ModuleType.CATALOG) > 0) {
            rootModulesListNode.add(catalogsNode);
        }

        IconNode catalogTemplatesNode = new IconNode(
                new ModuleTypeNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.catalogtemplates.label")),
                true,
                bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
        );

        if (buildModuleList(catalogTemplatesNode, fieldDescriptors, FieldDescriptor.ModuleType.CATALOG_TEMPLATE) > 0) {
            rootModulesListNode.add(catalogTemplatesNode);
        }

        IconNode modulesNode = new IconNode(
                new ModuleTypeNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.modules.label")),
                true,
                bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
        );

        if (buildModuleList(modulesNode, fieldDescriptors, FieldDescriptor.ModuleType.MODULE) > 0) {
            rootModulesListNode.add(modulesNode);
        }

        // module of language fields

        IconNode languagesNode = buildLanguageModuleTreeHierarchy(fieldDescriptors);
        // Null means no field qualified for the languages group, so the group is omitted.
        if (languagesNode != null) {
            rootModulesListNode.add(languagesNode);
        }

        IconNode selectedRecordsNode = buildSelectedRecordsTreeHierarchy(fieldDescriptors);
        // Null means no selected-record fields exist, so that group is omitted.
        if (selectedRecordsNode != null) {
            rootModulesListNode.add(selectedRecordsNode);
        }

        // The data type group is built only when this configuration flag is true; otherwise the
        // tree has no such node.
        if (Configuration.getBooleanValue("PrefsOfferVirtualDatatypeModule")) {

            // Collects the fields of every module into one list; a field present in several
            // modules appears once per module here.
            Collection<FieldDescriptor> allFields = new ArrayList<FieldDescriptor>();
            for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
                allFields.addAll(addFieldDialog.getFieldsOfModule(fieldDescriptor.getModuleUID()));
            }

            IconNode dataTypesNode = new IconNode(
                    new ModuleTypeNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.datatype.label")),
                    true,
                    bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
            );

            FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(ModulesTree.class.getClassLoader(), "preferences");

            // Data types are ordered by their collated label. Keys are matched by the comparator,
            // so two wrappers with the same label share one entry and one field set.
            SortedMap<FieldTypesHelper.FieldtypeWrapper, Set<FieldDescriptor>> fieldDescriptorsPerDataType = new TreeMap<FieldTypesHelper.FieldtypeWrapper, Set<FieldDescriptor>>(new Comparator<FieldTypesHelper.FieldtypeWrapper>() {
                Collator collator = Collator.getInstance();
                public int compare(FieldTypesHelper.FieldtypeWrapper o1, FieldTypesHelper.FieldtypeWrapper o2) {
                    return collator.compare(o1.getLabel(), o2.getLabel());
                }
            });
            for (FieldDescriptor fieldDescriptor : allFields) {

                int fieldType = fieldDescriptor.getFieldType();
                int valueInterpretation = fieldDescriptor.getValueInterpretation();
                FieldTypesHelper.FieldtypeWrapper fieldtypeWrapper = fieldTypesHelper.getFieldtypeWrapper(fieldType, valueInterpretation);

                // Fields whose type and value interpretation map to no wrapper are skipped and do
                // not appear under any data type.
                if (fieldtypeWrapper != null) {

                    Set<FieldDescriptor> fieldDescriptorSet = fieldDescriptorsPerDataType.get(fieldtypeWrapper);

                    if (fieldDescriptorSet == null) {
                        // A descriptor with the same module UID and field UID as one already in
                        // the set compares as 0 and is not added again; otherwise the collated
                        // field names set the order.
                        fieldDescriptorSet = new TreeSet<FieldDescriptor>(new Comparator<FieldDescriptor>() {
                            Collator collator = Collator.getInstance();
                            public int compare(FieldDescriptor o1, FieldDescriptor o2) {
                                if (o1.getModuleUID().equals(o2.getModuleUID()) && o1.getFieldUID(true).equals(o2.getFieldUID(true))) {
                                    return 0;
                                }
                                else {
                                    return collator.compare(o1.getFieldName(), o2.getFieldName());
                                }
                            }
                        });
                        fieldDescriptorsPerDataType.put(fieldtypeWrapper, fieldDescriptorSet);
                    }
                    fieldDescriptorSet.add(fieldDescriptor);
                }
            }

            FieldRendererProvider fieldRendererProvider = addFieldDialog.getFieldRendererProvider();
            // Creates one child per data type in label order, each holding a leaf for every field
            // of that type in the set's order.
            for (Map.Entry<FieldTypesHelper.FieldtypeWrapper, Set<FieldDescriptor>> entry : fieldDescriptorsPerDataType.entrySet()) {

                IconNode dataTypeNode = new IconNode(
                        new ModuleTypeNode(entry.getKey().getLabel()),
                        true,
                        bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
                );

                for (FieldDescriptor fieldDescriptor : entry.getValue()) {
                    IconNode fieldNode = new IconNode(
                            new FieldNode(fieldDescriptor, fieldRendererProvider),
                            false,
                            bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
                    );
                    dataTypeNode.add(fieldNode);
                }
                dataTypesNode.add(dataTypeNode);
            }

            rootModulesListNode.add(dataTypesNode);
        }

        tree.setCellRenderer(new IconNodeRenderer());
        // The root is hidden and root handles are shown, so the groups appear as the top-level
        // expandable rows.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setRowHeight(20);
        // The model is installed only after every group has been built.
        tree.setModel(new DefaultTreeModel(rootModulesListNode));

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {

                // The new lead path is null when the selection is cleared; the label then keeps
                // its previous text, but fireStateChanged below still runs.
                TreePath path = e.getNewLeadSelectionPath();
                if (path != null) {

                    IconNode iconNode = (IconNode) path.getLastPathComponent();
                    INodeContent nodeContent = iconNode.getNodeContent();
                    // A cached text, including an empty one, skips rebuilding; only the first
                    // selection of a node content builds its text.
                    String info = infoRegistry.get(nodeContent);
                    if (info == null) {
                        if (nodeContent instanceof FieldNode) {
                            FieldNode fn = (FieldNode) nodeContent;
                            StringBuilder sb = new StringBuilder("<html>");
                            sb.append("<b>").append(fn.getFieldDescriptor().getFieldName()).append("</b>: ");
                            // For a field the text names every module that contains the same field
                            // UID, in the dialog's sorted module order, such as "<b>Name</b>: A,
                            // B".
                            Collection modulesOfField = addFieldDialog.getSortedModules(addFieldDialog.getModulesOfField(fn.getFieldDescriptor().getFieldUID(true)));
                            for (Iterator iterator = modulesOfField.iterator(); iterator.hasNext(); ) {
                                FieldDescriptor fieldListEntry = (FieldDescriptor) iterator.next();
                                sb.append(fieldListEntry.getModuleName());
                                if (iterator.hasNext()) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("</html>");
                            info = sb.toString();
                        }
                        else if (nodeContent instanceof ModuleNode) {
                            ModuleNode mn = (ModuleNode) nodeContent;
                            StringBuilder sb = new StringBuilder("<html>");
                            String modUID = mn.getModuleClassUID();
                            // The module descriptor comes from the dialog's registry by class UID,
                            // and the text then lists all fields of that module in sorted order.
                            FieldDescriptor module = addFieldDialog.getModuleRegistry().get(modUID);
                            sb.append("<b>").append(module.getModuleName()).append("</b>: ");
                            Collection modulesOfField = addFieldDialog.getSortedFields(addFieldDialog.getFieldsOfModule(modUID));
                            for (Iterator iterator = modulesOfField.iterator(); iterator.hasNext(); ) {
                                FieldDescriptor fieldListEntry = (FieldDescriptor) iterator.next();
                                sb.append(fieldListEntry.getFieldName());
                                if (iterator.hasNext()) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("</html>");
                            info = sb.toString();
                        }
                        else if (nodeContent instanceof ModuleTypeNode) {
                            ModuleTypeNode mn = (ModuleTypeNode) nodeContent;
                            StringBuilder sb = new StringBuilder("<html>");
                            sb.append("<b>").append(mn.getName()).append("</b>: ");
                            // Group nodes list the display strings of their direct children, so
                            // the data type group lists type labels and a language node lists its
                            // fields.
                            for (Enumeration children = iconNode.children(); children.hasMoreElements(); ) {
                                Object child = children.nextElement();
                                IconNode childNode = (IconNode) child;
                                sb.append(childNode.toString());
                                if (children.hasMoreElements()) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("</html>");
                            info = sb.toString();
                        }
                        else if (nodeContent instanceof ModulesRootNode) {
                            ModulesRootNode mn = (ModulesRootNode) nodeContent;
                            StringBuilder sb = new StringBuilder("<html>");
                            sb.append("<b>").append(mn.getName()).append("</b>: ");
                            // Uses the module collection captured from createModuleTree, so the
                            // root's text lists module names in that sorted order.
                            for (Iterator<FieldDescriptor> iterator = fieldDescriptors.iterator(); iterator.hasNext(); ) {
                                sb.append(iterator.next().getModuleName());
                                if (iterator.hasNext()) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("</html>");
                            info = sb.toString();
                        }
                        else if (nodeContent instanceof FieldsRootNode) {
                            FieldsRootNode mn = (FieldsRootNode) nodeContent;
                            StringBuilder sb = new StringBuilder("<html>");
                            sb.append("<b>").append(mn.getName()).append("</b>: ");
                            // Lists every field known to the dialog, sorted, rather than the
                            // fields shown under this node.
                            Collection fields = addFieldDialog.getSortedFields(addFieldDialog.getFields());
                            for (Iterator iterator = fields.iterator(); iterator.hasNext(); ) {
                                FieldDescriptor fieldListEntry = (FieldDescriptor) iterator.next();
                                sb.append(fieldListEntry.getFieldName());
                                if (iterator.hasNext()) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("</html>");
                            info = sb.toString();
                        }
                        else  {
                            // Any other node content gets an empty string, which is cached like
                            // any other text.
                            info = "";
                        }

                        // Texts over 1000 characters are cut to their first 1000 and given "...";
                        // a 1500-character text becomes 1003 characters.
                        if (info.length() > 1000) {
                            info = info.substring(0, 1000);
                            info += "...";
                        }
                        infoRegistry.put(nodeContent, info);
                    }

                    infoLabel.setText(info);
                    infoLabel.repaint();
                    // Scrolling after setting the text keeps the selected row visible even if the
                    // label's new height shrank the tree area.
                    tree.scrollPathToVisible(path);
                }
                // Runs on every selection change, including clearing the selection, so listeners
                // of the tab can re-evaluate isValidForOk.
                fireStateChanged();
            }
        });

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click goes through the OK button's doClick, so it follows the same path
                // as pressing OK; the first click of the pair has already selected the row.
                if (e.getClickCount() == 2) {
                    addFieldDialog.getOkButton().doClick();
                }
            }
        });

        // Scroll bars appear only when the tree outgrows its viewport in that direction.
        return new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Groups every field of the given modules by its multiple-languages language and returns a
     * group node with one child per language, or null when no field qualified. Key 0 holds fields
     * without multiple languages.
     */
    private IconNode buildLanguageModuleTreeHierarchy(Collection<FieldDescriptor> fieldDescriptors) {

        final LanguageManager languageManager = LanguageManager.getInstance();

        Collection<FieldDescriptor> allFields = new ArrayList<FieldDescriptor>();
        for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
            allFields.addAll(addFieldDialog.getFieldsOfModule(fieldDescriptor.getModuleUID()));
        }

        // Orders language keys by collated display name; key 0 uses the bundle's "no
        // multi-language fields" label, so that group is sorted among the language names. Two IDs
        // with the same display name share one entry.
        SortedMap<Integer, Set<FieldDescriptor>> fieldDescriptorsPerLanguage = new TreeMap<Integer, Set<FieldDescriptor>>(new Comparator<Integer>() {
            final Collator collator = Collator.getInstance();
            final String noMultiLanguageField = bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.languages.nomultilanguagefields.label");

            public int compare(Integer o1, Integer o2) {

                int l1 = o1;
                int l2 = o2;

                String s1;
                if (l1 == 0) {
                    s1 = noMultiLanguageField;
                }
                else {
                    s1 = languageManager.getLanguageDescriptor(l1).getDisplayName();
                }
                String s2;
                if (l2 == 0) {
                    s2 = noMultiLanguageField;
                }
                else {
                    s2 = languageManager.getLanguageDescriptor(l2).getDisplayName();
                }

                return collator.compare(s1, s2);
            }
        });

        for (FieldDescriptor fieldDescriptor : allFields) {

            // Only descriptors backed by a FieldDefinition are considered; any other descriptor
            // type never appears in the languages group.
            if (fieldDescriptor instanceof FieldDefinitionFieldDescriptor) {

                FieldDefinition fieldDefinition = ((FieldDefinitionFieldDescriptor) fieldDescriptor).getFieldDefinition();

                if (fieldDefinition.getMultipleLanguagesFieldType() != MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE) {

                    // The field's multiple-languages language ID decides its group.
                    Integer key = fieldDefinition.getMultipleLanguagesFieldLanguage();

                    Set<FieldDescriptor> fieldDescriptorSet = fieldDescriptorsPerLanguage.get(key);

                    if (fieldDescriptorSet == null) {
                        // A descriptor with the same module UID and field UID as an existing entry
                        // is not added again; otherwise fields are ordered by collated name.
                        fieldDescriptorSet = new TreeSet<FieldDescriptor>(new Comparator<FieldDescriptor>() {
                            Collator collator = Collator.getInstance();

                            public int compare(FieldDescriptor o1, FieldDescriptor o2) {
                                if (o1.getModuleUID().equals(o2.getModuleUID()) && o1.getFieldUID(true).equals(o2.getFieldUID(true))) {
                                    return 0;
                                }
                                else {
                                    return collator.compare(o1.getFieldName(), o2.getFieldName());
                                }
                            }
                        });
                        fieldDescriptorsPerLanguage.put(key, fieldDescriptorSet);
                    }
                    fieldDescriptorSet.add(fieldDescriptor);

                }
                else {

                    // Key 0 collects every field whose type is NO_MULTIPLE_LANGUAGE.
                    Integer key = 0;

                    Set<FieldDescriptor> fieldDescriptorSet = fieldDescriptorsPerLanguage.get(key);

                    if (fieldDescriptorSet == null) {
                        fieldDescriptorSet = new TreeSet<FieldDescriptor>(new Comparator<FieldDescriptor>() {
                            Collator collator = Collator.getInstance();

                            public int compare(FieldDescriptor o1, FieldDescriptor o2) {
                                if (o1.getModuleUID().equals(o2.getModuleUID()) && o1.getFieldUID(true).equals(o2.getFieldUID(true))) {
                                    return 0;
                                }
                                else {
                                    return collator.compare(o1.getFieldName(), o2.getFieldName());
                                }
                            }
                        });
                        fieldDescriptorsPerLanguage.put(key, fieldDescriptorSet);
                    }
                    fieldDescriptorSet.add(fieldDescriptor);
                }
            }
        }

        IconNode languagesNode = null;
        // The map is empty only when none of the fields is FieldDefinition-backed, and then null
        // is returned.
        if (!fieldDescriptorsPerLanguage.isEmpty()) {

            languagesNode = new IconNode(
                    new ModuleTypeNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.languages.label")),
                    true,
                    bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
            );

            FieldRendererProvider fieldRendererProvider = addFieldDialog.getFieldRendererProvider();
            for (Map.Entry<Integer, Set<FieldDescriptor>> entry : fieldDescriptorsPerLanguage.entrySet()) {

                int languageID = entry.getKey();

                IconNode languageNode;
                // ID 0 takes the bundle label; every other ID takes the language manager's display
                // name for that ID.
                if (languageID == 0) {
                    languageNode = new IconNode(new ModuleTypeNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.languages.nomultilanguagefields.label")),
                            true,
                            bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
                    );
                }
                else {
                    languageNode = new IconNode(new ModuleTypeNode(languageManager.getLanguageDescriptor(languageID).getDisplayName()),
                            true,
                            bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
                    );
                }

                for (FieldDescriptor fieldDescriptor : entry.getValue()) {
                    IconNode fieldNode = new IconNode(
                            new FieldNode(fieldDescriptor, fieldRendererProvider),
                            false,
                            bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
                    );
                    languageNode.add(fieldNode);
                }
                languagesNode.add(languageNode);
            }
        }

        return languagesNode;
    }

    /**
     * Gathers the fields of all given modules that are selected-record descriptors, sorted, and
     * groups them under one node per record; returns null when none exist.
     */
    private IconNode buildSelectedRecordsTreeHierarchy(Collection<FieldDescriptor> fieldDescriptors) {

        Collection<FieldDescriptor> allFields = new ArrayList<FieldDescriptor>();
        for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
            allFields.addAll(addFieldDialog.getFieldsOfModule(fieldDescriptor.getModuleUID()));
        }

        // Sorted by collated short name, then by full field name; two descriptors equal on both
        // count as one entry and the second is dropped.
        SortedSet<DefaultView.SelectedRecordFieldDescriptor> fieldDescriptorsSorted = new TreeSet<DefaultView.SelectedRecordFieldDescriptor>(new Comparator<DefaultView.SelectedRecordFieldDescriptor>() {
            final Collator collator = Preferences.getCollator();
            public int compare(DefaultView.SelectedRecordFieldDescriptor o1, DefaultView.SelectedRecordFieldDescriptor o2) {
                int compare = collator.compare(o1.getShortFieldName(), o2.getShortFieldName());
                if (compare == 0) {
                    compare = collator.compare(o1.getFieldName(), o2.getFieldName());
                }
                return compare;
            }
        });

        for (FieldDescriptor fieldDescriptor : allFields) {

            // Only SelectedRecordFieldDescriptor instances are kept; all other fields are ignored
            // here.
            if (fieldDescriptor instanceof DefaultView.SelectedRecordFieldDescriptor) {
                fieldDescriptorsSorted.add((DefaultView.SelectedRecordFieldDescriptor)fieldDescriptor);
            }
        }

        IconNode selectedRecordsNode = null;
        if (!fieldDescriptorsSorted.isEmpty()) {

            selectedRecordsNode = new IconNode(
                    new ModuleTypeNode(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.selectedrecords.label")),
                    true,
                    bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
            );

            FieldRendererProvider fieldRendererProvider = addFieldDialog.getFieldRendererProvider();

            // Maps each record key to its node so that fields of the same record share one parent.
            Map<Long, IconNode> recordNodes = new HashMap<Long, IconNode>();

            for (final DefaultView.SelectedRecordFieldDescriptor fieldDescriptor : fieldDescriptorsSorted) {

                // Packs the catalog ID into the upper 32 bits and the item ID into the lower 32;
                // catalog 3 and item 7 give (3 << 32) | 7 = 12884901895.
                Long key = ((long)fieldDescriptor.getItem().getCatalogID() << 32) | fieldDescriptor.getItem().getID();

                IconNode recordNode = recordNodes.get(key);

                if (recordNode == null) {
                    // A record node is labelled with the module name of its first field in sorted
                    // order, and record nodes are added in the order their first field appears.
                    recordNode = new IconNode(
                            new ModuleTypeNode(fieldDescriptor.getModuleName())
                    );
                    recordNodes.put(key, recordNode);
                    selectedRecordsNode.add(recordNode);
                }
                    
                // The leaf overrides getName so the field is shown by its short name under its
                // record node.
                recordNode.add(new IconNode(
                        new FieldNode(fieldDescriptor, fieldRendererProvider) {
                            @Override
                            public String getName() {
                                return fieldDescriptor.getShortFieldName();
                            }
                        }
                ));
            }
        }

        return selectedRecordsNode;
    }

    /**
     * Adds a node for each module of the given type, in the collection's order, and returns how
     * many were added. A module with no fields is skipped, so a return of 0 tells the caller to
     * omit the group.
     */
    private int buildModuleList(IconNode rootFieldsListNode, Collection<FieldDescriptor> sortedModules, FieldDescriptor.ModuleType moduleType) {
        int result = 0;
        for (FieldDescriptor fieldDescriptor : sortedModules) {

            if (fieldDescriptor.getModuleType() == moduleType) {
                IconNode fieldNode = new IconNode(
                        new ModuleNode(fieldDescriptor.getModuleName(), fieldDescriptor),
                        true,
                        bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsroot.image")
                );
                if (buildModuleFieldsList(fieldDescriptor, fieldNode) > 0) {
                    rootFieldsListNode.add(fieldNode);
                    result += 1;
                }
            }
        }
        return result;
    }

    /**
     * Adds one leaf per field of the module in getSortedFields order and returns the number added,
     * which is 0 for a module without fields.
     */
    private int buildModuleFieldsList(FieldDescriptor fieldListEntry, IconNode moduleNode) {
        int result = 0;
        FieldRendererProvider fieldRendererProvider = addFieldDialog.getFieldRendererProvider();
        Collection<FieldDescriptor> sortedFields = addFieldDialog.getSortedFields(addFieldDialog.getFieldsOfModule(fieldListEntry.getModuleUID()));
        for (FieldDescriptor fieldDescriptor : sortedFields) {
            IconNode fieldNode = new IconNode(
                    new FieldNode(fieldDescriptor, fieldRendererProvider),
                    false,
                    bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tree.fieldsnode.image")
            );
            moduleNode.add(fieldNode);
            result += 1;
        }
        return result;
    }

    /**
     * Raises each dimension of the inherited minimum to at least 100 pixels; an 80x150 minimum
     * becomes 100x150.
     */
    public Dimension getMinimumSize() {
        Dimension minSize = super.getMinimumSize();
        if (minSize.width < 100) {
            minSize.width = 100;
        }
        if (minSize.height < 100) {
            minSize.height = 100;
        }
        return minSize;
    }

    /**
     * Keeps the preferred size at least as large as the clamped minimum in each dimension; a
     * preferred 90x300 with a 100x100 minimum becomes 100x300.
     */
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        Dimension min = getMinimumSize();
        pref.width = (pref.width < min.width ? min.width : pref.width);
        pref.height= (pref.height < min.height ? min.height : pref.height);
        return pref;
    }

    /**
     * Merges the fields of every selected path into one map keyed by field UID. A field reached
     * through several paths, such as its module and its data type, is returned once, with the
     * descriptor from the last path winning.
     */
    public Collection<FieldDescriptor> getSelectedFields() {

        TreePath[] trees = tree.getSelectionPaths();
        Map<String, FieldDescriptor> result = new HashMap<String, FieldDescriptor>();
        for (TreePath tree : trees) {
            if (tree != null) {
                IconNode iconNode = (IconNode) tree.getLastPathComponent();
                result.putAll(getSelectedFieldsFromNode(iconNode));
            }
        }
        return result.values();
    }

    /**
     * Resolves one node into its fields: a field leaf yields itself, a module yields all of the
     * dialog's fields for that module, and a group node recurses into its children. Any other node
     * content, such as the root, yields an empty map.
     */
    private Map<String, FieldDescriptor> getSelectedFieldsFromNode(IconNode iconNode) {

        Map<String, FieldDescriptor> result = new HashMap<String, FieldDescriptor>();

        INodeContent nodeContent = iconNode.getNodeContent();
        if (nodeContent instanceof FieldNode) {
            FieldNode fn = (FieldNode) nodeContent;
            FieldDescriptor fieldDescriptor = fn.getFieldDescriptor();
            // Keying by field UID means descriptors of the same field from different modules
            // collapse into one entry.
            result.put(fieldDescriptor.getFieldUID(true), fieldDescriptor);
        }
        else if (nodeContent instanceof ModuleNode) {
            ModuleNode mn = (ModuleNode) nodeContent;
            // Module fields come from the dialog by class UID, not from the node's tree children.
            Collection<FieldDescriptor> fieldsOfModule = addFieldDialog.getFieldsOfModule(mn.getModuleClassUID());
            for (FieldDescriptor fieldDescriptor : fieldsOfModule) {
                result.put(fieldDescriptor.getFieldUID(true), fieldDescriptor);
            }
        }
        else if (nodeContent instanceof ModuleTypeNode) {
            // Recursion covers nested groups, such as languages to language to fields, or selected
            // records to record to fields.
            for (Enumeration children = iconNode.children(); children.hasMoreElements(); ) {
                Object child = children.nextElement();
                IconNode childNode = (IconNode) child;
                result.putAll(getSelectedFieldsFromNode(childNode));
            }
        }

        return result;
    }

}
