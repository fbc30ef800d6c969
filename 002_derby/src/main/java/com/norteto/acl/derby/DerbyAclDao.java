/*
 * Stores users, groups and permissions in a database reached through Spring JDBC, using SQL texts
 * read from a resource bundle. Passwords are kept as salted PBKDF2 hashes that login recomputes
 * with the stored salt. A successful login loads the user's permission and device rows into the
 * user's roles and registers the user with a change listener. The mutating methods that fire
 * events then re-read the affected data and push it to those logged-in users, so open sessions
 * follow group, password and permission edits.
 */
package com.norteto.acl.derby;

import com.norteto.acl.api.AclDao;
import com.norteto.acl.api.AclUser;
import com.norteto.acl.api.Session;
import com.norteto.acl.api.UserUtils;
import com.norteto.db.api.DbProvider;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.lang3.RandomStringUtils;
import org.openide.util.Lookup;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DerbyAclDao implements AclDao
{
    /**
     * getUserByName appends a WHERE clause on alias u to the getUsers text, so that query must
     * accept such a suffix.
     */
    private final static ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com/norteto/acl/derby/acl_sql_derby");
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private final SimpleJdbcTemplate jdbcTemplate;
    /**
     * The listener belongs to this instance, so only users who logged in through this DAO receive
     * change events.
     */
    private final DerbyAclChangeListener changeListener = new DerbyAclChangeListener();

    public DerbyAclDao()
    {
        DbProvider provider = Lookup.getDefault().lookup(DbProvider.class);
        // The schema is brought up with the two named scripts before the template is built, so
        // every query below runs against initialized tables.
        provider.updateDb("com-norteto-acl", 5, DerbyAclDao.class,
                new String[]{
                    "acl-initialize",
                    "acl-populate"});
        jdbcTemplate = new SimpleJdbcTemplate(provider.getDatasource());
    }

    public Session login(String userName, String password) throws DataAccessException
    {
        UserImpl user = (UserImpl) getUserByName(userName);
        SessionImpl session;
        // The stored value is "salt:hash" in Base64, which never contains ':', so split gives the
        // salt, the password is hashed again with it, and the whole strings are compared.
        if (user != null && user.getPassword().equals(
                hashPassword(password, Base64.getDecoder().decode(user.getPassword().split(":")[0]))))
        {
            // Roles are filled only here, so users returned by getUsers or getUserByName carry no
            // roles.
            loadPermissions(user);
            // alphanumeric session id drawn from a cryptographically strong source
            String sessionId = RandomStringUtils.random(16, 0, 0, true, true, null, SECURE_RANDOM);
            session = new SessionImpl(sessionId, user);
            changeListener.addAclUser(user);
        }
        else
            session = null;

        return session;
    }

    public AclUser getUserByName(final String name) throws DataAccessException
    {
        if (name == null)
            throw new IllegalArgumentException("Username can't be null");

        List<AclUser> users = jdbcTemplate.query(BUNDLE.getString("getUsers") + " WHERE u.\"name\" = ?",
                new UserFetcher(), name);
        // No match gives null, and more than one match is treated as corrupt data and throws
        // IllegalStateException.
        switch (users.size())
        {
            case 0:
                return null;
            case 1:
                return users.get(0);
            default:
                throw new IllegalStateException("I know " + users.size() + " users named" + name);
        }
    }

    void loadPermissions(AclUser user)
    {
        // Both queries feed the same handler, which reads column 1, so permission names and device
        // rows end up together in one role set.
        jdbcTemplate.getJdbcOperations().query(BUNDLE.getString("loadPermissions"),
                new Object[]{user.getId()}, new UserPermissionFetcher(user));
        jdbcTemplate.getJdbcOperations().query(BUNDLE.getString("loadDevices"),
                new Object[]{user.getId()}, new UserPermissionFetcher(user));
    }

    public void changePassword(String userName, String password)
    {
        // A new random salt is drawn, and the user is then read back so that live sessions get the
        // new stored string.
        jdbcTemplate.update(BUNDLE.getString("changePassword"), hashPassword(password), userName);
        changeListener.fireAclUserChanged(userName, getUserByName(userName));
    }

    @Override
    public List<AclUser> getUsers()
    {
        return jdbcTemplate.query(BUNDLE.getString("getUsers"), new UserFetcher());
    }

    @Override
    public List<String> getGroups()
    {
        return jdbcTemplate.query(BUNDLE.getString("getGroups"), new NameFetcher("name"));
    }

    @Override
    public List<?> getPermissions()
    {
        return jdbcTemplate.query(BUNDLE.getString("getPermissions"), new NameFetcher("name"));
    }

    public Collection<AclUser> getGroupUsers(String group)
    {
        List<AclUser> groupUsers = new ArrayList<>();
        // Filtering is done in memory over every user rather than in SQL.
        for (AclUser user : getUsers())
            if (user.getGroup().equals(group))
                groupUsers.add(user);

        return groupUsers;
    }

    public Collection<String> getGroupPermissions(String group)
    {
        // A raw Collection lets the results of both queries, read from different columns, be
        // merged into one list, and callers receive it only as a read-only view.
        Collection fromPermissionTable = jdbcTemplate.query(BUNDLE.getString("getGroupPermissions"), new NameFetcher("name"), group);
        fromPermissionTable.addAll(
                jdbcTemplate.query(BUNDLE.getString("getGroupDevices"), new NameFetcher("device_id"), group));

        return Collections.unmodifiableCollection(fromPermissionTable);
    }

    public void addPermissions(final String group, final Collection<?> permissions)
    {
        // Each permission must be a String, or the cast throws ClassCastException; the two
        // statements take their arguments in opposite orders to match their placeholders.
        for (Object permission : permissions)
            if (((String) permission).startsWith(UserUtils.devicePermissionPrefix()))
                jdbcTemplate.update(BUNDLE.getString("addDevicePermission"), permission, group);
            else
                jdbcTemplate.update(BUNDLE.getString("addPermission"), group, permission);
        // The group's complete permission set is re-read so that listeners replace each member's
        // roles instead of adding to them.
        changeListener.fireAclPermissionsChanged(group, getGroupPermissions(group));
    }

    public void deleteUser(String userName)
    {
        // No change event is fired here, so logged-in users keep their in-memory state.
        jdbcTemplate.update(BUNDLE.getString("deleteUser"), userName);
    }

    public void clearGroup(String group)
    {
        jdbcTemplate.update(BUNDLE.getString("clearGroup"), group);
        jdbcTemplate.update(BUNDLE.getString("clearGroupDevices"), group);
        // An empty list makes every live member of the group end with no roles.
        changeListener.fireAclPermissionsChanged(group, Collections.<String>emptyList());
    }

    public void deleteGroup(String group)
    {
        // Permission and device rows are cleared first, which also empties the roles of live
        // members, and only then is the group row deleted.
        clearGroup(group);
        jdbcTemplate.update(BUNDLE.getString("deleteGroup"), group);
    }

    public void renameGroup(String oldName, String newName)
    {
        jdbcTemplate.update(BUNDLE.getString("renameGroup"), newName, oldName);
        // Live users of the old group are moved to the new name so later group events still match
        // them.
        changeListener.fireAclGroupChanged(oldName, newName);
    }

    public void createUser(String name, String password, String group)
    {
        jdbcTemplate.update(BUNDLE.getString("createUser"), name, hashPassword(password), group);
    }

    public void createGroup(String name)
    {
        jdbcTemplate.update(BUNDLE.getString("createGroup"), name);
    }

    public void setUserGroup(String userName, String group)
    {
        jdbcTemplate.update(BUNDLE.getString("setUserGroup"), group, userName);
        // The user's event goes first and sets its in-memory group to the new one, so the
        // following permissions event matches this user and replaces its roles with those of the
        // new group.
        changeListener.fireAclUserChanged(userName, getUserByName(userName));
        changeListener.fireAclPermissionsChanged(group, getGroupPermissions(group));
    }

    private static String hashPassword(String password)
    {
        // A fresh 16-byte salt makes two hashes of the same password differ, which is why login
        // must reuse the stored salt.
        byte[] salt = new byte[16];
        SECURE_RANDOM.nextBytes(salt);
        return hashPassword(password, salt);
    }

    // a password is stored as "salt:hash", both Base64, the hash being PBKDF2 of the password and salt
    private static String hashPassword(String password, byte[] salt)
    {
        try
        {
            // 65536 iterations with a 256-bit key give 32 hash bytes, so with a 16-byte salt the
            // stored string is 24 + 1 + 44 = 69 characters.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
            return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
        }
        catch (GeneralSecurityException e)
        {
            // A missing algorithm or key factory is turned into an unchecked exception, so callers
            // declare nothing.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps each row to the string in the column named at construction.
     */
    private static class NameFetcher implements ParameterizedRowMapper<String>
    {
        private String propName;

        public NameFetcher(String propName)
        {
            this.propName = propName;
        }

        @Override
        public String mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            return resultSet.getString(propName);
        }
    }

    private static class UserFetcher implements ParameterizedRowMapper<AclUser>
    {
        @Override
        public AclUser mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            // The user comes back with its database id but no roles, which only loadPermissions
            // adds.
            UserImpl user = new UserImpl(
                    resultSet.getString("name"),
                    resultSet.getString("password"),
                    resultSet.getString("group"));
            user.setId(resultSet.getInt("id"));
            return user;
        }
    }

    private static class UserPermissionFetcher implements RowCallbackHandler
    {
        private final AclUser user;

        public UserPermissionFetcher(AclUser user)
        {
            this.user = user;
        }

        public void processRow(ResultSet resultSet) throws SQLException
        {
            user.addRole(resultSet.getString(1));
        }
    }
}
