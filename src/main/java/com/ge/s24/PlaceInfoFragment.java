/*
 * Shows the address, contact data and per-client parameters of a place organisation, which
 * placeOGId matches either by place_global_id or by its own id. onCreate loads the PlaceOrga row,
 * and the options menu, map intent and header views all read it afterwards. onCreateView groups
 * the rows of one union query by client. Each group gets a divider, the client's name and a button
 * that opens a list of information dialogs. Editable rows send clicks to onClick, which inserts,
 * updates or soft-deletes a place_detail row. An invoice entry is added to the StartActivity menu
 * while the view exists; it carries the collected place ids and is removed in onDestroyView.
 */
package com.ge.s24;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ge.s24.domain.ClientGlobal;
import com.ge.s24.domain.PlaceDetail;
import com.ge.s24.domain.PlaceOrga;
import com.ge.s24.questionaire.serviceday.ShowDeliveryInformationFragmentDialog;
import com.ge.s24.questionaire.serviceday.ShowFootprintsFragmentDialog;
import com.ge.s24.questionaire.serviceday.ShowNormalPricesFragmentDialog;
import com.ge.s24.questionaire.serviceday.ShowPrioritiesFragmentDialog;
import com.ge.s24.questionaire.serviceday.ShowSpecialOfferPricesFragmentDialog;
import com.ge.s24.util.MenuView;
import com.ge.s24.util.PasswordEncrypter;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.util.Density;
import com.mc.framework.validation.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment to show some infos about a place.
 * 
 */
