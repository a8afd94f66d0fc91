/*
 * Checks FOSDCCheck.fosDCCheck against persistence and failover files written into the test home.
 * It expects false only when the HA processor is configured and the persistence config consulted
 * sets StartDBServer to true. DC's config is consulted ahead of UEM's.
 */
package com.adventnet.me.servicedesk.start;

import static com.adventnet.me.servicedesk.start.TestHome.DC;
import static com.adventnet.me.servicedesk.start.TestHome.INTERNAL_DB;
import static com.adventnet.me.servicedesk.start.TestHome.UEM;
import static com.adventnet.me.servicedesk.start.TestHome.persistence;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FOSDCCheckTest {

	/**
	 * An unrelated entry, placed around the StartDBServer entry to show that entry is found in any
	 * position.
	 */
	private static final String OTHER = "<configuration name=\"DBName\" value=\"postgres\"/>";

	@Before
	@After
	public void clean() throws Exception {
		TestHome.clean();
	}

	@Test
	public void checkFailsOnlyForAnInternalDbInFosMode() throws Exception {
		persistence(DC, OTHER + INTERNAL_DB + OTHER);
		assertTrue("no FOS conf", check());
		TestHome.fosMode("Other");
		assertTrue("not FOS", check());
		TestHome.fosMode("HA");
		// Fails here because the processor is HA and StartDBServer true is present, even though it
		// sits between other entries.
		assertFalse("internal, not last", check());
		persistence(DC, "<configuration name=\"StartDBServer\" value=\"false\"/>" + OTHER);
		// UEM is made internal to show that it is ignored while a DC config exists.
		persistence(UEM, INTERNAL_DB);
		assertTrue("DC externalized decides", check());
	}

	@Test
	public void uemConfigDecidesWhereDcIsMissing() throws Exception {
		TestHome.fosMode("HA");
		// With no persistence config at all, the check passes even in HA mode.
		assertTrue("no config", check());
		persistence(UEM, INTERNAL_DB);
		assertFalse(check());
	}

	private static boolean check() {
		return FOSDCCheck.getInstance().fosDCCheck(Logger.getLogger("FOSDCCheckTest"));
	}
}
