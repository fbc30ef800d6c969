INSERT INTO "groups" ("name") VALUES ('root');

INSERT INTO "users" ("name", "password", "group_id")
    SELECT 'admin', 'admin', "id" FROM "groups" WHERE "name" = 'root';

INSERT INTO "permissions" ("name") VALUES
    ('acl.users.edit'),
    ('acl.groups.edit'),
    ('acl.permissions.edit');
