/*
 * Checks lookups in Users and Roles built from packs, and how Permissions copy and save. Packs are
 * built by hand: a record pack holds a list pack under the users or roles key, and each entry is a
 * record with UnID and DNam strings, as entry makes them. The tests look users up by index and by
 * ID, include an entry with no ID, and copy one Permissions into another before reading it back
 * through getJPack.
 */
package com.norridex.cumulus.db.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norridex.cumulus.utils.JPack;

import org.junit.Test;

public class UsersRolesTest {

	/**
	 * Builds one list entry: the ID under UnID and the display name under DNam.
	 */
	private static JPack entry(String id, String name) {
		JPack pack = JPack.newRecordPack();
		pack.putString(JPack.buildKey("UnID"), id);
		pack.putString(JPack.buildKey("DNam"), name);
		return pack;
	}

	@Test
	public void lookupByIndexAndByIdGiveTheSameWrapperAndMissesGiveNull() {
		JPack list = JPack.newListPack();
		list.putPackageAt(entry("U:1", "Ann"));
		list.putPackageAt(entry("U:2", "Bob"));
		JPack usersPack = JPack.newRecordPack();
		usersPack.putPackage(Users.KEY_USERS_LIST, list);
		Users users = new Users(usersPack);

		User bob = users.getUser("U:2");
		assertEquals("Bob", bob.getDisplayName());
		// assertSame shows that lookup by ID and by index hand back one wrapper object for an
		// entry, not a new one per call.
		assertSame(bob, users.getUser(1));
		assertSame(users.getUser(0), users.getUser("U:1"));
		// Index 2 is past the two entries and gives null, as does the unknown ID "U:3".
		assertNull(users.getUser(2));
		assertNull(users.getUser("U:3"));
	}

	@Test
	public void anEntryWithoutAnIdBreaksNoLookup() {
		JPack list = JPack.newListPack();
		// This first entry has neither ID nor name; lookups of "U:2" must pass over it, and the
		// same list also serves as the roles list.
		list.putPackageAt(JPack.newRecordPack());
		list.putPackageAt(entry("U:2", "Bob"));
		JPack usersPack = JPack.newRecordPack();
		usersPack.putPackage(Users.KEY_USERS_LIST, list);
		assertEquals("Bob", new Users(usersPack).getUser("U:2").getDisplayName());
		JPack rolesPack = JPack.newRecordPack();
		rolesPack.putPackage(Roles.KEY_ROLES_LIST, list);
		assertEquals("Bob", new Roles(rolesPack).getRole("U:2").getDisplayName());

		JPack permissionsPack = JPack.newListPack();
		permissionsPack.putPackageAt(JPack.newRecordPack());
		// The permissions list holds one empty record at index 0, and the permission added through
		// the list is expected there.
		PermissionsList permissionsList = new PermissionsList(permissionsPack, 0, null);
		permissionsList.addPermission("U:2", "read", false);
		assertTrue(permissionsList.getPermissions(0).hasPermission("U:2", "read"));
	}

	@Test
	public void copiedPermissionsReplaceTheOnesAlreadyRead() {
		Permissions source = new Permissions(null, 0, null);
		source.addPermission("U:2", "write");
		source.getJPack();
		Permissions target = new Permissions(null, 0, null);
		target.addPermission("U:1", "read");
		// After copyFrom, the target's earlier "U:1" read entry must be gone from its saved pack
		// rather than merged with the copied one.
		target.copyFrom(source);
		assertTrue(target.hasPermission("U:2", "write"));
		Permissions saved = new Permissions(target.getJPack(), 0, null);
		assertTrue(saved.hasPermission("U:2", "write"));
		assertFalse(saved.hasPermission("U:1", "read"));
	}
}
