CREATE TABLE "counter" ("n" INT);
