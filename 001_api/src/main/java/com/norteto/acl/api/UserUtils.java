/*
 * Answers privilege and root-group questions about the current user. That user comes from the
 * NetBeans lookup at path com-norteto-acl unless a test user has been set. The root group name and
 * the device permission prefix are read from the resource bundle attached to User. The nested test
 * factory builds users on UserAdapter, whose methods throw UnsupportedOperationException unless a
 * subclass overrides them. Tests must call enableTesting(true) before setUser4Test or
 * getUserMaker4Test.
 */
package com.norteto.acl.api;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

public final class UserUtils {
    /**
     * Defaults to false, so the test-only methods throw AssertionError in normal runs.
     */
    private static boolean isTesting = false;
    private static UserMaker4Test maker = new UserMaker4Test();
    /**
     * When non-null, this user replaces the lookup result for every static check here.
     */
    private static User user4test = null;

    private UserUtils() {
    }

    /**
     * The lookup can yield null when nothing is registered, which isUserRoot and hasUserPrivileges
     * turn into IllegalStateException.
     */
    private static User lookupUser() {
        if (user4test != null) {
            return user4test;
        } else {
            return Lookups.forPath("com-norteto-acl").lookup(User.class);
        }
    }

    public static String devicePermissionPrefix() {
        return NbBundle.getMessage(User.class, "device.permission.prefix");
    }

    public static boolean isUserRoot() {
        User user = lookupUser();
        if (user == null) {
            throw new IllegalStateException("No user available");
        }
        // Calling equals on the bundle name means a user whose group is null is simply not root.
        return rootGroupName().equals(user.getGroup());
    }

    /**
     * With no arguments the check passes for any existing user, because Iterators.all over an
     * empty iterator returns true.
     */
    public static boolean hasUserPrivileges(String... privs) {
        User user = lookupUser();
        if (user == null) {
            throw new IllegalStateException("No user available");
        }
        return hasTargetUserPrivileges(user, privs);
    }

    static boolean hasTargetUserPrivileges(User user, String... privs) {
        // Iterators.all stops at the first failure. For example, a user holding "a" and "b"
        // checked against "a" and "c" passes "a", fails "c" and returns false.
        return Iterators.all(Lists.newArrayList(privs).iterator(), new CanUserDo(user));
    }

    public static boolean canEditGroup(String group) {
        // Blocks the root group and the caller's own group. A user in "ops" may edit "dev" but not
        // "ops". A null group passes both tests and returns true.
        return !rootGroupName().equals(group) && !lookupUser().getGroup().equals(group);
    }

    public static String rootGroupName() {
        return NbBundle.getMessage(User.class, "permission.root.group");
    }

    //Factory class for test, start
    public static void enableTesting(boolean testOrNot) {
        // Turning testing off does not clear user4test, so lookupUser keeps returning a test user
        // that was set earlier.
        isTesting = testOrNot;
    }

    public static void setUser4Test(User user) {
        if (isTesting) {
            user4test = user;
        } else {
            throw new AssertionError("This method can only be used in unit tests!");
        }
    }

    public static UserMaker4Test getUserMaker4Test() {
        if (isTesting) {
            return maker;
        } else {
            throw new AssertionError("This method can only be used in unit tests!");
        }
    }

    public static class UserMaker4Test {

        /*
         * A SuperUser is created by this method.
         */
        public User superUser() {
            return new SuperUser();
        }


        /*
         * Create a User with an immutable but initially empty privilege set.
         */
        public User poorUser() {
            // hasPrivilege returns false for every input, because the list stays empty.
            return new PrivilegeListUser(Lists.newArrayList());
        }

        /*
         * Create a User that has only the specified privileges; the set cannot be changed.
         */
        public User privilegeListUser(String... privs) {
            return new PrivilegeListUser(Lists.newArrayList(privs));
        }

        /*
         * Create a User with the given privileges. This set can be changed at runtime
         * via addRole() and removeRole().
         */
        public User mutablePrivilegeUser(Object... privs) {
            return new MutablePrivilegeUser(Lists.newArrayList(privs));
        }

        /*
         * Create a User without privileges that belongs to the given group.
         */
        public User userOfGroup(String group) {
            // The cast holds because privilegeListUser returns a PrivilegeListUser. Called without
            // arguments, it yields a user with no privileges.
            UserUtils.UserAdapter u = (UserAdapter) privilegeListUser();
            u.setGroup(group);
            return u;
        }

    }

    /**
     * Grants every privilege and always reports the root group, so isUserRoot is true and setGroup
     * does not change getGroup.
     */
    private static class SuperUser extends UserAdapter {

        @Override
        public boolean hasPrivilege(Object priv) {
            return true;
        }

        @Override
        public String getGroup() {
            return rootGroupName();
        }

    }

    private static class PrivilegeListUser extends UserAdapter {

        /**
         * Guava's ImmutableList.copyOf rejects null elements, so passing a null privilege to the
         * factory throws NullPointerException.
         */
        private final ImmutableList<Object> privileges;

        public PrivilegeListUser(List<String> privs) {
            privileges = ImmutableList.copyOf(privs);
        }

        @Override
        public boolean hasPrivilege(Object priv) {
            return privileges.contains(priv);
        }

    }

    private static class MutablePrivilegeUser extends UserAdapter {

        /**
         * getRoles hands out this same list, so edits made through it change hasPrivilege results.
         */
        private final List<Object> privileges;

        public MutablePrivilegeUser(List<Object> privs) {
            //List must be copied to avoid mutating the original list
            privileges = Lists.newArrayList(privs);
        }

        @Override
        public void addRole(Object role) {
            privileges.add(role);
        }

        @Override
        public Collection<Object> getRoles() {
            return privileges;
        }

        @Override
        public boolean hasPrivilege(Object priv) {
            return privileges.contains(priv);
        }

        @Override
        public boolean removeRole(Object role) {
            // List.remove drops only the first matching element. A role added twice still passes
            // hasPrivilege after one removeRole.
            return privileges.remove(role);
        }

    }

    /**
     * Implements both User and AclUser so test users fit either API. Only the group is actually
     * stored.
     */
    static class UserAdapter implements User, AclUser {

        private String group;

        @Override
        public boolean hasPrivilege(Object priv) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getName() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setGroup(String group) {
            this.group = group;
        }

        @Override
        public void setPassword(String password) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getPassword() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void addRole(Object role) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean removeRole(Object role) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Collection<Object> getRoles() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public int getId() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getGroup() {
            return group;
        }

    }
    //Factory class for test, end
    private static class CanUserDo implements Predicate<String> {

        private final User user;

        public CanUserDo(User user) {
            this.user = user;
        }

        /**
         * Each privilege name is checked on its own through the user's hasPrivilege, which
         * supplies the per-element test for Iterators.all.
         */
        @Override
        public boolean apply(String priv) {
            return user.hasPrivilege(priv);
        }
    }
}
