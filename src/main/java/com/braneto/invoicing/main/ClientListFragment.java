/*
 * Lists the rows of the Customers table as Client objects in a ListView, with a search box, a sort
 * dialog and a button that opens NewClientActivity for a new client; tapping a row opens the same
 * activity with that client attached as "data". onCreate builds the progress dialog that
 * loadClients shows while it reads every row and sorts them by name, and loadClients is called
 * from onCreateView. The clients list is the one data store. Every adapter the class builds (the
 * first one, one per search change, one after each sort) wraps that same list, so sorting or
 * reloading it changes what each of them shows.
 */
package com.braneto.invoicing.main;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.adapter.ClientAdapter;
import com.braneto.invoicing.model.Client;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClientListFragment extends Fragment implements SearchView.OnQueryTextListener {
    private ClientFragmentListener listener;
    /**
     * Created in onCreateView, filled by loadClients and sorted in place, so any method that uses
     * it must run after the view exists.
     */
    private ArrayList<Client> clients;

    DatabaseHelper dbHelper;
    ListView listView;
    ClientAdapter clientAdapter, filteredAdapter;
    private MaterialDialog progressDialog;
    private MaterialDialog sortDialog;
    Spinner sortSpinner;
    SQLiteDatabase database;


    /**
     * Reads all Customers rows with a new helper and closes the database before returning. The
     * list always ends sorted by name, whatever order was chosen before. On an empty table
     * moveToLast fails and isBeforeFirst is already true, so the loop never runs and the list
     * stays empty.
     */
    public void loadClients() {
        progressDialog.show();
        clients.clear();

        dbHelper = new DatabaseHelper(getActivity(), "eZInvoice", null, 1);
        database = dbHelper.getWritableDatabase();

        Cursor cursor = database.query("Customers", new String[]{"Name", "GraceDayPaymentPeriod", "Email", "Address1", "Address2",
                "City", "State", "Postcode", "Country", "ContactNo", "TotalMoney"}, null, null, null, null, null);
        // Rows are walked from last to first; that order is lost anyway because the list is sorted
        // at the end.
        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {

            Client client = new Client();

            client.name = cursor.getString(0);
            // The value is read as text and parsed, so a NULL or non-numeric GraceDayPaymentPeriod
            // throws NumberFormatException and stops the load.
            client.graceDayPaymentPeriod = Integer.parseInt(cursor.getString(1));
            client.email = cursor.getString(2);
            client.address1 = cursor.getString(3);
            client.address2 = cursor.getString(4);
            client.city = cursor.getString(5);
            client.state = cursor.getString(6);
            client.postcode = cursor.getString(7);
            client.country = cursor.getString(8);
            client.contactNo = cursor.getString(9);
            // TotalMoney is read as a number, as stored.
            client.totalMoney = cursor.getDouble(10);

            clients.add(client);
            cursor.moveToPrevious();
        }

        cursor.close();
        database.close();

        Collections.sort(clients,new ClientComparator("Client Name"));
        // clientAdapter wraps clients itself, so a notify is enough to redraw without building a
        // new adapter.
        clientAdapter.notifyDataSetChanged();

        progressDialog.dismiss();
    }

    /**
     * Sorts the shared list in place by the given key, then puts a new adapter over it. That also
     * replaces any filtered adapter left by a search. getView() must be non-null, so this may only
     * run while the view exists.
     */
    public void sortClients(String sortBy) {
        Collections.sort(clients, new ClientComparator(sortBy));

        listView = getView().findViewById(R.id.list);
        clientAdapter = new ClientAdapter(getContext(), clients);
        listView.setAdapter(clientAdapter);
        clientAdapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ClientFragmentListener has no methods, so this check only limits which activities may
        // host the fragment.
        if (context instanceof ClientFragmentListener)
            listener = (ClientFragmentListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because loadClients, called from onCreateView, shows it, and onCreate runs
        // first. The user cannot cancel it, and it shows an indeterminate spinner.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .cancelable(false)
                .progress(true, 0);
        progressDialog = builder.build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_client, menu);
        final MenuItem menuItem = menu.findItem(R.id.client_search);
        // The host must be InvoiceMenuActivity, or the cast throws ClassCastException. The action
        // bar's themed context gives the search field the toolbar's theme.
        final SearchView searchView = new SearchView(((InvoiceMenuActivity) getActivity()).getSupportActionBar().getThemedContext());
        // The item collapses to an icon and expands into the search field. With iconifiedByDefault
        // false, the field is ready for text once expanded.
        androidx.core.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        androidx.core.view.MenuItemCompat.setActionView(menuItem, searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked, and neither the search nor the
        // sort item appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_client, container, false);

        FloatingActionButton addEntryFab = view.findViewById(R.id.add_button);
        addEntryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewClientActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The list and its first adapter exist before loadClients fills them, so the adapter shows
        // the rows through the shared reference.
        clients = new ArrayList<>();
        clientAdapter = new ClientAdapter(getContext(), clients);
        listView = view.findViewById(R.id.list);
        listView.setAdapter(clientAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
                // Reads the clientAdapter field at click time, so after sortClients swaps in a new
                // adapter the position maps into the newly sorted list.
                Client data = clientAdapter.getItem(position);
                final Intent intent = new Intent(getActivity(), NewClientActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });

        loadClients();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // CLEAR_TOP returns to an existing InvoiceMenuActivity and drops the activities above it,
        // so no second copy is stacked.
        if (id == android.R.id.home) {
            Intent intent = new Intent(getActivity().getApplicationContext(), InvoiceMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        if (id == R.id.client_sort) {
            // An adapter with an empty filter shows all clients again, so a search still in effect
            // cannot hide rows while a sort is chosen.
            filteredAdapter = new ClientAdapter(getContext(), clients);
            filteredAdapter.getFilter().filter("");
            listView = getView().findViewById(R.id.list);
            listView.setAdapter(filteredAdapter);

            final MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
            builder.customView(R.layout.client_sort, true)
                    .positiveText("OK")
                    .cancelable(false)
                    .negativeText("Cancel");
            // The spinner exists only in the dialog's custom view. This listener reads sortDialog,
            // which is assigned from builder.show() below, so it depends on running after that
            // assignment.
            builder.showListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Set up the contents of your UI
                    View view = sortDialog.getCustomView();
                    sortSpinner = (Spinner) view.findViewById(R.id.spinner_sorting_client);
                    // These strings must equal the keys ClientComparator tests. Any other key
                    // leaves the order unchanged.
                    final String[] spinnerSortings = {"Client Name", "Total Money"};
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, spinnerSortings);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                    sortSpinner.setAdapter(spinnerArrayAdapter);
                    sortSpinner.setSelection(0);
                }
            });
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) { // CANCEL BUTTON
                    if (dialog != null && (dialog.isShowing()))
                        dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) { // OK BUTTON
                    // sortSpinner is assigned in onShow, which runs when the dialog appears and so
                    // before OK can be pressed.
                    sortClients(sortSpinner.getSelectedItem().toString());
                }
            });
            sortDialog = builder.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // A new adapter over the shared list is built on each change to the query. Filter.filter
        // works in the background and publishes its result on the main thread, so the list may
        // update just after this returns.
        filteredAdapter = new ClientAdapter(getContext(), clients);
        filteredAdapter.getFilter().filter(query);
        listView = getView().findViewById(R.id.list);
        listView.setAdapter(filteredAdapter);

        // The listener is replaced so that positions are looked up in the filtered adapter, whose
        // rows differ from clientAdapter's.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
                Client data = filteredAdapter.getItem(position);
                final Intent intent = new Intent(getActivity(), NewClientActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // already happens on each change.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against a fragment that is no longer attached, where getActivity() would return
        // null.
        if (isAdded()) {
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_clients);
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    public interface ClientFragmentListener {

    }

    /**
     * Orders clients by the key given at construction: "Client Name" ascending and ignoring case,
     * "Total Money" descending. Any other key reports every pair as equal, and since
     * Collections.sort is stable, the list stays as it was. A null key throws at the first
     * compare.
     */
    static class ClientComparator implements Comparator<Object> {
        String sortKey = "Client Name";

        ClientComparator(String sortBy) {
            sortKey = sortBy;
        }

        @Override
        public int compare(Object object1, Object object2) {
            if (sortKey.equals("Client Name")) {
                // Lower-casing puts "alice" before "Bob": "alice" against "bob" gives -1. The raw
                // strings would compare 'B' (66) below 'a' (97) and put Bob first.
                String client1Name = ((Client) object1).name.toLowerCase();
                String client2Name = ((Client) object2).name.toLowerCase();
                if (client1Name.compareTo(client2Name) == 0)
                    return 0;
                else if (client1Name.compareTo(client2Name) > 0 )
                    return 1;
                else
                    return -1;
            }

            if (sortKey.equals("Total Money")) {
                Double client1Total = ((Client) object1).totalMoney;
                Double client2Total = ((Client) object2).totalMoney;
                // Results are reversed for descending order. With totals 50.0 and 120.0, compareTo
                // is negative, so this returns 1 and the 120.0 client comes first.
                if (client1Total.compareTo(client2Total) == 0)
                    return 0;
                else if (client1Total.compareTo(client2Total) > 0)
                    return -1;
                else
                    return 1;
            }

            return 0;
        }
    }
}