public class PlaceInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * POJO to encapsulate data.
	 * 
	 */
	public static final class Parameter {

		/**
		 * Filled by column name from the union query in onCreateView. id and place_param_id are
		 * null for the synthetic name, number and info rows, and a null place_param_id keeps a row
		 * read-only. field_editable comes from the 0/1 editable column.
		 */
		long client_id;
		Long id;
		long place_id;
		Long place_param_id;
		String parameter;
		String value;
		boolean field_editable;
		
	}


	/**
	 * Only the constant names matter: isUserRoleOnEditWhitelist compares them exactly, case
	 * included, with the role string from users_global.
	 */
	private enum EDIT_ROLE {

		ROLE_AM,
		ROLE_RM
	};

	/**
	 * Handle returned by MenuView.add in onCreateView; onDestroyView needs it to remove the same
	 * entry.
	 */
	private MenuView.MenuEntry menuEntry;
	
	
	/**
	 * Compared with both place_orga.place_global_id and place_orga.id in every query, so either
	 * kind of id selects the organisation.
	 */
	private long placeOGId;
	private PlaceOrga placeOrga;
	/**
	 * Distinct place ids in order of first appearance, collected while rows are laid out. The
	 * invoice menu entry passes them on.
	 */
	private List<Long> placeIds;

	public PlaceInfoFragment() {
		placeIds = new ArrayList<>();
	}
	
	/**
	 * The id goes into the arguments Bundle so that onCreate can read it again when the system
	 * recreates the fragment.
	 */
	public static PlaceInfoFragment newInstance(long placeOGId) {

		Bundle arguments = new Bundle();
		arguments.putLong("placeOGId", placeOGId);

		PlaceInfoFragment result = new PlaceInfoFragment();
		result.setArguments(arguments);

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// getArguments() must hold "placeOGId", which only newInstance guarantees; a fragment
		// built with the bare constructor fails here.
		placeOGId = getArguments().getLong("placeOGId");
		String query = "SELECT * FROM place_orga po WHERE po.place_global_id = ? \t"+
						"OR po.id = ?";

		// Both placeholders take the same id, one for each side of the OR in the query.
		String[] params = { placeOGId +"", placeOGId +"" };
		
		// placeOrga is read by onCreateOptionsMenu, onOptionsItemSelected and onCreateView, so it
		// must be loaded here, before any of them runs.
		placeOrga = Dao.readObject(PlaceOrga.class, query, params);

		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroyView() {
		
		// The invoice entry belongs to this view's lifetime, so it is taken out of the activity
		// menu with the view; otherwise the next onCreateView would add a second one.
		super.onDestroyView();

		((StartActivity)getActivity()).getMenuView().remove(menuEntry);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The map item is offered only when both coordinates are present, because the geo URI
		// needs them.
		if (placeOrga.getLat() != null && placeOrga.getLng() != null) {
		
		MenuItem mapItem = menu.add(R.string.show_map);

		mapItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		mapItem.setIcon(R.drawable.ic_map);
		}	

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The map URI puts the coordinates into the query and a percent-encoded "name, street,
		// postcode city" label into parentheses; lat 48.1 and lng 11.5 give
		// geo:0,0?q=48.1,11.5(label). Every item id takes this path. true is returned only when no
		// app can handle the intent; otherwise the superclass result is returned.
		try {

			String label = placeOrga.getName() + ", " + placeOrga.getStreet() + ", " + placeOrga.getPostcode() + " " + placeOrga.getCity();      
			Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + placeOrga.getLat() + "," + placeOrga.getLng() + "(" + Uri.encode(label) + ")"));
			startActivity(geoIntent);
		
		} catch (ActivityNotFoundException e) {

			Toast.makeText(getActivity(), R.string.no_map_activity_found, Toast.LENGTH_LONG).show();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.place_info_fragment, container, false);

		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

		// A number counts as dialable only if it has more than five characters: "12345" stays
		// plain text, while "123456" is underlined and dials on click.
		final boolean validNumber = placeOrga.getPhone() != null && !placeOrga.getPhone().isEmpty() && placeOrga.getPhone().length() > 5;

		((TextView) layout.findViewById(R.id.placeName)).setText(placeOrga.getName());
		((TextView) layout.findViewById(R.id.placeStreet)).setText(placeOrga.getStreet());
		((TextView) layout.findViewById(R.id.placeCity)).setText(placeOrga.getPostcode() + " " + placeOrga.getCity());
		((TextView) layout.findViewById(R.id.placeILN)).setText(placeOrga.getIln() == null ? "-" : placeOrga.getIln() + "");
		TextView pNr = ((TextView) layout.findViewById(R.id.placePhone));
		pNr.setText(placeOrga.getPhone() == null ? "-" : placeOrga.getPhone());
		if(validNumber) {
			// The underline flag is added to the existing paint flags, so the text's other paint
			// settings stay as they are.
			pNr.setPaintFlags(pNr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		((TextView) layout.findViewById(R.id.placeFax)).setText(placeOrga.getFax() == null ? "-" : placeOrga.getFax());

		// The listener is attached in every case but acts only when validNumber is true.
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		layout.findViewById(R.id.placePhone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (validNumber) {

					try {

						String uri = "tel:" + (placeOrga.getPhone());
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
						startActivity(intent);

					} catch (ActivityNotFoundException e) {

						Toast.makeText(getActivity(), R.string.phone_call_not_supported_message, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// date('now')||' 00:00:00' rounds the current time down to midnight for the active period check.

		String query =
				" SELECT * FROM (SELECT null id, " +
						"p.id place_id , " +
						"null place_param_id, " +
						"'" + getString(R.string.place_name) + "' parameter, " +
						"p.name value, " +
						"p.client_id, " +
						"0 field_editable " +
						" FROM place p " +
						"JOIN place_orga po " +
						" ON p.place_orga_id = po.id " +
						"WHERE (po.place_global_id = " + placeOGId + " " +
						"OR po.id = " + (placeOGId) + " ) " +
						"  AND p.deleted = 0 " +
						"UNION ALL " +
						" SELECT null id, " +
						"p.id place_id , " +
						"null place_param_id, " +
						"'" + getString(R.string.place_number) + "' parameter, " +
						"p.num value, " +
						"p.client_id, " +
						"0 field_editable " +
						" FROM place p " +
						"JOIN place_orga po " +
						" ON p.place_orga_id = po.id " +
						"WHERE (po.place_global_id = " + placeOGId + " " +
						"OR po.id = " + (placeOGId) + " ) " +
						"  AND p.deleted = 0 " +
						"UNION ALL " +
						" SELECT null id, " +
						"p.id place_id , " +
						"null place_param_id, " +
						"'" + getString(R.string.place_info) + "' parameter, " +
						"p.info value, " +
						"p.client_id, " +
						"0 field_editable " +
						" FROM place p " +
						"JOIN place_orga po " +
						" ON p.place_orga_id = po.id " +
						"WHERE (po.place_global_id = " + placeOGId + " " +
						"OR po.id = " + (placeOGId) + " ) " +
						"  AND p.deleted = 0 " +
						"UNION ALL " +
						" SELECT id, " +
						"place_id, " +
						"place_param_id, " +
						"parameter, " +
						"value, " +
						"client_id," +
						"editable " +
						"FROM ( " +
						" SELECT MAX(pd.id) id, " +
						"MAX(p.id) place_id , " +
						"pp.id place_param_id, " +
						"MAX(pp.parameter) parameter, " +
						"MAX(pd.value) value, " +
						"MAX(p.client_id) client_id, " +
						"ifnull(MAX(pp.field_editable), 1) editable " +
						" FROM place p " +
						"JOIN place_orga po " +
						" ON p.place_orga_id = po.id " +
						"JOIN place_param pp " +
						"  ON p.client_id = pp.client_id " +
						" AND pp.deleted = 0 " +
						"LEFT JOIN place_detail pd " +
						"  ON pp.id = pd.place_param_id " +
						" AND p.id = pd.place_id " +
						" AND pd.deleted = 0 " +
						"WHERE (po.place_global_id = " + placeOGId + " " +
						"OR po.id = " + (placeOGId) + " ) " +
						"  AND p.deleted = 0 " +
						"GROUP BY pp.id " +
						"HAVING ifnull(pd.active, 1) = 1 " +
						"ORDER BY p.client_id, LOWER(pp.parameter) )) ppl " +
						"JOIN place pla " +
						"\tON ppl.place_id = pla.id " +
						"JOIN users u " +
						"\tON u.id in (" + Application.getUsersIds() + ") " +
						"\tAND  date('now')||' 00:00:00' BETWEEN u.active_from AND u.active_to " +
						"JOIN place_orga plo " +
						"\tON pla.place_orga_id = plo.id " +
						"\tAND u.organisation_id = plo.organisation_id";


		// Rows are the name, number and info of each place, followed by one row per client
		// parameter. The joins keep only places whose organisation matches a logged-in user
		// active today. A stable sort by client keeps each client's rows in the query's order.
		List<Parameter> list = Dao.readContainerObjects(Parameter.class, query);
		Collections.sort(list, (a, b) -> Long.compare(a.client_id, b.client_id));

		// The role lookup runs once per view build, and its result applies to every row below.
		boolean editAllowed = isUserRoleOnEditWhitelist();

		// The -1 start value makes the first row open a client group, unless that row's client id
		// is itself -1.
		long clientId = -1L;

		for (Parameter parameter : list) {
			// contains() stops duplicates, because each place appears in several rows (name,
			// number, info and parameters).
			if(!placeIds.contains(parameter.place_id)) {
				placeIds.add(parameter.place_id);
			}
			// A divider, client name and menu button are added each time the client id changes.
			if (clientId != parameter.client_id) {

				clientId = parameter.client_id;

				// Divider that is 1dp high and full width with 5dp margins, drawn before each
				// client group.
				final View v = new View(getActivity());
				v.setBackgroundColor(Color.parseColor("#333333"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Density.dpToPx(1));
				params.setMargins(Density.dpToPx(5), Density.dpToPx(5), Density.dpToPx(5), Density.dpToPx(5));
				v.setLayoutParams(params);
				layout.addView(v);

				String clientQuery = "SELECT cg.* FROM client c " +
						"JOIN client_global cg " +
						"  ON c.client_global_id = cg.id " +
						"WHERE c.id = ? ";
				String[] clientParams = { parameter.client_id + "" };

				// The display name comes from client_global, reached through
				// client.client_global_id.
				ClientGlobal client = Dao.readObject(ClientGlobal.class, clientQuery, clientParams);

				TextView clientName = new TextView(getActivity());
				layout.addView(clientName);
				clientName.setText(getString(R.string.Client) + ": " + client.getName());

				clientName.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				clientName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				clientName.setGravity(Gravity.CENTER);

				// Button that opens the place menu for this client's place.

				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				

				Button priorityButton = new Button(getActivity());
				// The tag holds the place id of the group's first row, boxed as a Long;
				// openPlaceMenu reads it back with a Long cast.
				priorityButton.setTag(parameter.place_id);
				priorityButton.setOnClickListener(openPlaceMenu);
				priorityButton.setLayoutParams(buttonParams);
				priorityButton.setText(getString(R.string.show_additional_information));
				layout.addView(priorityButton);
			}

			View parameterView = inflater.inflate(R.layout.item_place_detail, layout, false);
			updateView(parameter, parameterView);

			// Editing is hidden for synthetic rows (no place_param_id), for users without a
			// whitelisted role and for parameters flagged non-editable. In the editable case the
			// edit view carries the Parameter as its tag, and this fragment's onClick reads it.
			if (parameter.place_param_id == null || !editAllowed || !parameter.field_editable) {

				parameterView.findViewById(R.id.edit).setVisibility(View.GONE);

			} else {

				parameterView.setBackgroundResource(R.drawable.clickable);
				parameterView.findViewById(R.id.edit).setTag(parameter);
				parameterView.findViewById(R.id.edit).setOnClickListener(this);
			}

			layout.addView(parameterView);
		}
		

		// The entry is added on each view creation and removed again in onDestroyView using the
		// handle kept in menuEntry.
		menuEntry = ((StartActivity)getActivity()).getMenuView().add( 
				R.drawable.ic_detail,
				getString(R.string.invoice_data),
				0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),LorealInvoiceActivity.class);
						// The ids are copied into a primitive long[] for the "placeIds" extra,
						// using the list's contents at click time.
						long[] placeIdArray = new long[placeIds.size()];
						int i = 0;
						for(long id : placeIds) {
							placeIdArray[i] = id;
							i++;
						}
						intent.putExtra("placeIds", placeIdArray);
						startActivity(intent);
					}
				});
				
		return view;
	}

	
	/**
	 * Reads the place id from the clicked button's tag. A missing tag shows an error toast, and an
	 * IllegalStateException thrown while building or showing the menu is swallowed.
	 */
	private View.OnClickListener openPlaceMenu = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {

				Long placeId = (Long)v.getTag();
				if (placeId != null) {

					showPlaceMenu(placeId);
				} else {

					Toast.makeText(getActivity(), getString(R.string.error_no_place), Toast.LENGTH_LONG).show();
				}

			} catch (IllegalStateException e) {

				// The fragment may no longer be attached; the menu is not opened then.
			}
		}
	};
		
	/**
	 * Shows the place menu.
	 * 
	 * @param placeId id of the place to show the menu for
	 */
	public void showPlaceMenu(final long placeId) {
		// The order of these labels must match the index branches below: index 0 is footprints and
		// index 5 is delivery trackings.
		final String[] menuItems = { getString(R.string.show_footprints), getString(R.string.show_priorities), getString(R.string.show_special_offer_prices), getString(R.string.show_regular_prices), getString(R.string.show_delivery_information), getString(R.string.show_delivery_trackings)};
		// -1 leaves no item preselected. Tapping an item opens its screen at once, and the list
		// stays up until Close is pressed.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.place_info).setSingleChoiceItems(menuItems, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					showFootprints(placeId);
				} else if(which == 1) {
					showPriorities(placeId);
				} else if(which == 2) {
					showSpecialOfferPrices(placeId);
				} else if(which == 3) {
					showNormalPrices(placeId);
				} else if(which == 4) {
					showDeliveryInformation(placeId);
				} else if(which == 5) {
					showDeliveryTrackings(placeId);
				}
			}
		}).setNegativeButton(R.string.close, null).show();

	}

	/**
	 * The id is added as a boxed Long under "place_id" for the tracking activity.
	 */
	protected void showDeliveryTrackings(Long placeId) {
		Intent intent = new Intent(getActivity(), PlaceDeliveryTrackingActivity.class);
		intent.putExtra("place_id", placeId);
		startActivity(intent);
	}

	private void showPriorities(long placeId) {

		ShowPrioritiesFragmentDialog.newInstance(placeId).show(getFragmentManager(), "prio");
	}

	private void showPrioritiesNextWeek(long placeId) {

		ShowPrioritiesFragmentDialog.newInstance(placeId, true).show(getFragmentManager(), "prio");
	}

	private void showFootprints(long placeId) {

		ShowFootprintsFragmentDialog.newInstance(placeId).show(getFragmentManager(), "footprint");
	}

	private void showSpecialOfferPrices(long placeId) {

		ShowSpecialOfferPricesFragmentDialog.newInstance(placeId).show(getFragmentManager(), "specialOfferPrices");
	}

	private void showNormalPrices(long placeId) {

		ShowNormalPricesFragmentDialog.newInstance(placeId).show(getFragmentManager(), "normalOfferPrices");
	}

	/**
	 * priP is the place id and is passed to the delivery information dialog unchanged.
	 */
	private void showDeliveryInformation(long priP) {

		ShowDeliveryInformationFragmentDialog.newInstance(priP).show(getFragmentManager(), "deliveryInformation");
	}

	/**
	 * Check if the current user is in the white list. Is the user AM or RM,
	 * then he/she can edit place information.
	 * 
	 * @return true if current user is in the update whitelist.
	 */
	private boolean isUserRoleOnEditWhitelist() {

		// Without a stored login password no role can be checked, so editing stays disabled.
		if (McApplication.getLoginPass() == null) {

			return false;

		} else {

			// Stored passwords are hashed, so the login password is hashed before comparing.
			String encryptedPassword = PasswordEncrypter.getSecurePassword(McApplication.getLoginPass(), McApplication.getLoginUser());
			// The role is found by username together with the password hashed via
			// PasswordEncrypter, limited to non-deleted users. A role that matches no constant
			// name denies editing.
			String[] params = { McApplication.getLoginUser(), encryptedPassword };

			String role = Database.rawQueryFirstValue("SELECT role FROM users_global WHERE username = ? AND password = ? AND deleted = 0", params);

			for (EDIT_ROLE item : EDIT_ROLE.values()) {

				if (item.name().equals(role)) {

					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Writes the parameter label into text1 and its value into text2. The same method is used to
	 * build a row and to refresh it after an edit.
	 */
	public void updateView(final Parameter item, View view) {

		((TextView) view.findViewById(R.id.text1)).setText(item.parameter);
		((TextView) view.findViewById(R.id.text2)).setText(item.value);

	}

	@Override
	public void onClick(final View row) {

		// row is the edit view. Its tag is the Parameter set in onCreateView, and its parent is
		// the item view that updateView refreshes.
		final Parameter parameter = (Parameter) row.getTag();

		final EditText text = new EditText(getActivity());
		text.setText(parameter.value);
		// Input is capped at 50 characters.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });

		new AlertDialog.Builder(getActivity()).setTitle(parameter.parameter).setView(text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// In case of place parameter the place detail information will be insert or update...

				boolean insert = false;

				// Look up an existing place detail for this parameter and place.
				String query = "SELECT * FROM place_detail po  WHERE place_param_id = ? AND place_id = ? ";
				// The lookup does not filter on deleted, so an earlier soft-deleted detail is
				// found, reused and revived instead of being inserted twice.
				String[] params = { parameter.place_param_id + "" , parameter.place_id + ""};
				PlaceDetail temp = Dao.readObject(PlaceDetail.class, query, params);

				if (temp == null) {

					insert = true;
					temp = new PlaceDetail();
					temp.setPlaceId(parameter.place_id);
					temp.setPlaceParamId(parameter.place_param_id);
				}

				// active is forced to 1 so that the HAVING ifnull(pd.active, 1) = 1 filter keeps
				// showing the row when the view is rebuilt.
				temp.setActive(1);
				String value = text.getText().toString().trim();

				if (value.isEmpty()) {

					// The user remove the value so delete the place detail.
					temp.setDeleted(true);

					/**
					 * Remember the value in the parent view for display only.
					 */
					parameter.value = value;

					// Clearing a value that was never stored writes nothing. An existing detail is
					// saved with its deleted flag set.
					if (!insert) {

						Dao.save(temp);
					}

				} else {

					try {

						// If setValue rejects the input, the toast shows the validation message.
						// The handler then returns before saving or refreshing, so the displayed
						// value stays as it was.
						temp.setValue(value);

					} catch (ValidationException e) {

						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

						return;
					}

					temp.setDeleted(false);

					/**
					 * Remember the value in the parent view for display only.
					 */
					parameter.value = temp.getValue();
					Dao.save(temp);
				}

				// The row's parent item view is refreshed to show the value kept in the Parameter.
				updateView(parameter, (View) row.getParent());
			}
		}).setNegativeButton(R.string.cancel, null).show();

	}
}
