package com.norridex.common.utils.ui.swing.helper;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Class that allows shortcut menu creation from a localized bundle.
 * 
 * Menus are added to the given menu bar and menu items to the given menu by the createX methods.
 * 
 */
public class MenuHelper {
	private static final Logger log = Logging.getLogger(MenuHelper.class);
	
	/**
	 * The instances.
	 */
	private static Map instances = new HashMap();
	/**
	 * The bundleHelper for this instance.
	 */
	private BundleHelper bundleHelper = null;
	
	/**
	 * Constructor for accessing menu items properties file using a class loader.
	 *  
	 * @param classLoader The class loader.
	 */
	public MenuHelper(ClassLoader classLoader) {
		// Bundle lookups by every method of this helper read from the "config" bundle of this
		// loader.
		bundleHelper = BundleHelper.getInstance(classLoader);
	}

	/**
	 * Get instance associated to this class loader (singleton)
	 * 
	 * @param classLoader The class loader.
	 * @return The menu helper instance.
	 */
	public static synchronized MenuHelper getInstance(ClassLoader classLoader) {
		// Keyed by the loader object itself and held strongly, so the same helper is returned for
		// a loader for as long as the map holds it. The public constructor creates independent
		// helpers outside this map.
		MenuHelper helper = (MenuHelper) instances.get(classLoader);
		if (helper == null) {
			helper = new MenuHelper(classLoader);
			instances.put(classLoader, helper);
		}
		return helper;
	}
	
	/**
	 * Creates a menu item from the given arguments using strings directly.
	 * 
	 * @param label Optional shortcut key which will appear underlined in the menu label. Will be ignored if null or empty.
	 * @param tooltip Optional tooltip to display when menu item is hovered, will be ignored if null or empty.
	 * @param accelerator Optional accelerator shortcut (ex: "ctrl Q"), will be ignored if null or empty.
	 * @param action The action triggered on item selection
	 * @param menu The menu to add the menu item to.
	 * @return The created menu item.
	 */
	private JMenuItem createMenuItem(String label, String tooltip, String accelerator, 
			Action action, JMenu menu) {
		// Text, icon and enabled state come from the action. The label argument is used only for
		// the mnemonic.
		JMenuItem menuItem = new JMenuItem(action);
		// The item is added before it is configured. The settings below still apply, because they
		// change the same item.
		menu.add(menuItem);
		if (!Str.isEmpty(label)) {
			// Only the first character is used, e.g. the label "Save" gives mnemonic S.
			// setMnemonic(char) maps lowercase a-z to the uppercase key code.
			menuItem.setMnemonic((label.charAt(0)));
		}
		if (!Str.isEmpty(tooltip)) {
			menuItem.setToolTipText(tooltip);
		}
		if (!Str.isEmpty(accelerator)) {
			// An accelerator that KeyStroke cannot parse is skipped and leaves no accelerator set.
			setAccelerator(accelerator, menuItem);
		}
		return menuItem;
	}
	
	/**
	 * Creates a menu item from the given arguments using string ids gathered from bundle.
	 * 
	 * @param labelKey Optional label bundle id. Will be ignored if null or empty. If not found, will be taken following the ignoreLabelKey value.
	 * @param ignoreLabelKey 
	 * @param tooltipKey Optional tooltip bundle id. Will be ignored if null or empty. If not found, will be taken following the ignoreTooltipKey value.
	 * @param ignoreTooltipKey 
	 * @param accelKey  Optional accelerator bundle id. Will be ignored if null or empty. If not found, will be taken following the ignoreAccelKey value.
	 * @param ignoreAccelKey 
	 * @param action The action triggered by the menu item.
	 * @param menu The menu to add the menu item to.
	 * @return The created menu item.
	 */
	private JMenuItem createMenuItemFromBundle(String labelKey, boolean ignoreLabelKey,
			String tooltipKey,  boolean ignoreTooltipKey,
			String accelKey, boolean ignoreAccelKey, Action action, JMenu menu) {
		String label = null;
		String accelerator = null;
		String tooltip = null;
		// Reads as: look the key up only when it is non-empty. An empty or null key is skipped
		// whatever the ignore flag says.
		if (!Str.isEmpty(labelKey)) {
			label = bundleHelper.getStringFromBundle(labelKey, ignoreLabelKey);
		}
		if (!Str.isEmpty(tooltipKey)) {
			tooltip = bundleHelper.getStringFromBundle(tooltipKey, ignoreTooltipKey);
		}
		if (!Str.isEmpty(accelKey)) {
			accelerator = bundleHelper.getStringFromBundle(accelKey, ignoreAccelKey);
		}
		// Values left null above are skipped by the empty checks in createMenuItem.
		return createMenuItem(label, tooltip, accelerator, action, menu);
	}
	
