CREATE TABLE "groups" (
    "id" INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
    "name" VARCHAR(128) NOT NULL UNIQUE
);

CREATE TABLE "users" (
    "id" INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
    "name" VARCHAR(128) NOT NULL UNIQUE,
    "password" VARCHAR(128) NOT NULL,
    "group_id" INT NOT NULL REFERENCES "groups" ("id")
);

-- every permission that can be granted
CREATE TABLE "permissions" (
    "name" VARCHAR(128) PRIMARY KEY
);

CREATE TABLE "group_permissions" (
    "group_id" INT NOT NULL REFERENCES "groups" ("id"),
    "permission" VARCHAR(128) NOT NULL REFERENCES "permissions" ("name"),
    PRIMARY KEY ("group_id", "permission")
);

-- device permissions, each stored whole, prefix included
CREATE TABLE "group_devices" (
    "group_id" INT NOT NULL REFERENCES "groups" ("id"),
    "device_id" VARCHAR(128) NOT NULL,
    PRIMARY KEY ("group_id", "device_id")
);
