/*
 * Lists the positions of one invoice head, given by its id in the arguments. The positions are
 * loaded in the background with a single REST request filtered on that id, and the adapter shows
 * amount, gross price, article number, EAN and name.
 */
package com.ge.s24;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ge.s24.domain.rest.LorealInvoicePosition;
import com.ge.s24.util.rest.GetRequest;
import com.ge.s24.util.rest.Rest;
import com.ge.s24.util.rest.communication.RestFilterOperator;
import com.ge.s24.util.rest.communication.RestOrder;
import com.mc.framework.adapter.CustomViewListAdapter;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class LorealInvoicePositionFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<LorealInvoicePosition>> {

	/**
	 * The head id goes into the arguments and is read back in onActivityCreated.
	 */
	public static LorealInvoicePositionFragment newInstance(long lorealInvoiceHeadId) {
		Bundle bundle = new Bundle();
		bundle.putLong("lorealInvoiceHeadId", lorealInvoiceHeadId);
		LorealInvoicePositionFragment fragment = new LorealInvoicePositionFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private long lorealInvoiceHeadId;

	CustomViewListAdapter<LorealInvoicePosition> adapter = new CustomViewListAdapter<LorealInvoicePosition>() {

		// Gross prices are shown in German currency format.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);

		@Override
		public View createView(ViewGroup parent, LorealInvoicePosition item) {
			return getLayoutInflater(parent).inflate(
					R.layout.item_loreal_invoice_position, parent, false);
		}

		@Override
		public void fillView(View view, LorealInvoicePosition item) {
			((TextView) view.findViewById(R.id.amount)).setText("" + item.getAmount());
			((TextView) view.findViewById(R.id.total)).setText(nf.format(item
					.getPriceGross()));
			((TextView) view.findViewById(R.id.article_number)).setText(item.getNum());
			((TextView) view.findViewById(R.id.ean)).setText(item.getEan());
			((TextView) view.findViewById(R.id.name)).setText(item.getName());
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lorealInvoiceHeadId = getArguments().getLong("lorealInvoiceHeadId");
		setListAdapter(adapter);
		setListShown(false);
		// forceLoad starts the loading, because this loader has no onStartLoading of its own.
		getLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public Loader<List<LorealInvoicePosition>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<List<LorealInvoicePosition>>(getActivity()) {

			@Override
			public List<LorealInvoicePosition> loadInBackground() {

				GetRequest r = new Rest<LorealInvoicePosition>("invoice-position",
						LorealInvoicePosition.class).get();
				// Only positions whose invoice_head_id equals the stored id are returned.
				r.addFilter("invoice_head_id", RestFilterOperator.eq, lorealInvoiceHeadId);
				// Positions are sorted by name in ascending order.
				r.addOrder("name", RestOrder.Order.asc);

				return r.requestDirect().getObjects();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<LorealInvoicePosition>> loader,
			List<LorealInvoicePosition> loaderData) {

		adapter.clear();
		// A null result means the request failed; an empty list shows the no-data text.
		if (loaderData != null) {
			adapter.addAll(loaderData);
			setEmptyText(getActivity().getString(R.string.no_data_found));
		} else {
			setEmptyText(getActivity().getString(R.string.communication_problems));
		}

		// The list is shown with animation only when resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<LorealInvoicePosition>> loader) {
		adapter.clear();
	}
}
