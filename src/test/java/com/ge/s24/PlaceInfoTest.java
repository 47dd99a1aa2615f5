package com.ge.s24;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.ge.s24.domain.rest.LorealInvoiceHead;
import com.ge.s24.domain.rest.LorealInvoicePosition;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The demo market's place information, its extra dialogs and its invoice data (REST).
 */
public class PlaceInfoTest extends PortalTestBase
{
	@Test
	public void placeInfoShowsTheDemoPlaceAndAnAreaManagersEditIsStored() throws Exception
	{
		StartActivity start = start("am", "am");
		PlaceInfoFragment info = openPlaceInfo(start);
		View view = info.getView();
		assertEquals("Demo Markt", text(view, R.id.placeName));
		view.findViewById(R.id.placePhone).performClick();
		assertEquals("tel:030123456", shadowOf(start).getNextStartedActivity().getDataString());
		info.onOptionsItemSelected(new RoboMenuItem());
		assertTrue(shadowOf(start).getNextStartedActivity().getDataString().startsWith("geo:0,0?q=52.520008,13.404954(Demo%20Markt"));

		assertEquals(View.GONE, row(view, "Kundennummer Großhandel").findViewById(R.id.edit).getVisibility());
		edit(row(view, "Öffnungszeiten"), "Mo-Sa 8-20 Uhr");
		assertEquals("Mo-Sa 8-20 Uhr", text(row(view, "Öffnungszeiten"), R.id.text2));
		assertEquals("1", Database.rawQueryFirstValue("SELECT active FROM place_detail WHERE place_id = 8041 AND place_param_id = 9102 AND deleted = 0 AND value = 'Mo-Sa 8-20 Uhr'"));
		// an empty value deletes the stored one
		edit(row(view, "Ansprechpartner"), " ");
		assertEquals("1", Database.rawQueryFirstValue("SELECT COUNT(*) FROM place_detail WHERE id = 9111 AND deleted <> 0"));

		// the role is only granted while the stored password matches the user's
		McApplication.setLogin("am", "other");
		start.openDetailFragment(PlaceInfoFragment.newInstance(8030), true);
		idle();
		assertEquals(View.GONE, row(shown(start).getView(), "Öffnungszeiten").findViewById(R.id.edit).getVisibility());
	}

	@Test
	public void extraDialogsListTheDemoPlacementData() throws Exception
	{
		StartActivity start = start(DEMO_USER, DEMO_PASSWORD);
		View view = openPlaceInfo(start).getView();
		// a mobile worker sees the parameters but may not edit them
		assertEquals("Frau Muster", text(row(view, "Ansprechpartner"), R.id.text2));
		assertEquals(View.GONE, row(view, "Ansprechpartner").findViewById(R.id.edit).getVisibility());

		String[][] dialogs = { { "footprint", "Aufsteller am Eingang", "Eingang", "Demo Marke: Handcreme", "Demo Marke: Duschgel" },
				{ "prio", "Demo Marke, Pflege", "Handcreme", ": 1" }, { "specialOfferPrices", "Handcreme 75 ml", "1,99 €" },
				{ "normalOfferPrices", "2,49 €" }, { "deliveryInformation", "Handcreme 75 ml", "24 Stück" } };
		for(int i = 0; i < dialogs.length; i++)
		{
			findButton(view, start.getString(R.string.show_additional_information)).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			idle();
			DialogFragment fragment = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag(dialogs[i][0]);
			String texts = listTexts(fragment.getDialog());
			for(int j = 1; j < dialogs[i].length; j++)
				assertTrue(texts, texts.contains(dialogs[i][j]));
			if(i == 1)
			{
				// priorities: this week without, next week with the second one
				assertFalse(texts, texts.contains(": 2"));
				fragment.getDialog().findViewById(R.id.showNextPrices).performClick();
				assertTrue(listTexts(fragment.getDialog()).contains(": 2"));
			}
			fragment.dismiss();
			idle();
		}
	}

	@Test
	public void aMarketWithTwoClientsHasOneSectionPerClient() throws Exception
	{
		addRow("client_global", 8011, "id", 8012L, "name", "Zweiter Kunde");
		addRow("client", 8021, "id", 8022L, "client_global_id", 8012L);
		addRow("place", 8041, "id", 8043L, "client_id", 8022L, "num", "M8043");
		StartActivity start = start(DEMO_USER, DEMO_PASSWORD);
		LinearLayout layout = openPlaceInfo(start).getView().findViewById(R.id.layout);

		// each client's header with the values of the rows below it
		String header = start.getString(R.string.Client) + ": ";
		List<String> sections = new ArrayList<>();
		for(int i = 0; i < layout.getChildCount(); i++)
			if(layout.getChildAt(i) instanceof TextView && ((TextView) layout.getChildAt(i)).getText().toString().startsWith(header))
				sections.add(((TextView) layout.getChildAt(i)).getText().toString());
			else if(layout.getChildAt(i).findViewById(R.id.text2) != null)
				sections.set(sections.size() - 1, sections.get(sections.size() - 1) + "|" + text(layout.getChildAt(i), R.id.text2));
		assertEquals(sections.toString(), 2, sections.size());
		assertTrue(sections.get(0), sections.get(0).startsWith(header + "Demo Kunde|Demo Markt|M8041|"));
		assertTrue(sections.get(0), sections.get(0).contains("|Frau Muster"));
		assertTrue(sections.get(1), sections.get(1).startsWith(header + "Zweiter Kunde|Demo Markt|M8043|"));
	}

