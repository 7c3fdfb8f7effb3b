package com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.DefaultView;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.ModuleRegistry;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Modules tab of an asset handling set: the asset storage, processor and metadata modules that
 * catalog assets with it. The asset formats tab, once built, shows the formats these modules
 * read.
 */
public class Modules extends OptionsPanel
{
	private AssetFormats assetFormats;

	public Modules(DefaultView defaultView)
	{
		int mask = Module.MODULE_ASSET_STORAGE | Module.MODULE_ASSET_PROCESSOR | Module.MODULE_ASSET_METADATA;
		List<String> names = new ArrayList<String>();
		for (Module module : ModuleRegistry.getInstance().getModules(defaultView.getCumulusSession(), mask))
			names.add(module.getName());
		JScrollPane list = new JScrollPane(new JList(names.toArray()));
		list.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.modules.border.label")));
		add(list, BorderLayout.CENTER);
	}

	public void setAssetFormats(AssetFormats assetFormats)
	{
		this.assetFormats = assetFormats;
		assetFormats.reload();
	}
}
