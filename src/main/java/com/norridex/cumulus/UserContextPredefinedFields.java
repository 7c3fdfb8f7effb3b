package com.norridex.cumulus;

/**
 * UIDs of the predefined user fields (the same as in {@link UserContext}).
 */
public class UserContextPredefinedFields
{
	public static final GUID FID_FIRST_NAME = UserContext.FID_FIRST_NAME;
	public static final GUID FID_LAST_NAME = UserContext.FID_LAST_NAME;
}