	@Test
	public void prioritiesOfNextWeekShowAfterAnEmptyWeek() throws Exception
	{
		StartActivity start = start(DEMO_USER, DEMO_PASSWORD);
		View view = openPlaceInfo(start).getView();
		Database.getDatabase().execSQL("UPDATE placement_priority SET deleted = 1 WHERE id = 9151");
		findButton(view, start.getString(R.string.show_additional_information)).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		Dialog dialog = ((DialogFragment) start.getSupportFragmentManager().findFragmentByTag("prio")).getDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.listView).getVisibility());
		dialog.findViewById(R.id.showNextPrices).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.listView).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.list_empty).getVisibility());
	}

	@Test
	public void invoiceDataShowsTheStandInsInvoicesAndTheirPositions() throws Exception
	{
		StartActivity start = start(DEMO_USER, DEMO_PASSWORD);
		openPlaceInfo(start);
		clickDrawerEntry(start, R.string.invoice_data);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertArrayEquals(new long[] { 8041 }, intent.getLongArrayExtra("placeIds"));
		LorealInvoiceActivity activity = Robolectric.buildActivity(LorealInvoiceActivity.class, intent).setup().get();

		ListView heads = loaded(activity);
		// newest first, only those of the market's places
		assertEquals(2, heads.getAdapter().getCount());
		assertEquals("GS-9302", ((LorealInvoiceHead) heads.getAdapter().getItem(0)).getInvoiceNum());
		assertTrue(DayOverviewTest.texts(heads.getAdapter().getView(1, null, heads)).contains("59,76"));
		// a row recycled from the invoice with logistic data shows none of it for the one without
		View recycled = heads.getAdapter().getView(0, heads.getAdapter().getView(1, null, heads), heads);
		assertEquals(View.GONE, recycled.findViewById(R.id.logistic).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.parcel1).getVisibility());
		heads.performItemClick(heads.getAdapter().getView(1, null, heads), 1, heads.getAdapter().getItemId(1));
		idle();

		ListView positions = loaded(activity);
		assertEquals(2, positions.getAdapter().getCount());
		assertEquals("Duschgel 250 ml", ((LorealInvoicePosition) positions.getAdapter().getItem(0)).getName());
		assertEquals("Handcreme 75 ml", ((LorealInvoicePosition) positions.getAdapter().getItem(1)).getName());
	}

	@Test
	public void invoiceListTellsNoDataFromAFailedRequest() throws Exception
	{
		loginSynchro();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LorealInvoiceActivity.class).putExtra("placeIds", new long[0]);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data_found),
				((TextView) loaded(Robolectric.buildActivity(LorealInvoiceActivity.class, intent).setup().get()).getEmptyView()).getText().toString());

		McApplication.setLogin(DEMO_USER, "wrong");
		intent.putExtra("placeIds", new long[] { 8041 });
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.communication_problems),
				((TextView) loaded(Robolectric.buildActivity(LorealInvoiceActivity.class, intent).setup().get()).getEmptyView()).getText().toString());
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The start screen that a login on the login screen opens.
	 */
	static StartActivity start(String user, String password) throws Exception
	{
		Intent intent = shadowOf(login(user, password)).getNextStartedActivity();
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		idle();
		return start;
	}

	static Fragment shown(FragmentActivity activity)
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * The demo market from today's page, then its "place info" button.
	 */
	static PlaceInfoFragment openPlaceInfo(StartActivity start)
	{
		DayOverviewTest.openMarket(start, "Demo Markt").getView().findViewById(R.id.placeInfoButton).performClick();
		idle();
		return (PlaceInfoFragment) shown(start);
	}

	static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The place info row of a parameter.
	 */
	private static View row(View view, String parameter)
	{
		LinearLayout layout = view.findViewById(R.id.layout);
		for(int i = 0; i < layout.getChildCount(); i++)
			if(layout.getChildAt(i).findViewById(R.id.text1) != null && parameter.equals(text(layout.getChildAt(i), R.id.text1)))
				return layout.getChildAt(i);
		throw new AssertionError("no row " + parameter);
	}

	static View findButton(View view, String label)
	{
		LinearLayout layout = view.findViewById(R.id.layout);
		for(int i = 0; i < layout.getChildCount(); i++)
			if(layout.getChildAt(i) instanceof TextView && label.equals(((TextView) layout.getChildAt(i)).getText().toString()))
				return layout.getChildAt(i);
		throw new AssertionError("no button " + label);
	}

	private static void edit(View row, String value)
	{
		row.findViewById(R.id.edit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String listTexts(Dialog dialog)
	{
		ListView list = dialog.findViewById(R.id.listView);
		StringBuilder texts = new StringBuilder();
		for(int i = 0; i < list.getAdapter().getCount(); i++)
			texts.append(DayOverviewTest.texts(list.getAdapter().getView(i, null, list)));
		return texts.toString();
	}

	/**
	 * The list of the shown invoice fragment once its REST request has come back.
	 */
	private static ListView loaded(LorealInvoiceActivity activity) throws InterruptedException
	{
		for(int i = 0; i < 200; i++)
		{
			idle();
			ListView list = ((ListFragment) shown(activity)).getListView();
			if(list.getEmptyView() != null)
				return list;
			Thread.sleep(50);
		}
		throw new AssertionError("no answer");
	}
}
