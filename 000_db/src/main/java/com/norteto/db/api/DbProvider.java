package com.norteto.db.api;

import javax.sql.DataSource;

/**
 * The program's database: its data source, and the scripts that bring a module's tables to a version.
 */
public interface DbProvider
{
    /**
     * Runs the scripts, each the resource NAME.sql beside the owner class, in order, when the
     * module's recorded version is missing or lower than the given one, then records that version.
     */
    void updateDb(String module, int version, Class<?> owner, String[] scripts);

    DataSource getDatasource();
}
