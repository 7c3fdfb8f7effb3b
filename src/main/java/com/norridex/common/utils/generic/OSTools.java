package com.norridex.common.utils.generic;

/**
 * The name under which the common utilities reach {@link com.norridex.cumulus.utils.OSTools}.
 */
public class OSTools extends com.norridex.cumulus.utils.OSTools {
}
