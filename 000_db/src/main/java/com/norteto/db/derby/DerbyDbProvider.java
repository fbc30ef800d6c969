/*
 * Keeps a version for each module in a db_version table and runs a module's SQL scripts only when
 * asked for a higher version than the one recorded. updateDb makes the table if it is missing,
 * reads the module's row, runs the scripts as classpath resources beside the owner class, then
 * inserts or updates the row. Callers share the same data source through getDatasource.
 */
package com.norteto.db.derby;

import com.norteto.db.api.DbProvider;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * An embedded Derby database at the JDBC URL of the system property com.norteto.db.url, by default
 * the database "db" in the working directory, created when missing.
 */
public class DerbyDbProvider implements DbProvider
{
    private final DataSource dataSource = new DriverManagerDataSource(
            System.getProperty("com.norteto.db.url", "jdbc:derby:db;create=true"));
    private final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);

    @Override
    public void updateDb(String module, int version, Class<?> owner, String[] scripts)
    {
        // The table is created with a quoted lowercase name, so SYSTABLES holds the name in
        // lowercase and this lookup matches it.
        if (jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'db_version'",
                Integer.class) == 0)
            jdbcTemplate.execute("CREATE TABLE \"db_version\" (\"module\" VARCHAR(128) PRIMARY KEY, \"version\" INT NOT NULL)");

        List<Integer> recorded = jdbcTemplate.queryForList(
                "SELECT \"version\" FROM \"db_version\" WHERE \"module\" = ?", Integer.class, module);
        // A recorded version equal to or above the request skips everything: with 2 recorded, a
        // request for 1 or 2 runs no script.
        if (!recorded.isEmpty() && recorded.get(0) >= version)
            return;

        ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
        for (String script : scripts)
            populator.addScript(new ClassPathResource(script + ".sql", owner));
        DatabasePopulatorUtils.execute(populator, dataSource);

        // The version is written only after every script has run; if a script throws, no row
        // changes and the next call runs the scripts again.
        if (recorded.isEmpty())
            jdbcTemplate.update("INSERT INTO \"db_version\" (\"version\", \"module\") VALUES (?, ?)", version, module);
        else
            jdbcTemplate.update("UPDATE \"db_version\" SET \"version\" = ? WHERE \"module\" = ?", version, module);
    }

    @Override
    public DataSource getDatasource()
    {
        return dataSource;
    }
}
