package com.mc.framework.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerViewTest {

	@Test
	public void givesTheTypedDateAndNullForTextThatIsNoDate() {
		DatePickerView view = new DatePickerView(RuntimeEnvironment.getApplication());
		view.setDateFormat("dd.mm.yyyy");

		view.setText("24.12.2023");
		assertEquals(new GregorianCalendar(2023, Calendar.DECEMBER, 24).getTime(), view.getDate());

		view.setText("31.02.2023");
		assertNull(view.getDate());
		view.setText("24.12.2023 x");
		assertNull(view.getDate());
		view.setText("no date");
		assertNull(view.getDate());
	}
}
