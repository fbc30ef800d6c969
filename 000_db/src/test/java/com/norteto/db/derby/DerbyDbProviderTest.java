/*
 * Checks on a counter module that updateDb runs scripts only when the version rises, using the row
 * count that each counter-add run is expected to raise by one.
 */
package com.norteto.db.derby;

import com.norteto.db.api.DbProvider;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;

public class DerbyDbProviderTest
{
    @Test
    public void scriptsRunOnlyForAHigherVersion()
    {
        DbProvider provider = new DerbyDbProvider();
        JdbcTemplate jdbc = new JdbcTemplate(provider.getDatasource());
        String countRows = "SELECT COUNT(*) FROM \"counter\"";

        provider.updateDb("counter", 1, getClass(), new String[]{"counter-create", "counter-add"});
        assertEquals(1, (int) jdbc.queryForObject(countRows, Integer.class));
        // Same version 1 as recorded: skipped, so the count stays 1.
        provider.updateDb("counter", 1, getClass(), new String[]{"counter-add"});
        assertEquals(1, (int) jdbc.queryForObject(countRows, Integer.class));
        provider.updateDb("counter", 2, getClass(), new String[]{"counter-add"});
        assertEquals(2, (int) jdbc.queryForObject(countRows, Integer.class));
        // Version 1 is lower than the recorded 2: skipped, so the count stays 2.
        provider.updateDb("counter", 1, getClass(), new String[]{"counter-add"});
        assertEquals(2, (int) jdbc.queryForObject(countRows, Integer.class));
    }
}