	/**
	 * Create a menu item. For convenience.
	 * 
	 * @param label Optional shortcut key which will appear underlined in the menu label. Will be ignored if null or empty.
	 * @param tooltip Optional tooltip to display when menu item is hovered, will be ignored if null or empty.
	 * @param action The command triggered on item selection
	 * @param menu The menu to add the menu item to.
	 * @return The created menu item.
	 */
	public JMenuItem createMenuItem(String label, String tooltip, Action action, JMenu menu) {
		return createMenuItem(label, tooltip, null, action, menu);
	}
	
	/**
	 * Create a menu item. For convenience. Uses a bundle, given ids can refer to a resource that does not exist.
	 * 
	 * @param labelKey Optional label bundle id. Will be ignored if null or empty. If not found, will be taken following the ignoreNotFoundError value.
	 * @param tooltipKey Optional tooltip bundle id. Will be ignored if null or empty. If not found, will be taken following the ignoreNotFoundError value.
	 * @param action The command triggered on item selection
	 * @param menu The menu to add the menu item to.
	 * @param ignoreNotFoundError will just ignore the ids not found in the localized bundle.
	 * @return The created menu item.
	 */
	public JMenuItem createMenuItemFromBundle(String labelKey, String tooltipKey, Action action, JMenu menu, boolean ignoreNotFoundError) {
		// The accelerator key is null and its ignore flag is true, so no accelerator lookup takes
		// place.
		return createMenuItemFromBundle(labelKey, ignoreNotFoundError, tooltipKey, ignoreNotFoundError, null, true, action, menu);
	}
	
	/**
	 * Create a menu item. For convenience.
	 * 
	 * @param tooltip Optional tooltip to display when menu item is hovered, will be ignored if null or empty.
	 * @param action The command triggered on item selection
	 * @param menu The menu to add the menu item to.
	 * @param accelerator Optional accelerator shortcut (ex: "ctrl Q"), will be ignored if null or empty.
	 * @return The created menu item.
	 */
	public JMenuItem createMenuItem(String tooltip, Action action, JMenu menu, String accelerator) {
		return createMenuItem(null, tooltip, action, menu, accelerator);
	}
	
	/**
	 * Create a menu item. For convenience. Uses a bundle, given ids can refer to a resource that does not exist.
	 * 
	 * @param tooltip Optional tooltip bundle id. Will be ignored if null or empty. If not found, will be taken following the ignoreNotFoundError value.
	 * @param action The command triggered on item selection
	 * @param menu The menu to add the menu item to.
	 * @param accelerator Optional accelerator shortcut (ex: "ctrl Q") bundle id, will be ignored if null or empty.
	 * @param ignoreNotFoundError will just ignore the ids not found in the localized bundle.
	 * @return The created menu item.
	 */
	public JMenuItem createMenuItemFromBundle(String tooltip, Action action, JMenu menu, String accelerator, boolean ignoreNotFoundError) {
		// The label key is null, but its ignore flag follows ignoreNotFoundError. The null label
		// key is skipped, so it is never queried. Here the accelerator is a
		// bundle id, not a key stroke.
		return createMenuItemFromBundle(null, tooltip, action, menu, accelerator, ignoreNotFoundError);
	}
	
