/*
 * Runs the AclDao found through the default Lookup against its database: users, groups, group
 * permissions, login, and how a logged-in user follows later changes. Each test uses its own group
 * and user names, since rows made in one test can still be there in another. The admin user in the
 * root group and the permission catalogue come from the DAO's own set-up.
 */
package com.norteto.acl.derby;

import com.norteto.acl.api.AclDao;
import com.norteto.acl.api.AclUser;
import com.norteto.acl.api.Session;
import com.norteto.acl.api.User;
import com.norteto.acl.api.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

public class DerbyAclDaoTest
{
    /**
     * Built from the device prefix, like every device permission the tests grant next to catalogue
     * permissions.
     */
    private static final String DEVICE = UserUtils.devicePermissionPrefix() + "7";
    private final AclDao dao = Lookup.getDefault().lookup(AclDao.class);

    @Test
    public void lookupGivesDerbyAclDao()
    {
        assertTrue(dao instanceof DerbyAclDao);
    }

    @Test
    public void secondSetUpKeepsDataAndRunsNoScript()
    {
        dao.createGroup("kept");
        dao.createUser("keeper", "pw", "kept");
        // a second run of either script would fail on the tables or rows that are there
        AclDao second = new DerbyAclDao();
        // A fresh DerbyAclDao sees rows made through the looked-up one, and the seeded admin user
        // still sits in the root group.
        assertEquals("kept", second.getUserByName("keeper").getGroup());
        assertEquals(UserUtils.rootGroupName(), second.getUserByName("admin").getGroup());
    }

    @Test
    public void users() throws Exception
    {
        dao.createGroup("staff");
        dao.createGroup("guests");
        dao.createUser("ann", "secret", "staff");
        assertTrue(names(dao.getUsers()).contains("ann"));
        AclUser ann = dao.getUserByName("ann");
        // kept as a salted hash, not as the password itself
        assertNotEquals("secret", ann.getPassword());
        assertNotNull(dao.login("ann", "secret"));
        assertEquals("staff", ann.getGroup());

        dao.changePassword("ann", "other");
        dao.setUserGroup("ann", "guests");
        // Read again so that the group checked below is the one stored by setUserGroup.
        ann = dao.getUserByName("ann");
        assertNotNull(dao.login("ann", "other"));
        // The old password stops working once changePassword has stored the new one.
        assertNull(dao.login("ann", "secret"));
        assertEquals("guests", ann.getGroup());

        dao.deleteUser("ann");
        // An unknown name gives null, not an exception; only a null name throws, as nullUserName
        // shows.
        assertNull(dao.getUserByName("ann"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullUserName()
    {
        dao.getUserByName(null);
    }

    @Test
    public void groups()
    {
        dao.createGroup("before");
        dao.createUser("bob", "pw", "before");
        assertEquals(Arrays.asList("bob"), names(dao.getGroupUsers("before")));

        // Renaming keeps the members: bob moves with the group from before to after.
        dao.renameGroup("before", "after");
        assertFalse(dao.getGroups().contains("before"));
        assertEquals(Arrays.asList("bob"), names(dao.getGroupUsers("after")));

        // bob is deleted first, so the group has no members when it is deleted.
        dao.deleteUser("bob");
        dao.deleteGroup("after");
        assertFalse(dao.getGroups().contains("after"));
    }

    @Test
    public void groupPermissions()
    {
        assertTrue(dao.getPermissions().contains("acl.users.edit"));
        dao.createGroup("editors");
        // a device permission is not in the catalogue, so it fails unless it goes to the device table
        dao.addPermissions("editors", Arrays.asList("acl.users.edit", DEVICE));
        // Both permissions land in the group, two entries in all, though one is a catalogue
        // permission and the other a device one.
        assertEquals(2, dao.getGroupPermissions("editors").size());
        assertTrue(dao.getGroupPermissions("editors").containsAll(Arrays.asList("acl.users.edit", DEVICE)));

        // clearGroup empties catalogue and device permissions alike.
        dao.clearGroup("editors");
        assertTrue(dao.getGroupPermissions("editors").isEmpty());
    }

    @Test
    public void login() throws Exception
    {
        dao.createGroup("operators");
        dao.addPermissions("operators", Arrays.asList("acl.groups.edit", DEVICE));
        dao.createUser("carl", "pw", "operators");

        Session session = dao.login("carl", "pw");
        // The session id is 16 letters or digits.
        assertTrue(session.getId().matches("[A-Za-z0-9]{16}"));
        User carl = session.getUser();
        assertTrue(carl.hasPrivilege("acl.groups.edit"));
        assertTrue(carl.hasPrivilege(DEVICE));
        assertFalse(carl.hasPrivilege("acl.users.edit"));
        // admin, in the root group, holds even a privilege name that is in no catalogue.
        assertTrue(dao.login("admin", "admin").getUser().hasPrivilege("anything"));

        // A wrong password and an unknown user both give null, so the result alone does not tell
        // them apart.
        assertNull(dao.login("carl", "wrong"));
        assertNull(dao.login("nobody", "pw"));
    }

    @Test
    public void loggedInUserKeptCurrent() throws Exception
    {
        dao.createGroup("day");
        dao.createGroup("night");
        dao.createUser("dora", "pw", "day");
        dao.addPermissions("day", Arrays.asList("acl.users.edit"));
        // dora is taken from the session once, and every check below reads this same object, so it
        // must show each later change made through the DAO: the stored password hash, the group,
        // permissions granted or cleared, and the group's new name.
        User dora = dao.login("dora", "pw").getUser();

        dao.changePassword("dora", "changed");
        assertEquals(dao.getUserByName("dora").getPassword(), dora.getPassword());
        dao.setUserGroup("dora", "night");
        assertEquals("night", dora.getGroup());
        assertFalse(dora.hasPrivilege("acl.users.edit"));
        dao.addPermissions("night", Arrays.asList("acl.permissions.edit"));
        assertTrue(dora.hasPrivilege("acl.permissions.edit"));
        dao.clearGroup("night");
        assertFalse(dora.hasPrivilege("acl.permissions.edit"));
        dao.renameGroup("night", "evening");
        assertEquals("evening", dora.getGroup());
    }

    /**
     * Collects the names in the collection's iteration order, so the one-name lists above compare
     * with equals.
     */
    private static List<String> names(Collection<AclUser> users)
    {
        List<String> names = new ArrayList<>();
        for (AclUser user : users)
            names.add(user.getName());
        return names;
    }
}
