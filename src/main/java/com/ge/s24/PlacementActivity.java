/*
 * Walks the user through a chain of single-choice screens and then saves a Footprint and a
 * Placement for the place passed in the intent. The steps run in order: footprint type, location,
 * implementation, quantity, brand, marketing key, placement sort. Each step is a
 * ClientMappingFragment in the same container. A fragment reports a choice through
 * clientMappingSelected, which routes it by mapping key to the matching step method. That method
 * stores the choice in a field and pushes the next screen onto the back stack. Earlier choices
 * become filters for later screens. After the sort choice, validate checks the fields, and both
 * rows are saved for the period from today to the last day of the week.
 */
package com.ge.s24;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.ge.s24.domain.ClientMapping;
import com.ge.s24.domain.Footprint;
import com.ge.s24.domain.Placement;
import com.ge.s24.util.AutoLogout;
import com.ge.s24.util.StringUtils;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;

public class PlacementActivity extends AbstractClientMapping {

    /**
     * These mapping keys tell ClientMappingFragment which list to show. They come back in
     * clientMappingSelected to route the choice, and the first six also key the saved instance
     * state.
     */
    public final String TYPE_MAPPING = "footprintTypeMapping";
    public final String LOCATION_MAPPING = "locationIdMapping";
    public final String IMPLEMENTATION_MAPPING = "optionIdMapping";
    public final String QUANTITY_MAPPING = "quantityIdMapping";
    public final String BRAND_MAPPING = "makeMapping";
    public final String MARKETING_MAPPING = "vmsKeyMapping";
    public final String SORT_MAPPING = "placementSorts";

    private Long placeId;
    private Long clientId;
    private ClientMapping type;
    private ClientMapping location;
    private ClientMapping implementation;
    private ClientMapping quantity;
    private ClientMapping brand;
    private ClientMapping marketing;
    private ClientMapping sort;
    private Footprint footprint;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves placeId null, so the null check on placeId in validate fires
        // for an absent place.
        placeId = getIntent().hasExtra("placeId") ? getIntent().getLongExtra("placeId", 0L) : null;
        // A missing clientId extra falls back to 0, and that value is passed to every step's
        // fragment.
        clientId = getIntent().getLongExtra("clientId", 0L);
        setContentView(R.layout.fragment_activity);

