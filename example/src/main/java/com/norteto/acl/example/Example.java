/*
 * Walks the library end to end: takes the AclDao from the default Lookup, grants a group the first
 * catalogue permission and a device permission, creates a user in it and logs in. The session goes
 * into the static field session, which CurrentUser reads, so the UserUtils calls answer for that
 * user. Those calls must come after login, because until then the field is null.
 */
package com.norteto.acl.example;

import com.norteto.acl.api.AclDao;
import com.norteto.acl.api.Session;
import com.norteto.acl.api.UserUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openide.util.Lookup;

/**
 * A caller of the library: sets up a group and a user, logs in, and asks UserUtils about the
 * current user.
 */
public class Example
{
    static Session session;

    public static void main(String[] args) throws ConnectException
    {
        AclDao dao = Lookup.getDefault().lookup(AclDao.class);
        List<?> permissions = new ArrayList<>(dao.getPermissions());
        // Needs a catalogue of at least two permissions: the first is granted, the second stays
        // out of the group to show a refused check.
        Object granted = permissions.get(0);
        String notGranted = (String) permissions.get(1);
        String device = UserUtils.devicePermissionPrefix() + "42";

        dao.createGroup("operators");
        dao.addPermissions("operators", Arrays.asList(granted, device));
        System.out.println("group operators holds " + dao.getGroupPermissions("operators"));
        dao.createUser("olga", "secret", "operators");
        System.out.println("user olga created in group " + dao.getUserByName("olga").getGroup());

        System.out.println("login with a wrong password: "
                + (dao.login("olga", "wrong") == null ? "no session" : "a session"));
        session = dao.login("olga", "secret");
        System.out.println("login with the right password: session " + session.getId());

        System.out.println("isUserRoot: " + UserUtils.isUserRoot());
        System.out.println("hasUserPrivileges(" + granted + "): " + UserUtils.hasUserPrivileges((String) granted));
        System.out.println("hasUserPrivileges(" + device + "): " + UserUtils.hasUserPrivileges(device));
        System.out.println("hasUserPrivileges(" + notGranted + "): " + UserUtils.hasUserPrivileges(notGranted));
        // The root group, the user's own group and another group are the three cases that
        // canEditGroup tells apart.
        for (String group : new String[]{UserUtils.rootGroupName(), "operators", "guests"})
            System.out.println("canEditGroup(" + group + "): " + UserUtils.canEditGroup(group));

        dao.changePassword("olga", "changed");
        // A fresh login with the new password returns a session, so this prints true.
        System.out.println("after changePassword the new password logs in: " + (dao.login("olga", "changed") != null));
    }
}