	/**
	 * Create a menu item. For convenience. Uses a bundle, given ids can refer to a resource that does not exist.
	 * 
	 * @param tooltipId Optional tooltip bundle id. Will be ignored if null or empty. If not found, will be taken following the ignoreNotFoundError value.
	 * @param action The command triggered on item selection.
	 * @param menu The menu to add the menu item to.
	 * @param ignoreNotFoundError will just ignore the ids not found in the localized bundle.
	 * @return The created menu item.
	 */
	public JMenuItem createMenuItemFromBundle(String tooltipId, Action action, JMenu menu, boolean ignoreNotFoundError) {
		// Only the tooltip is looked up. Label and accelerator are null with their ignore flags
		// true, so they are never queried.
		return createMenuItemFromBundle(null, true, tooltipId, ignoreNotFoundError, null, true, action, menu);
	}

	
	/**
	 * Create a menu item. For convenience.
	 * 
	 * @param shortcutKey Optional shortcut key which will appear underlined in the menu label. Will be ignored if null or empty.
	 * @param tooltip Optional tooltip to display when menu item is hovered, will be ignored if null or empty.
	 * @param action The command triggered on item selection
	 * @param menu The menu to add the menu item to.
	 * @param accelerator Optional accelerator shortcut (ex: "ctrl Q"), will be ignored if null or empty.
	 * @return The created menu item.
	 */
	public JMenuItem createMenuItem(String shortcutKey, String tooltip, Action action, JMenu menu, String accelerator) {
		return createMenuItem(shortcutKey, tooltip, accelerator, action, menu);
	}
	/**
	 * Create a menu item. For convenience. Uses a bundle, given ids can refer to a resource that does not exist.
	 * 
	 * @param shortcutKeyId Optional shortcut key identifier which will appear underlined in the menu label. Will be ignored if null or empty.
	 * @param tooltipId Optional tooltip identifier to display when menu item is hovered, will be ignored if null or empty.
	 * @param action The command triggered on item selection
	 * @param menu The menu to add the menu item to.
	 * @param accelerator Optional accelerator shortcut (ex: "ctrl Q") identifier, will be ignored if null or empty.
	 * @param ignoreNotFoundError will just ignore the ids not found in the localized bundle.
	 * @return The created menu item.
	 */
	public JMenuItem createMenuItemFromBundle(String shortcutKeyId, String tooltipId, Action action, JMenu menu, String accelerator, boolean ignoreNotFoundError) {
		// All three keys share one ignore flag. The accelerator id resolves to a key stroke string
		// such as "ctrl Q".
		return createMenuItemFromBundle(shortcutKeyId, ignoreNotFoundError, tooltipId, ignoreNotFoundError, accelerator, ignoreNotFoundError, action, menu);
	}
	
	/**
	 * Creates a menu.
	 * 
	 * @param label The menu label.
	 * @param mnemonic Optional shortcut key which will appear underlined in the menu label. Will be ignored if null or empty.
	 * @param menuBar the menu bar the created menu is added to.
	 * @return The created menu.
	 */
	public JMenu createMenu(String label, String mnemonic, JMenuBar menuBar) {
		JMenu menu = new JMenu(label);
		if (!Str.isEmpty(mnemonic)) {
			menu.setMnemonic((mnemonic.charAt(0)));
		}
		// Menus appear in the bar in the order they are created.
		menuBar.add(menu);
		return menu;
	}

	/**
	 * Creates a menu using a bundle for localized values.
	 * 
	 * @param labelId Optional menu label bundle id. Will be ignored if null or empty.
	 * @param mnemonicId Optional shortcut key bundle id; the key will appear underlined in the menu label. Will be ignored if null or empty.
	 * @param menuBar the menu bar the created menu is added to.
	 * @param ignoreNotFoundError will just ignore the ids not found in the localized bundle.
	 * @return The created menu.
	 */
	public JMenu createMenuFromBundle(String labelId, String mnemonicId, JMenuBar menuBar, boolean ignoreNotFoundError) {
		String label = null;
		String mnemonic = null;
		// Look the id up when it is non-empty or, for the label, when not-found errors are not
		// ignored. An empty mnemonic id is skipped, as for menu items.
		if (!Str.isEmpty(mnemonicId)) {
			mnemonic = bundleHelper.getStringFromBundle(mnemonicId, ignoreNotFoundError);
		}
		if (!Str.isEmpty(labelId) || (Str.isEmpty(labelId) && !ignoreNotFoundError)) {
			label = bundleHelper.getStringFromBundle(labelId, ignoreNotFoundError);
		}
		return createMenu(label, mnemonic, menuBar);
	}
	
	/**
	 * Sets the accelerator shortcut (as "Ctrl A" or "Ctrl alt V", etc.) for the menuitem.
	 * 
	 * @param shortcut (as "Ctrl A" or "Ctrl alt V", etc.) the accelerator shortcut to string. Will be ignored if null or empty.
	 * @param menuItem the menu item to set it to.
	 */
	public void setAccelerator(String shortcut, JMenuItem menuItem) {
		if (!Str.isEmpty(shortcut)) {
			// Expects KeyStroke syntax, modifiers then key, e.g. "ctrl Q". getKeyStroke returns
			// null for a string it cannot parse, and the item's current accelerator is then kept.
			KeyStroke accel = KeyStroke.getKeyStroke(shortcut);
			if (accel != null) {
				menuItem.setAccelerator(accel);
			}
		}
	}
}