        // Only a fresh start adds the first screen. After recreation the fragment manager restores
        // the fragment stack itself, so only the choices are read back from the bundle.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, ClientMappingFragment.newInstance(clientId, TYPE_MAPPING, getString(R.string.choose_footprint_type), true))
                    .commit();
        } else {
            // Each cast expects the ClientMapping stored under the same key in
            // onSaveInstanceState; a key that was stored as null reads back as null.
            type = (ClientMapping) savedInstanceState.getSerializable(TYPE_MAPPING);
            location = (ClientMapping) savedInstanceState.getSerializable(LOCATION_MAPPING);
            implementation = (ClientMapping) savedInstanceState.getSerializable(IMPLEMENTATION_MAPPING);
            quantity = (ClientMapping) savedInstanceState.getSerializable(QUANTITY_MAPPING);
            brand = (ClientMapping) savedInstanceState.getSerializable(BRAND_MAPPING);
            marketing = (ClientMapping) savedInstanceState.getSerializable(MARKETING_MAPPING);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the choices of the earlier steps, for the recreated screen
        outState.putSerializable(TYPE_MAPPING, type);
        outState.putSerializable(LOCATION_MAPPING, location);
        outState.putSerializable(IMPLEMENTATION_MAPPING, implementation);
        outState.putSerializable(QUANTITY_MAPPING, quantity);
        outState.putSerializable(BRAND_MAPPING, brand);
        outState.putSerializable(MARKETING_MAPPING, marketing);
    }

    @Override
    protected void onPause() {
        // Paired with AutoLogout.check in onResume: pausing records activity, and resuming checks
        // it.
        AutoLogout.setLastActive();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AutoLogout.check(getBaseContext());
        super.onResume();
    }

    public void typeSelected(ClientMapping mapping) {
        type = mapping;
        // The step is replaced, not added, and put on the back stack. Back then returns to the
        // type screen, and the earlier choice is still held in its field.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ClientMappingFragment.newInstance(clientId, LOCATION_MAPPING, getString(R.string.choose_location), true, "", "", 1))
                .addToBackStack(null)
                .commit();
    }

    public void locationSelected(ClientMapping mapping) {
        location = mapping;
        // The chosen location's mapping string is passed on as a filter for the implementation
        // screen. With a null choice, an empty string is passed instead.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ClientMappingFragment.newInstance(clientId, IMPLEMENTATION_MAPPING, getString(R.string.choose_implementation), true, "", mapping != null ? mapping.getMapping() : "", 2))
                .addToBackStack(null)
                .commit();
    }

    public void implementationSelected(ClientMapping mapping) {
        implementation = mapping;
        // Both earlier choices are joined with a semicolon. For example, location mapping "A" and
        // implementation mapping "B" give "A;B". If either is null, the filter is the empty
        // string.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ClientMappingFragment.newInstance(clientId, QUANTITY_MAPPING, getString(R.string.choose_quantity), true, "", location != null && mapping != null ? location.getMapping() + ";" + mapping.getMapping() : "", 3))
                .addToBackStack(null)
                .commit();
    }

    public void quantitySelected(ClientMapping mapping) {
        quantity = mapping;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ClientMappingFragment.newInstance(clientId, BRAND_MAPPING, getString(R.string.choose_brand), false))
                .addToBackStack(null)
                .commit();
    }

    public void brandSelected(ClientMapping mapping) {
        brand = mapping;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ClientMappingFragment.newInstance(clientId, MARKETING_MAPPING, getString(R.string.choose_marketing), true))
                .addToBackStack(null)
                .commit();
    }

    public void marketingSelected(ClientMapping mapping) {
        marketing = mapping;
        // The marketing mapping string is forwarded to the sort screen only when
        // StringUtils.hasText accepts it. A null choice or a mapping without text passes null.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ClientMappingFragment.newInstance(clientId, SORT_MAPPING, getString(R.string.choose_sort), true, mapping != null && StringUtils.hasText(mapping.getMapping()) ? mapping.getMapping() : null))
                .addToBackStack(null)
                .commit();
    }

    public void sortSelected(ClientMapping mapping) {
        sort = mapping;
        // Sort is the last step, so choosing it immediately tries to validate and save.
        placementInput();
    }

    private void placementInput() {
        // validate input and create database entry
        String error = validate();

        // Cancels the toast of an earlier failed attempt so it does not stay on screen under the
        // new message.
        if (toast != null) {
            toast.cancel();
        }

        if (error != null) {
            showToast(error);
        } else {
            // The order matters: createPlacement reads footprint.getId(), and the footprint field
            // is only set in createFootprint.
            createFootprint();
            createPlacement();

            showToast(getString(R.string.placement_created));

            // Reached only on success. On an error the screen stays on the sort step, so choosing
            // again retries the whole save.
            finish();
        }
    }

    private void showToast(String text) {
        toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Returns the message for the first missing value in a fixed order: place, type, location,
     * implementation, quantity, sort, marketing. It returns null when all are set. Brand is not
     * checked, so a null brand reaches createPlacement.
     */
    private String validate() {
        if (placeId == null) {
            return getString(R.string.error_no_place);
        }
        if (type == null) {
            return getString(R.string.error_no_type);
        }
        if (location == null) {
            return getString(R.string.error_no_location);
        }
        if (implementation == null) {
            return getString(R.string.error_no_implementation);
        }
        if (quantity == null) {
            return getString(R.string.error_no_quantity);
        }
        if (sort == null) {
            return getString(R.string.error_no_sort);
        }
        if (marketing == null) {
            return getString(R.string.error_no_marketing);
        }

        return null;
    }

    private void createFootprint() {
        footprint = new Footprint();
        // Every footprint made here gets the fixed name "-" and the active flag 1.
        footprint.setName("-");
        footprint.setActive(1);
        footprint.setPlaceId(placeId);
        footprint.setTypeMappingId(type != null ? type.getId() : null);
        footprint.setLocationMappingId(location != null ? location.getId() : null);
        footprint.setImplementationMappingId(implementation != null ? implementation.getId() : null);
        footprint.setQuantityMappingId(quantity != null ? quantity.getId() : null);

        // The period starts at today's date and ends at the date DateTime gives for the last day
        // of the current week, both with the time cut off. createPlacement computes the same span.
        DateTime currentDate = new DateTime();
        footprint.setActiveFrom(currentDate.truncateTime().getDate());
        footprint.setActiveTo(currentDate.gotoLastDayOfWeek().truncateTime().getDate());

        Dao.save(footprint);
    }

    private void createPlacement() {
        Placement placement = new Placement();
        placement.setFootprintId(footprint.getId());
        // A null brand, which validate allows, is stored as a null brand mapping id.
        placement.setBrandMappingId(brand != null ? brand.getId() : null);
        placement.setMarketingMappingId(marketing != null ? marketing.getId() : null);
        placement.setPlacementSortMappingId(sort != null ? sort.getId() : null);

        DateTime currentDate = new DateTime();
        placement.setActiveFrom(currentDate.truncateTime().getDate());
        placement.setActiveTo(currentDate.gotoLastDayOfWeek().truncateTime().getDate());

        Dao.save(placement);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void clientMappingSelected(ClientMapping mapping, String mappingKey) {
        // Any key not listed here is ignored, and the choice is dropped.
        switch (mappingKey) {
            case TYPE_MAPPING:
                typeSelected(mapping);
                break;
            case LOCATION_MAPPING:
                locationSelected(mapping);
                break;
            case IMPLEMENTATION_MAPPING:
                implementationSelected(mapping);
                break;
            case QUANTITY_MAPPING:
                quantitySelected(mapping);
                break;
            case BRAND_MAPPING:
                brandSelected(mapping);
                break;
            case MARKETING_MAPPING:
                marketingSelected(mapping);
                break;
            case SORT_MAPPING:
                sortSelected(mapping);
                break;
        }
    }
}
