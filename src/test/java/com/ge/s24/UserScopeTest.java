package com.ge.s24;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ge.s24.util.PasswordEncrypter;
import com.mc.framework.db.Database;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A second user in the portal's data gets only their own scope.
 */
public class UserScopeTest extends PortalTestBase
{
	@Test
	public void secondUserGetsOnlyTheirOwnRows() throws Exception
	{
		addSecondUser();
		addRow("serviceday", 8101, "id", 14101L, "person_id", 14021L);
		addRow("message", 13001, "id", 14201L);
		addRow("message_user", 13101, "id", 14211L, "users_id", 14011L, "message_id", 14201L);

		LoginActivity login = login("zweit", "zweit");

		assertEquals(StartActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("14001", Database.rawQueryFirstValue("SELECT group_concat(id) FROM users_global"));
		assertEquals("14101", Database.rawQueryFirstValue("SELECT group_concat(id) FROM serviceday"));
		assertEquals("14201", Database.rawQueryFirstValue("SELECT group_concat(id) FROM message"));
		assertEquals(14031L, Application.getPersonGlobal().getId());
		assertEquals("456", ((Application) RuntimeEnvironment.getApplication()).loadIdGenerationSuffix());
	}

	@Test
	public void aStandInForAnAbsentUserIsStillTheirOwnPerson() throws Exception
	{
		addSecondUser();
		portal.getStore().saveRows("users_substitute", Collections.singletonList(OpenVisitTest.row("{\"id\":14301,"
				+ "\"substitute_users_id\":14011,\"absent_users_id\":1101,\"active_from\":\"${today-1}\",\"active_to\":\"${today+1}\",\"deleted\":0}")));

		login("zweit", "zweit");

		assertEquals("1101,14011", Database.rawQueryFirstValue("SELECT group_concat(id) FROM (SELECT id FROM users ORDER BY id)"));
		assertEquals(14031L, Application.getPersonGlobal().getId());
	}

	private void addSecondUser()
	{
		addRow("users_global", 1001, "id", 14001L, "username", "zweit", "password", PasswordEncrypter.getSecurePassword("zweit", "zweit"));
		addRow("users", 1101, "id", 14011L, "users_global_id", 14001L, "person_id", 14021L);
		addRow("person", 2101, "id", 14021L, "person_global_id", 14031L);
		addRow("person_global", 2001, "id", 14031L, "sap_number", "00000456");
	}
}
