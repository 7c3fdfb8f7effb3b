package com.norridex.cumulus.modules;

import com.norridex.cumulus.utils.JPack;

/**
 * Base interface of the asset action modules (processor, packer, saver).
 */
public interface AssetActionModule extends Module {
	boolean hasParametersDialog();

	JPack showParametersDialog(JPack sourceParametersPack);
}
