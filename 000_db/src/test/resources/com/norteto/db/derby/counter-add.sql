INSERT INTO "counter" VALUES (1);
