package com.norridex.cumulus.db.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.norridex.cumulus.utils.JPack;

import org.junit.Test;

public class UsersRolesTest {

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
		assertSame(bob, users.getUser(1));
		assertSame(users.getUser(0), users.getUser("U:1"));
		assertNull(users.getUser(2));
		assertNull(users.getUser("U:3"));
	}
}
