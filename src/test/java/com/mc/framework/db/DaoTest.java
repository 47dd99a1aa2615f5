package com.mc.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ge.s24.domain.PlaceDetail;
import com.ge.s24.domain.UsersGlobalDisableCheckin;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.validation.ValidationException;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The framework application builds its database from the domain classes; Dao saves and reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaoTest.TestApplication.class)
public class DaoTest
{
	public static class TestApplication extends McApplication
	{
		@Override
		public Collection<Class<? extends AbstractDomain>> getApplicationDomainObjects()
		{
			return Arrays.<Class<? extends AbstractDomain>>asList(PlaceDetail.class, UsersGlobalDisableCheckin.class);
		}

		@Override
		public int getValidationErrorBackgroundResourceId()
		{
			return 0;
		}

		@Override
		protected String loadIdGenerationSuffix()
		{
			return "7";
		}
	}

	private static final String PLACE_DETAILS_SQL = "SELECT * FROM place_detail WHERE place_id = ? AND deleted = 0";

	@Before
	public void login()
	{
		McApplication.setLogin("tester", "secret");
	}

	private static PlaceDetail placeDetail(String value)
	{
		PlaceDetail detail = new PlaceDetail();
		detail.setActive(1);
		detail.setPlaceId(4711L);
		detail.setPlaceParamId(12L);
		detail.setValue(value);
		return detail;
	}

	@Test
	public void saveGivesIdStampAndUserAndReadsBackTheSameValues()
	{
		PlaceDetail detail = placeDetail("Rampe hinten");

		long id = Dao.save(detail);

		assertTrue(id != 0);
		assertEquals(id, detail.getId());
		assertEquals("tester", detail.getModUser());
		assertEquals(McApplication.getModStamp(), detail.getModStamp());

		PlaceDetail read = Dao.read(id, PlaceDetail.class);
		assertEquals(Integer.valueOf(1), read.getActive());
		assertEquals(Long.valueOf(4711L), read.getPlaceId());
		assertEquals(Long.valueOf(12L), read.getPlaceParamId());
		assertEquals("Rampe hinten", read.getValue());
		assertEquals("tester", read.getModUser());
		assertEquals(detail.getModStamp(), read.getModStamp());
		assertFalse(read.isDeleted());
	}

	@Test
	public void dateColumnIsStoredAsDateOnly()
	{
		UsersGlobalDisableCheckin checkin = new UsersGlobalDisableCheckin();
		checkin.setActiveFrom(DateTime.parse("2024-03-14 17:45:30").getDate());
		checkin.setActiveTo(DateTime.parse("2024-03-20 08:00:00").getDate());
		checkin.setUsersGlobalId(3L);

		UsersGlobalDisableCheckin read = Dao.read(Dao.save(checkin), UsersGlobalDisableCheckin.class);

		assertEquals(DateTime.parse("2024-03-14 00:00:00").getDate(), read.getActiveFrom());
		assertEquals(DateTime.parse("2024-03-20 00:00:00").getDate(), read.getActiveTo());
	}

	@Test
	public void deleteIsASoftDeleteHiddenFromDeletedZeroQueries()
	{
		PlaceDetail detail = placeDetail("Rampe hinten");
		long id = Dao.save(detail);
		assertEquals(1, Dao.readObjects(PlaceDetail.class, PLACE_DETAILS_SQL, "4711").size());

		Dao.delete(detail);

		assertTrue(Dao.readObjects(PlaceDetail.class, PLACE_DETAILS_SQL, "4711").isEmpty());
		assertTrue(Dao.read(id, PlaceDetail.class).isDeleted());
	}

	@Test
	public void nullInNonNullableColumnIsRejected()
	{
		final PlaceDetail detail = placeDetail(null);

		assertThrows(ValidationException.class, () -> Dao.save(detail));
		assertTrue(Dao.readObjects(PlaceDetail.class, PLACE_DETAILS_SQL, "4711").isEmpty());
	}
}
