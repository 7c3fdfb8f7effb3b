/*
 * Stand-in for the natives of Server in the client's runtime (see standin.NativesAgent). The
 * server module side of a message: the resources of the server's ESP items (Model.espResources)
 * for the remote class loader.
 */
package com.norridex.cumulus;

import java.util.Map;

import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

public class ServerNatives {
	private static final int KEY_MESSAGE = JPack.buildKey("Mess"), MSG_GET_RESOURCE_DATA = JPack.buildKey("CLGD"),
			KEY_DATA = JPack.buildKey("CLDt"), KEY_GUID = JPack.buildKey("CLUI"), KEY_RESOURCE_NAME = JPack.buildKey("CLAN"),
			KEY_RESOURCE_DATA = JPack.buildKey("CLDa");

	/** The serial numbers in Cumulus are placeholders: the stand-in refuses them as an unlicensed client, as the server refuses a login. */
	public static Server openConnection1(String serial, boolean writeAccess, String server, String user, String password) throws LoginFailedException {
		throw new LoginFailedException("no licence for this client: " + serial);
	}

	/** The reply holds the resource's bytes, or no data when the item has no such resource. */
	public static byte[] sendServerModuleMessage1(Server self, String moduleID, byte[] message) {
		JPack request = new JPack(message);
		if (request.getInt(KEY_MESSAGE) != MSG_GET_RESOURCE_DATA) {
			throw new CumulusException("module " + moduleID + " does not know the message");
		}
		JPack data = request.getPackage(KEY_DATA);
		Map<String, byte[]> resources = Model.espResources.get(data.getGUID(KEY_GUID));
		byte[] resource = resources != null ? resources.get(data.getString(KEY_RESOURCE_NAME)) : null;
		JPack reply = JPack.newRecordPack();
		if (resource != null) {
			reply.putItemData(KEY_RESOURCE_DATA, 1115255909, resource);
		}
		return reply.getData();
	}
}
