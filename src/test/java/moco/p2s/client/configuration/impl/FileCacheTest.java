package moco.p2s.client.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.data.toClient.ToClientTask;

public class FileCacheTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void givesBackWhatWasWrittenInOrderAndNothingAfterClose() {
		FileCache cache = new FileCache(folder.getRoot());
		JSONObject answer = new JSONObject();
		answer.put("more", false);
		answer.put("to_client_task", new ToClientTask("users", "users_global"));
		cache.writeObjectToCache(answer);
		cache.writeObjectToCache(2L);

		JSONObject first = (JSONObject) cache.readObjectFromCache();
		assertEquals(false, first.get("more"));
		assertEquals("users_global", ((ToClientTask) first.get("to_client_task")).getTable());
		assertEquals(2L, cache.readObjectFromCache());
		assertNull(cache.readObjectFromCache());

		cache.close();
		assertNull(cache.readObjectFromCache());
		assertEquals(0, folder.getRoot().list().length);
	}
}
