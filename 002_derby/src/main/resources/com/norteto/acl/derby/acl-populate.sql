INSERT INTO "groups" ("name") VALUES ('root');

-- the password admin, stored as DerbyAclDao stores passwords: salt:hash
INSERT INTO "users" ("name", "password", "group_id")
    SELECT 'admin', 'FYGcU7p5Yl2jpymJgVe8Aw==:E4UTouZDM6ZgB0KbTJME3NjE8oMELUaaa7EIYDzjdMI=', "id" FROM "groups" WHERE "name" = 'root';

INSERT INTO "permissions" ("name") VALUES
    ('acl.users.edit'),
    ('acl.groups.edit'),
    ('acl.permissions.edit');
