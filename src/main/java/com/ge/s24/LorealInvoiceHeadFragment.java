/*
 * Shows the invoice heads for a set of place ids as a list, fetched once through a background
 * loader. onActivityCreated reads the ids from the arguments and starts the loader.
 * loadInBackground then sends one REST request, and onLoadFinished fills the adapter. Each row
 * shows dates, numbers and totals, plus optional visit-date and logistic/parcel fields. A clicked
 * row hands its invoice id to the hosting LorealInvoiceActivity to open the details.
 */
package com.ge.s24;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ge.s24.domain.rest.LorealInvoiceHead;
import com.ge.s24.util.rest.GetRequest;
import com.ge.s24.util.rest.Rest;
import com.ge.s24.util.rest.communication.RestOrder;
import com.mc.framework.adapter.CustomViewListAdapter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LorealInvoiceHeadFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<LorealInvoiceHead>> {

	/**
	 * Puts the place ids into the fragment arguments, so they are restored with the fragment
	 * instead of being passed through a constructor.
	 */
	public static LorealInvoiceHeadFragment newInstance(long[] placeIds) {
		Bundle bundle = new Bundle();
		bundle.putLongArray("placeIds", placeIds);
		LorealInvoiceHeadFragment fragment = new LorealInvoiceHeadFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private long[] placeIds;

	/**
	 * Builds and fills one row per invoice head; its item ids are the invoice ids that
	 * onListItemClick forwards.
	 */
	CustomViewListAdapter<LorealInvoiceHead> adapter = new CustomViewListAdapter<LorealInvoiceHead>() {

		// Dates are shown as day.month.year, for example 05.03.2021.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
		// Uses German currency format, so 1234.5 shows as "1.234,50 €".
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);

		@Override
		public long getItemId(int pos) {
			return getItem(pos).getId();
		}

		@Override
		public View createView(ViewGroup parent, LorealInvoiceHead item) {
			return getLayoutInflater(parent).inflate(R.layout.item_loreal_invoice_head,
					parent, false);
		}

		@Override
		public void fillView(View view, LorealInvoiceHead item) {

			((TextView) view.findViewById(R.id.invoice_date)).setText(sdf.format(item
					.getInvoiceDate()));
			((TextView) view.findViewById(R.id.invoice_type)).setText(item
					.getInvoiceType());
			((TextView) view.findViewById(R.id.division)).setText(item.getDivision());
			((TextView) view.findViewById(R.id.invoice_num)).setText(item
					.getInvoiceNum());
			((TextView) view.findViewById(R.id.delivery_date)).setText(sdf.format(item
					.getDeliveryDate()));

			// Fields shown through showLogisticViewItems are hidden first, so a recycled row does
			// not still show them from an earlier item.
			for (int id : LOGISTIC_VIEW_IDS) {
				view.findViewById(id).setVisibility(View.GONE);
			}
			// The visit date is optional, so its label and value show only when it is set.
			if (item.getVisitDate() != null) {
				showLogisticViewItems(view, R.id.textViewVisitDate, R.id.visit_date,
						NOT_AN_EDIT_ITEM, sdf.format(item.getVisitDate()));
			}

			((TextView) view.findViewById(R.id.delivery_num)).setText(item
					.getDeliveryNum());
			((TextView) view.findViewById(R.id.positions)).setText("" + item
					.getPositions());

			((TextView) view.findViewById(R.id.total)).setText(nf.format(item
					.getTotalPriceGrossFixedNumber()));

			// The logistic name and the six parcel rows appear only when showLogistic is true.
			// Within that block, each parcel row shows only for a non-null parcel.
			if (item.showLogistic()) {
				showLogisticViewItems(view, R.id.textView5, R.id.logistic,
						NOT_AN_EDIT_ITEM, item.getLogisticName());

				if (item.getParcel1() != null) {
					showLogisticViewItems(view, R.id.textView6, R.id.parcel1,
							R.id.editParcel1, item.getParcel1());
				}
				if (item.getParcel2() != null) {
					showLogisticViewItems(view, R.id.textView7, R.id.parcel2,
							R.id.editParcel2, item.getParcel2());
				}
				if (item.getParcel3() != null) {
					showLogisticViewItems(view, R.id.textView8, R.id.parcel3,
							R.id.editParcel3, item.getParcel3());
				}
				if (item.getParcel4() != null) {
					showLogisticViewItems(view, R.id.textView9, R.id.parcel4,
							R.id.editParcel4, item.getParcel4());
				}
				if (item.getParcel5() != null) {
					showLogisticViewItems(view, R.id.textView10, R.id.parcel5,
							R.id.editParcel5, item.getParcel5());
				}
				if (item.getParcel6() != null) {
					showLogisticViewItems(view, R.id.textView11, R.id.parcel6,
							R.id.editParcel6, item.getParcel6());
				}
			}
		}

		// Shows a label and its value. For a parcel, it also shows the edit icon and stores the
		// parcel text as the icon's tag. Pass NOT_AN_EDIT_ITEM as editViewId to leave the icon
		// out, because the check needs a larger id.
		private void showLogisticViewItems(View view, int textViewId,
				int contentViewId, int editViewId, String content) {
			view.findViewById(textViewId).setVisibility(View.VISIBLE);
			TextView tv4 = ((TextView) view.findViewById(contentViewId));
			tv4.setText(content);
			tv4.setVisibility(View.VISIBLE);

			if (editViewId > NOT_AN_EDIT_ITEM) {
				view.findViewById(editViewId).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(editViewId)).setTag(content);
				((ImageView) view.findViewById(editViewId))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the parcel from the tag, so the listener shows the text of
								// the row the icon currently belongs to.
								String parcel = v.getTag().toString();
								final EditText edittext = new EditText(getActivity());
								edittext.setText(parcel);
								// Limits what can be typed to 50 characters.
								edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										50) });
								// The dialog is titled with the parcel text. Cancel has a null
								// listener, so it only closes the dialog.
								new AlertDialog.Builder(getActivity())
										.setTitle(parcel)
										.setView(edittext)
										.setNegativeButton(R.string.cancel, null)
										.show();
							}
						});
			}
		}
	};

	/**
	 * Marks rows that have no edit icon; showLogisticViewItems compares editViewId against it.
	 */
	public static final int NOT_AN_EDIT_ITEM = -9999;

	/**
	 * Every view that showLogisticViewItems can make visible must be in this array. fillView hides
	 * them all first, and a view left out would keep showing on a recycled row.
	 */
	private static final int[] LOGISTIC_VIEW_IDS = { R.id.textViewVisitDate, R.id.visit_date,
			R.id.textView5, R.id.logistic, R.id.textView6, R.id.parcel1, R.id.editParcel1,
			R.id.textView7, R.id.parcel2, R.id.editParcel2, R.id.textView8, R.id.parcel3,
			R.id.editParcel3, R.id.textView9, R.id.parcel4, R.id.editParcel4, R.id.textView10,
			R.id.parcel5, R.id.editParcel5, R.id.textView11, R.id.parcel6, R.id.editParcel6 };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read before the loader starts, because loadInBackground sends these ids.
		placeIds = getArguments().getLongArray("placeIds");
		setListAdapter(adapter);
		// The progress indicator shows until onLoadFinished calls setListShown(true).
		setListShown(false);

		// The anonymous AsyncTaskLoader does not override onStartLoading, so forceLoad is what
		// makes loadInBackground run.
		getLoaderManager().initLoader(0, null, this).forceLoad();
		// Single choice keeps the clicked invoice marked as checked in the list.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public Loader<List<LorealInvoiceHead>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<List<LorealInvoiceHead>>(getActivity()) {

			@Override
			public List<LorealInvoiceHead> loadInBackground() {

				GetRequest r = new Rest<LorealInvoiceHead>("invoice",
						LorealInvoiceHead.class).get();
				// The ids are sent as one bracketed string; for example, {3, 7} becomes "[3, 7]".
				r.addParam("place_ids", Arrays.toString(placeIds));
				// The newest invoices come first.
				r.addOrder("invoice_date", RestOrder.Order.desc);

				return r.requestDirect().getObjects();
			}
		};
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((LorealInvoiceActivity) getActivity()).openDetails(id);
	}

	@Override
	public void onLoadFinished(Loader<List<LorealInvoiceHead>> loader,
			List<LorealInvoiceHead> loaderData) {
		// The adapter is cleared first, so a failed load shows the empty text instead of old rows.
		adapter.clear();
		// A null result counts as a failed request and gets the communication-problem text. An
		// empty list gets the no-data text.
		if (loaderData != null) {
			adapter.addAll(loaderData);
			setEmptyText(getActivity().getString(R.string.no_data_found));
		} else {
			setEmptyText(getActivity().getString(R.string.communication_problems));
		}

		// The list is animated in only when the fragment is resumed; otherwise it is shown without
		// animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onLoaderReset(Loader<List<LorealInvoiceHead>> loader) {
		adapter.clear();
	}
}
