/*
 * Shows the vendors stored in the local SQLite database as a list that can be searched, sorted and
 * opened for editing. onCreateView wires the list to an adapter over a shared vendors list and
 * calls loadVendors, which refills that list from the Vendors table and sorts it by name. The sort
 * menu item opens a dialog whose choice goes to sortVendors, and each search keystroke builds a
 * new filtered adapter over the same list. Tapping a row or the add button opens
 * NewVendorActivity, with a tapped vendor passed as the "data" extra.
 */
package com.braneto.invoicing.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.adapter.VendorListAdapter;
import com.braneto.invoicing.model.Vendor;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VendorListFragment extends Fragment implements SearchView.OnQueryTextListener {

    private ListView listView;
    /**
     * The one list handed to each adapter created here; loadVendors clears and refills it in place
     * instead of replacing it.
     */
    private ArrayList<Vendor> vendors;
    /**
     * adapter backs the unfiltered list and is replaced by sortVendors; filteredAdapter is rebuilt
     * on each search change and when sort is chosen.
     */
    private VendorListAdapter adapter, filteredAdapter;

    private MaterialDialog progressDialog;

    SQLiteDatabase database=null;
    DatabaseHelper dbHelper=null;

    private MaterialDialog sortDialog;
    Spinner sortSpinner;

    /**
     * Needs onCreate to have built progressDialog and onCreateView to have created vendors and
     * adapter, since it shows the dialog, clears the list and notifies the adapter.
     */
    public void loadVendors() {

        progressDialog.show();
        vendors.clear();

        // A fresh helper and connection are opened on every call and closed below, so these fields
        // only ever hold the latest connection.
        dbHelper = new DatabaseHelper(getActivity(), "eZInvoice",null,1);
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("Vendors", new String[]{"Name","Email","Address1","Address2","City","State","Postcode","Country","ContactNo","TotalMoney"},
                null, null, null, null, null);

        // Rows are walked from last to first; on an empty table moveToLast leaves the cursor
        // before the first row, so the loop body never runs and the list stays empty.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            Vendor vendor = new Vendor();
            vendor.name = cursor.getString(0);
            vendor.email = cursor.getString(1);
            vendor.address1 = cursor.getString(2);
            vendor.address2 = cursor.getString(3);
            vendor.city = cursor.getString(4);
            vendor.state = cursor.getString(5);
            vendor.postcode = cursor.getString(6);
            vendor.country = cursor.getString(7);
            vendor.contactNo = cursor.getString(8);
            // TotalMoney is read as a number, as stored.
            vendor.totalMoney = cursor.getDouble(9);
            vendors.add(vendor);

            cursor.moveToPrevious();
        }

        cursor.close();
        database.close();

        // This name sort replaces the reverse row order built above, so after any reload vendors
        // appear by name whatever sort was chosen before.
        Collections.sort(vendors, new VendorComparator("Vendor Name"));

        adapter.notifyDataSetChanged();

        progressDialog.dismiss();

    }

    /**
     * Sorts the shared list in place, then attaches a new adapter over it, replacing whatever
     * adapter, filtered or not, the list showed; getView must be non-null, so this only works
     * while the fragment's view exists.
     */
    public void sortVendors(String field) {

        Collections.sort(vendors, new VendorComparator(field));

        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new VendorListAdapter(getContext(), vendors);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress dialog is indeterminate and cannot be cancelled by the user, so only
        // loadVendors closes it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .cancelable(false) // set to false if you dont want progress dialog to be canceled, otherwise true
                .progress(true, 0);

        progressDialog = builder.build();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_vendor, menu);

        MenuItem searchItem = menu.findItem(R.id.vendor_search);

        // get user view search options
        SearchView searchView = new SearchView(((InvoiceMenuActivity)getActivity()).getSupportActionBar().getThemedContext());

        // COLLAPSE_ACTION_VIEW lets the search item shrink to an icon, and
        // setIconifiedByDefault(false) below shows the text field expanded once it is opened.
        androidx.core.view.MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        androidx.core.view.MenuItemCompat.setActionView(searchItem, searchView);
        // Every change to the query text is routed to onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // enable options menu
        setHasOptionsMenu(true);

        View view=inflater.inflate(R.layout.fragment_vendor, container, false);

        FloatingActionButton addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewVendorActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The list and adapter must exist before loadVendors runs below, because it clears vendors
        // and notifies adapter.
        vendors = new ArrayList<Vendor>();
        adapter = new VendorListAdapter(getContext(), vendors);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter field is read when the row is tapped, not when the listener is made,
                // so after sortVendors it is the newer adapter.
                Vendor vendor = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), NewVendorActivity.class);
                intent.putExtra("data", vendor);
                startActivity(intent);
            }
        });

        loadVendors();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP brings an existing menu activity forward and finishes the activities
                // above it, so Up returns to the menu instead of stacking another copy.
                Intent intent = new Intent(getActivity().getApplicationContext(), InvoiceMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;

            case R.id.vendor_sort:

                // A new adapter filtered by an empty query replaces any search result on screen
                // before the sort dialog opens.
                filteredAdapter = new VendorListAdapter(getContext(), vendors);
                filteredAdapter.getFilter().filter("");

                listView = (ListView) getView().findViewById(R.id.list);
                listView.setAdapter(filteredAdapter);


                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                        .customView(R.layout.vendor_sort, true)
                        .positiveText("OK")
                        .cancelable(false)
                        .negativeText("Cancel")
                        .showListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // onShow is delivered after builder.show() below has returned and
                                // stored the dialog in sortDialog, so it is set here.
                                View view = sortDialog.getCustomView();

                                sortSpinner = (Spinner) view.findViewById(R.id.spinner_sorting_vendor);

                                // These labels must match the strings VendorComparator checks
                                // exactly; any other text makes compare return 0 and leaves the
                                // order as it was.
                                String [] listItems = new String[]{
                                        "Vendor Name",
                                        "Total Money"
                                };

                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                        getContext(),
                                        R.layout.spinner_item,
                                        listItems
                                );

                                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                                sortSpinner.setAdapter(spinnerArrayAdapter);
                                // Preselects Vendor Name, so pressing OK without changing the
                                // spinner sorts by name.
                                sortSpinner.setSelection(0);
                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // sort when OK is clicked
                                sortVendors(sortSpinner.getSelectedItem().toString());
                            }
                        });

                sortDialog = builder.show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // A new adapter is built on every keystroke over the full vendors list, so each query is
        // applied to the whole list rather than to the last result.
        filteredAdapter = new VendorListAdapter(getContext(), vendors);
        filteredAdapter.getFilter().filter(newText);
        listView = (ListView) getView().findViewById(R.id.list);
        listView.setAdapter(filteredAdapter);
        // The row listener is replaced so a tapped position is looked up in filteredAdapter, the
        // adapter the list now shows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Vendor vendor = filteredAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), NewVendorActivity.class);
                intent.putExtra("data", vendor);
                startActivity(intent);
            }
        });

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAdded guards the activity casts, since getActivity returns null while the fragment is
        // not attached.
        if(isAdded()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_vendors);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Orders vendors by the given field label; any label other than the two handled makes every
     * pair equal, and because Collections.sort is stable the list then keeps its order.
     */
    static class VendorComparator implements Comparator<Object> {

        String sortField = "Vendor Name";

        VendorComparator(String sortField) {
            this.sortField = sortField;
        }

        @Override
        public int compare(Object o1, Object o2) {
            if (sortField.equals("Vendor Name")) {
                String value1 = ((Vendor) o1).name;
                String value2 = ((Vendor) o2).name;
                // Lowercasing keeps case from deciding the order: "apple" against "Banana" gives
                // -1, whereas a plain compareTo would put "Banana" first because 'B' sorts before
                // 'a'. A null name throws NullPointerException here.
                value1 = value1.toLowerCase();
                value2 = value2.toLowerCase();

                if (value1.compareTo(value2) == 0)
                    return 0;
                else if (value1.compareTo(value2) > 0)
                    return 1;
                else
                    return -1;
            } else if (sortField.equals("Total Money")) {
                // Double.compareTo orders -0.0 before 0.0 and NaN after every other value, and the
                // result is reduced to -1, 0 or 1.
                Double value1 = ((Vendor) o1).totalMoney;
                Double value2 = ((Vendor) o2).totalMoney;

                if (value1.compareTo(value2) == 0)
                    return 0;
                else if (value1.compareTo(value2) > 0)
                    return 1;
                else
                    return -1;
            } else
                return 0;
        }
    }
}
