package com.mimetro.touch.tbot.intent;

import com.mimetro.touch.persistence.PersistenceContext;
import com.mimetro.touch.persistence.cassandra.model.enums.IntentMappingType;
import com.mimetro.touch.persistence.model.IntentMappingEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * IntentMapper over JpaIntentMappingsLoader and the seeded mappings of tenant "itsupport" in MariaDB
 * (sql/data.sql), as TbotClient asks it: by tenant name and the intent TIE found.
 */
public class IntentMappingRulesTest {

    private final IntentMapper mapper = new IntentMapper(PersistenceContext.create(JpaIntentMappingsLoader.class));

    /** The tenant name leads to the tenant's mappings; an intent the tenant has not mapped gives null. */
    @Test
    public void intentMapsByTenantNameOrNotAtAll() {
        IntentMappingEntity prices = mapper.mapIntentByTenantName("itsupport", "prices");
        assertEquals(IntentMappingType.TCARD, prices.getMappingType());
        assertEquals("price-list", prices.getCardData().getCardName());
        assertNull(mapper.mapIntentByTenantName("itsupport", "goodbye"));
    }
}
