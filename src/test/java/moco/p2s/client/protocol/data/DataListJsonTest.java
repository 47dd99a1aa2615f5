package moco.p2s.client.protocol.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.parser.JSONParser;

public class DataListJsonTest {

	@Test
	public void toServerDataKeepsNamesOrderAndTypesThroughJson() throws Exception {
		DataDefinitionList definitions = new DataDefinitionList();
		definitions.add(new DataDefinition("id", Datatype.number));
		definitions.add(new DataDefinition("price", Datatype.number));
		definitions.add(new DataDefinition("name", Datatype.string));
		definitions.add(new DataDefinition("created", Datatype.date));
		definitions.add(new DataDefinition("picture", Datatype.blob));
		Date created = new Date(1700000000123L);
		DataList rows = new DataList(definitions);
		rows.add(new Data(definitions, new Object[] { 5L, 2.5, "a\"b\u00e4", created, new byte[] { 1, 2, 3, -1 } }));
		rows.add(new Data(definitions, new Object[] { 6L, null, "c", null, null }));

		// the request as ToServerDataRequest builds it
		JSONObject request = new JSONObject();
		request.put(definitions.getName(), definitions);
		request.put(rows.getName(), rows);
		request.put("to_server_task", "t1");

		JSONObject parsed = (JSONObject) new JSONParser(1).parse(request.toJSONString());
		DataList back = new DataList(parsed);

		assertEquals("t1", parsed.get("to_server_task"));
		List<String> columns = new ArrayList<String>();
		for (DataDefinition definition : back.getDataDefinitionList()) {
			columns.add(definition.getName() + ":" + definition.getType());
		}
		assertEquals(Arrays.asList("ID:number", "PRICE:number", "NAME:string", "CREATED:date", "PICTURE:blob"), columns);
		assertEquals(2, back.size());
		Data first = back.get(0);
		assertEquals(Long.valueOf(5), first.get(0));
		assertEquals(Double.valueOf(2.5), first.get(1));
		assertEquals("a\"b\u00e4", first.get(2));
		assertEquals(created, first.get(3));
		assertArrayEquals(new byte[] { 1, 2, 3, -1 }, (byte[]) first.get(4));
		assertEquals(Long.valueOf(6), back.get(1).get("id"));
		assertNull(back.get(1).get("created"));
	}
}
