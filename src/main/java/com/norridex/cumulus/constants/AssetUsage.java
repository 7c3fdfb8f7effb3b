package com.norridex.cumulus.constants;

/**
 * The uses of an asset that can be logged in its usage history; the IDs are the enum IDs of
 * the asset usage field.
 */
public enum AssetUsage {

	PRINT_USING_PRINT_SET				(0),
	CREATE_WEB_ALBUM						(1);

	private int usageID;

	private AssetUsage(int usageID) {
		this.usageID = usageID;
	}

	public int getUsageID() {
		return usageID;
	}

	public static AssetUsage findAssetUsage(int usageID) {
		for (AssetUsage e : values()) {
			if (e.usageID == usageID)
				return e;
		}
		throw new EnumConstantNotPresentException(AssetUsage.class, "Unable to find id " + usageID);
	}
}
