package com.norridex.cumulus.usermanagement;

/**
 * Base of {@link com.norridex.cumulus.UserContext}: the holder of a user's predefined
 * permissions, which are asked for by name (e.g. "$ModifyItem").
 */
public class PredefinedPermissions {
}
