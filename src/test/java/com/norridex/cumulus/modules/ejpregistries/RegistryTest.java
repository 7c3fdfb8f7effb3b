/*
 * Exercises two plug-in registries. The server console registry keeps plug-ins in the order they
 * were first registered and ignores a repeat. A list it returns is unchanged by later
 * unregistering. The general registry stores preferences per plug-in id, either in the shared
 * server record or in the current user's record. The test writes both records into
 * Model.preferences before using the registry.
 */
package com.norridex.cumulus.modules.ejpregistries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.ejp.EJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJP;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;
import com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJPRegistryImpl;
import com.norridex.cumulus.utils.JPack;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

import standin.Model;

public class RegistryTest {

	/**
	 * Builds a plug-in whose id and name are both the given string. The other methods do nothing,
	 * since only the object's identity is checked.
	 */
	private static ServerConsoleEJP ejp(final String id) {
		return new ServerConsoleEJP() {
			public void initialize(EJPContext context) {
			}

			public void close() {
			}

			public String getID() {
				return id;
			}

			public String getName() {
				return id;
			}

			public String executeScriptingCommand(String command) {
				return null;
			}
		};
	}

	@Test
	public void registersOnceInOrderAndUnregisters() {
		ServerConsoleEJPRegistryImpl registry = ServerConsoleEJPRegistryImpl.getInstance();
		ServerConsoleEJP a = ejp("a");
		ServerConsoleEJP b = ejp("b");
		registry.register(a);
		registry.register(b);
		// Registering a again is ignored: the list stays a, b, with no third entry and a not moved
		// to the end.
		registry.register(a);
		Collection<EJP> before = registry.getRegisteredEJPs();
		assertEquals(Arrays.asList(a, b), before);

		registry.unregister(a);
		assertEquals(Arrays.asList(b), registry.getRegisteredEJPs());
		// the earlier result is a copy
		assertEquals(2, before.size());

		registry.unregister(b);
		// Unregistering b a second time raises no error and leaves the registry empty.
		registry.unregister(b);
		assertTrue(registry.getRegisteredEJPs().isEmpty());
	}

	/**
	 * Wraps one string under the Valu key, so each stored preference can be told apart when read.
	 */
	private static JPack pack(String value) {
		JPack pack = JPack.newRecordPack();
		pack.putString(JPack.buildKey("Valu"), value);
		return pack;
	}

	@Test
	public void generalRegistryKeepsModulePreferencesPerIdSharedAndPerUser() {
		JPack server = JPack.newRecordPack(), user = JPack.newRecordPack();
		// Both the server record at /SSET and the user's record are seeded with an empty MoPr list
		// before any set call.
		server.putPackage(JPack.buildKey("MoPr"), JPack.newListPack());
		Model.preferences.put("/SSET", server.getData());
		user.putString(JPack.buildKey("UUID"), Model.userID);
		user.putPackage(JPack.buildKey("MoPr"), JPack.newListPack());
		// The user record's path selects the list entry whose UUID item equals Model.userID, the
		// same value stored inside it.
		Model.preferences.put("/USRS/[UUID]:[" + Model.userID + "]", user.getData());
		GeneralEJPRegistry registry = GeneralEJPRegistryImpl.getInstance();
		// the host's session, as the host hands it to its plug-ins
		CumulusSession session = CumulusSessionNatives.session();
		int key = JPack.buildKey("Valu");

		registry.setSharedPreferences(session, "a", pack("shared a"));
		registry.setSharedPreferences(session, "b", pack("shared b"));
		registry.setPreferences(session, "a", pack("user a"));
		// The second set for id a replaces the first rather than adding to it, as the read below
		// shows.
		registry.setPreferences(session, "a", pack("user a again"));
		assertEquals("shared a", registry.getSharedPreferences(session, "a").getString(key));
		assertEquals("shared b", registry.getSharedPreferences(session, "b").getString(key));
		assertEquals("user a again", registry.getPreferencesAsJPack(session, "a").getString(key));
		// Shared preferences for b do not show in the user's view: b's user pack comes back
		// without a Valu item.
		assertFalse(registry.getPreferencesAsJPack(session, "b").hasItem(key));
	}
}
