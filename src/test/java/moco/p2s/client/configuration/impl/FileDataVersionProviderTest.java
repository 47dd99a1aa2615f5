package moco.p2s.client.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDataVersionProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsVersionsInTheFileAndForgetsThemOnReset() throws Exception {
		File file = new File(folder.getRoot(), "data_versions");
		FileDataVersionProvider provider = new FileDataVersionProvider(file);
		assertEquals(1, provider.getCurrentPositiveDataVersion());
		// one data run, as DataProtocol does it
		List<Long> versions = provider.getDataVersionsThatHasNotBeenSynched("all");
		provider.getNextPositiveDataVersion("all");
		provider.setTimestampToDataVersions("all", versions, 1000L);
		long negative = provider.getNextNegativeDataVersion("all");
		provider.setTimestampToDataVersion("all", negative, 900L);
		assertEquals(Arrays.asList(1L), versions);

		FileDataVersionProvider reopened = new FileDataVersionProvider(file);
		assertEquals(2, reopened.getCurrentPositiveDataVersion());
		assertEquals(Arrays.asList(2L), reopened.getDataVersionsThatHasNotBeenSynched("all"));
		assertEquals(Arrays.asList(1000L), reopened.getExcludeServerInsertTimestamps("all"));
		assertEquals(Long.valueOf(900L), reopened.getLastToClientServerTimestamps("all"));
		assertEquals(negative - 1, reopened.getNextNegativeDataVersion("all"));

		reopened.reset();
		FileDataVersionProvider afterReset = new FileDataVersionProvider(file);
		assertEquals(1, afterReset.getCurrentPositiveDataVersion());
		assertEquals(Arrays.asList(1L), afterReset.getDataVersionsThatHasNotBeenSynched("all"));
		assertTrue(afterReset.getExcludeServerInsertTimestamps("all").isEmpty());
		assertNull(afterReset.getLastToClientServerTimestamps("all"));
		assertEquals(-1, afterReset.getNextNegativeDataVersion("all"));
	}

	@Test
	public void aVersionAdvancedByOneKeyStaysUnsynchedForTheOthers() throws Exception {
		FileDataVersionProvider provider = new FileDataVersionProvider(new File(folder.getRoot(), "data_versions"));
		List<Long> versions = provider.getDataVersionsThatHasNotBeenSynched("data");
		provider.getNextPositiveDataVersion("data");
		provider.setTimestampToDataVersions("data", versions, 1000L);
		// rows are changed at version 2, then the other key runs
		provider.getNextPositiveDataVersion("files");

		assertEquals(Arrays.asList(2L, 3L), provider.getDataVersionsThatHasNotBeenSynched("data"));
	}
}
