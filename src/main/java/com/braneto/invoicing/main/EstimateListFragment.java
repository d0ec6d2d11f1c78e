/*
 * Shows the saved estimates as a list. loadEstimates reads every row of the Estimate table into
 * one shared estimates list, sorts it by number and refreshes the adapter. The options menu opens
 * two dialogs: the search dialog's OK builds a second adapter over the same list with filter
 * values, and the sort dialog's OK re-sorts that list in place with EstimateComparator and binds a
 * new adapter. A tapped row sends its Estimate to NewEstimateActivity under the extra "data", and
 * the add button opens that activity with no estimate. onCreate must build the progress dialog
 * before onCreateView calls loadEstimates, which shows it.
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
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.adapter.EstimateAdapter;
import com.braneto.invoicing.model.Estimate;
import com.braneto.invoicing.utils.FormatUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rey.material.widget.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

// Main fragment of Estimate List
public class EstimateListFragment extends Fragment {

    /**
     * Both are replaced on each loadEstimates call, and the database is closed again at the end of
     * that call.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    private ListView listView;
    /**
     * Backs the unfiltered list; it is given the estimates list itself, so clearing or sorting
     * that list changes what it shows once notifyDataSetChanged is called.
     */
    private EstimateAdapter adapter;
    /**
     * Holds the adapter last set by a search, by the sort menu or by sortEstimates; each one built
     * here is given the same estimates list.
     */
    private EstimateAdapter filterAdapter;
    /**
     * Created once in onCreateView; after that it is only cleared, refilled and sorted in place,
     * so every adapter given it shares one ArrayList.
     */
    private ArrayList<Estimate> estimates;
    /**
     * Set in onAttach; the interface has no methods, so it serves only as a check on the host
     * type.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Built in onCreate and shown for the length of loadEstimates.
     */
    private MaterialDialog progressDialog;
    /**
     * Assigned from show() so that the dialog's show listener can reach its custom view.
     */
    private MaterialDialog selectionDialog;

    // Sort dialog spinner.
    Spinner spinner_selection_dialog;
    // Fields of the estimate search dialog.
    Spinner filterIsInvoiced;
    // Date picker of the search dialog.
    private DatePickerDialog datePicker1;
    /**
     * Filled by the shared date picker, and reset to "*** All ***" each time the search dialog
     * opens.
     */
    private EditText filterDateFrom;
    private EditText filterDateTo;
    // Search dialog.
    private MaterialDialog searchDialog;
    /**
     * Looked up again each time the search dialog is shown, so onPositive reads the field of the
     * latest dialog.
     */
    private EditText filterClient;

    public interface OnFragmentInteractionListener {}

    // Loads the estimates from the local database.
    public void loadEstimates() {
        progressDialog.show();
        // The list is cleared rather than replaced, so adapter, which was given this same list,
        // stays in step with it.
        estimates.clear();

        // A new helper on each call, opening the database named "eZInvoice" at version 1.
        dbHelper = new DatabaseHelper(getActivity(), "eZInvoice", null, 1);
        database = dbHelper.getWritableDatabase();

        // Read every row of the Estimate table.
        String cols[] = {"EstimateNumber", "ClientName", "DiscountPercentage",
                "DiscountFixedAmt", "TotalDiscountAmt", "TotalShippingAmt",
                "ClientNote", "TermAndCondition", "EstimateDate_TimeInSec",
                "TaxRate", "IsInvoiced", "TotalProductCost", "TotalMoney"};

        // No selection, grouping or order is given, so the cursor holds every row in the table's
        // default order.
        Cursor cursor = database.query("Estimate", cols, null, null, null, null, null);

        // Walks from the last row back to the first. On an empty table moveToLast leaves the
        // cursor before the first row, so the loop body never runs and the list stays empty.
        cursor.moveToLast();
        while(!cursor.isBeforeFirst()) {
            Estimate estimate = new Estimate();
            // Amounts are read as numbers, the other numeric columns as text and parsed. A null or
            // non-numeric value there throws here, and the rest of the method does not run.
            estimate.number = Long.parseLong(cursor.getString(0)); // EstimateNumber
            estimate.customer = cursor.getString(1); // ClientName
            estimate.subtotal = cursor.getDouble(2); // DiscountPercentage
            estimate.taxRate = cursor.getDouble(3); // DiscountFixedAmt
            estimate.shipping = cursor.getDouble(4); // TotalDiscountAmt
            estimate.deposit = cursor.getDouble(5); // TotalShippingAmt
            estimate.title = cursor.getString(6); // ClientNote, shown and saved by NewEstimateActivity as the client note
            estimate.notes = cursor.getString(7); // TermAndCondition
            estimate.createdAt = Integer.parseInt(cursor.getString(8)); // EstimateDate_TimeInSec
            estimate.discount = cursor.getDouble(9); // TaxRate
            estimate.status = cursor.getString(10); // IsInvoiced
            estimate.tax = cursor.getDouble(11); // TotalProductCost
            estimate.total = cursor.getDouble(12); // TotalMoney

            estimates.add(estimate);
            // Stepping back from the first row leaves the cursor before it, which ends the loop.
            cursor.moveToPrevious();
        }
        // Both are closed once all rows are read; the next load opens new ones.
        cursor.close();
        database.close();

        // Sort
        String defaultSort = "Estimate #";
        // The reverse walk alone does not fix the order; sorting by number turns, say, numbers 7,
        // 3, 5 into 3, 5, 7.
        Collections.sort(estimates, new EstimateComparator(defaultSort));

        // The list changed in place, so the adapter only needs to be told to redraw.
        adapter.notifyDataSetChanged();
        progressDialog.dismiss();
    }

    // Orders estimates by the chosen sort key.
    static class EstimateComparator implements Comparator<Object> {

        /**
         * Overwritten by the constructor; a key not handled in compare falls through to ordering
         * by number.
         */
        String sortKey = "Estimate #"; // default
        EstimateComparator(String key) {
            sortKey = key;
        }

        /**
         * Returns only -1, 0 or 1. Every key breaks ties by number, so two estimates compare equal
         * only when their numbers match. Both arguments must be Estimate objects, or the casts
         * throw.
         */
        @Override
        public int compare(Object o1, Object o2) {
            Estimate estimate1 = (Estimate) o1;
            // The boxed numbers are compared with compareTo, so equal values give 0 even when the
            // Long objects differ.
            Long num1 = estimate1.number;
            Estimate estimate2 = (Estimate) o2;
            Long num2 = estimate2.number;

            String s1, s2;
            // Estimate #
            if (sortKey.equals("Estimate #")) {
                if (num1.compareTo(num2) == 0) return 0;
                if (num1.compareTo(num2) > 0) return 1;
                return -1;
            }
            // Client Name
            else if (sortKey.equals("Client Name")) {
                // Lowercasing makes the name order ignore case. For "acme" on estimate 7 against
                // "Acme" on estimate 3, the names compare equal, the tie-break by number returns
                // 1, and estimate 3 sorts first.
                s1 = estimate1.customer.toLowerCase();
                s2 = estimate2.customer.toLowerCase();
                if (s1.compareTo(s2) == 0) {
                    // Equal: order by estimate number.
                    if (num1.compareTo(num2) == 0) return 0;
                    if (num1.compareTo(num2) > 0) return 1;
                    return -1;

                }
                else {
                    // Otherwise order alphabetically.
                    if (s1.compareTo(s2) > 0) return 1;
                    return -1;
                }
            }
            // Is Invoiced
            else if (sortKey.equals("Is Invoiced")) {
                // status holds the IsInvoiced column text and is compared the same way as names,
                // with case ignored.
                s1 = estimate1.status.toLowerCase();
                s2 = estimate2.status.toLowerCase();
                if (s1.compareTo(s2) == 0) {
                    // Equal: order by estimate number.
                    if (num1.compareTo(num2) == 0) return 0;
                    if (num1.compareTo(num2) > 0) return 1;
                    return -1;
                }
                else {
                    // Otherwise order alphabetically.
                    if (s1.compareTo(s2) > 0) return 1;
                    return -1;
                }
            }
            // Estimate Date
            else if (sortKey.equals("Estimate Date")) {
                // The smaller createdAt sorts first; equal values fall back to the number.
                Integer t1 = estimate1.createdAt;
                Integer t2 = estimate2.createdAt;
                if (t1.compareTo(t2) == 0) {
                    // Same timestamp: order by estimate number.
                    if (num1.compareTo(num2) == 0) return 0;
                    if (num1.compareTo(num2) > 0) return 1;
                    return -1;
                }
                else {
                    // Otherwise order by timestamp.
                    if (t1.compareTo(t2) > 0) return 1;
                    return -1;
                }
            }

            // Reached for any sortKey other than the four handled above.
            if (num1.compareTo(num2) == 0) return 0;
            if (num1.compareTo(num2) > 0) return 1;
            return -1;
        }
    }

    // Sorts the estimates list.
    public void sortEstimates(String sortKey) {
        // Reorders the shared list itself rather than a copy of it.
        Collections.sort(estimates, new EstimateComparator(sortKey));
        // getView() is non-null only while the fragment's view exists; this runs from the sort
        // dialog's OK button, when the view is on screen.
        listView = (ListView) getView().findViewById(R.id.list);
        // The new adapter replaces both fields. The row listener set in onCreateView reads the
        // adapter field when a row is tapped, so it picks up this adapter.
        adapter = new EstimateAdapter(getContext(), estimates);
        filterAdapter = adapter; // a row tap after a search looks the row up in filterAdapter

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    public EstimateListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws at attach time if the host does not implement the interface.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Progress dialog
        MaterialDialog.Builder progressDialogBuilder = new MaterialDialog.Builder(getActivity());
        // The dialog is indeterminate (progress(true, 0)) and not cancelable, so the user cannot
        // dismiss it while estimates load.
        progressDialogBuilder.title(R.string.progress_dialog);
        progressDialogBuilder.content(R.string.please_wait);
        progressDialogBuilder.cancelable(false);
        progressDialogBuilder.progress(true, 0);
        progressDialog = progressDialogBuilder.build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search and sort items handled in onOptionsItemSelected; setHasOptionsMenu(true)
        // in onCreateView makes the fragment receive this call.
        inflater.inflate(R.menu.menu_estimate, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_estimate, container, false);

        FloatingActionButton addButton = (FloatingActionButton) rootView.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewEstimateActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The list and adapter must exist before loadEstimates, which clears the list and notifies
        // the adapter; otherwise both calls would hit null.
        estimates = new ArrayList<>();
        adapter = new EstimateAdapter(getContext(), estimates);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads the adapter field when the row is tapped, so after sortEstimates replaces
                // it the position maps into the re-sorted list.
                Estimate estimate = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), NewEstimateActivity.class);
                intent.putExtra("data", estimate);
                startActivity(intent);
            }
        });
        // Runs each time the view is created, so the list is reloaded from the database then.
        loadEstimates();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(getActivity().getApplicationContext(), InvoiceMenuActivity.class);
            // CLEAR_TOP brings an existing InvoiceMenuActivity forward and finishes the activities
            // above it in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.estimate_search) {
            // Search dialog that filters the estimate list.

            MaterialDialog.Builder searchDialogBuilder = new MaterialDialog.Builder(getContext());
            // The true argument puts the filter layout inside a scroll view.
            searchDialogBuilder.customView(R.layout.estimate_filter, true);
            searchDialogBuilder.positiveText("OK");
            searchDialogBuilder.cancelable(false); // not cancelled by a touch outside the dialog
            searchDialogBuilder.negativeText("Cancel");
            searchDialogBuilder.showListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // searchDialog is assigned from show() below. Dialog delivers the show
                    // callback through a posted message after show() returns, so the field is
                    // already set when this runs.
                    View view = searchDialog.getCustomView();
                    filterClient = (EditText) view.findViewById(R.id.filter_client);
                    filterDateFrom = (EditText) view.findViewById(R.id.filter_estimate_date_from);
                    filterDateTo = (EditText) view.findViewById(R.id.filter_estimate_date_to);

                    final Calendar calendar = Calendar.getInstance();
                    // One picker, starting at today's date, serves both date fields; the tag
                    // passed to show() tells onDateSet which field to fill.
                    datePicker1 = DatePickerDialog.newInstance(null, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                            // Both checks run, but a picker shown under one tag matches only one
                            // of them.
                            if (view.getTag().equals("estimate_date_from")) {
                                // Writes the day, a short month name and the year, separated by
                                // single spaces.
                                filterDateFrom.setText(day + " " + FormatUtils.shortMonthName(month) + " " + year);
                            }
                            if (view.getTag().equals("estimate_date_to")) {
                                filterDateTo.setText(day + " " + FormatUtils.shortMonthName(month) + " " + year);
                            }
                        }
                    };
                    datePicker1.setOnDateSetListener(onDateSetListener);
                    filterDateFrom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            datePicker1.show(getActivity().getFragmentManager(), "estimate_date_from");
                        }
                    });
                    filterDateTo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            datePicker1.show(getActivity().getFragmentManager(), "estimate_date_to");
                        }
                    });

                    filterIsInvoiced = (Spinner) view.findViewById(R.id.spinner_filter_estimate_isinvoiced);
                    // "*** All ***" at index 0 is the default that the selection below restores.
                    String[] isinvoicedarr = new String[] {"*** All ***", "Y", "N"};
                    ArrayAdapter<String> isinvoicedAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, isinvoicedarr);
                    isinvoicedAdapter.setDropDownViewResource(R.layout.spinner_item);
                    filterIsInvoiced.setAdapter(isinvoicedAdapter);

                    // Each opening resets all four filters, so choices from an earlier search are
                    // not kept.
                    filterClient.setText("*** All ***");
                    filterDateFrom.setText("*** All ***");
                    filterDateTo.setText("*** All ***");
                    filterIsInvoiced.setSelection(0);

                }
            });
            searchDialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // A new adapter over the same estimates list. setFilters must come before
                    // filter(), which starts the filtering pass with the constraint "-".
                    filterAdapter = new EstimateAdapter(getContext(), estimates);

                    filterAdapter.setFilters(filterClient.getText().toString(),
                            filterDateFrom.getText().toString(),
                            filterDateTo.getText().toString(),
                            filterIsInvoiced.getSelectedItem().toString());
                    filterAdapter.getFilter().filter("-");
                    listView = (ListView) getView().findViewById(R.id.list);
                    listView.setAdapter(filterAdapter);
                    // Replaces the row listener so that a tapped position is looked up in the
                    // adapter now on screen.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            Estimate estimate = filterAdapter.getItem(position);
                            Intent intent = new Intent(getActivity(), NewEstimateActivity.class);
                            intent.putExtra("data", estimate);
                            startActivity(intent);

                        }
                    });

                }
            });

            searchDialog = searchDialogBuilder.show();

            return true;
        }
        else if (id == R.id.estimate_sort) {
            // Before the sort dialog opens, the list is reset to a new adapter with every filter
            // at "*** all ***". A listener left by an earlier search reads filterAdapter, so it
            // now reads this adapter.
            filterAdapter = new EstimateAdapter(getContext(), estimates);
            filterAdapter.setFilters("*** all ***", "*** all ***", "*** all ***", "*** all ***");
            filterAdapter.getFilter().filter("-");
            listView = (ListView) getView().findViewById(R.id.list);
            listView.setAdapter(filterAdapter);

            MaterialDialog.Builder selectionDialogBuilder = new MaterialDialog.Builder(getContext());
            selectionDialogBuilder.customView(R.layout.estimate_sort, true);
            selectionDialogBuilder.positiveText("OK");
            selectionDialogBuilder.cancelable(false);
            selectionDialogBuilder.negativeText("Cancel");
            selectionDialogBuilder.showListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    View view = selectionDialog.getCustomView();
                    spinner_selection_dialog = (Spinner) view.findViewById(R.id.spinner_sorting_estimate);
                    // Each label is passed to EstimateComparator as its sort key and must match
                    // one of its string checks exactly; a label that did not would sort by number.
                    String[] sortitems = new String[] {"Estimate #", "Client Name", "Is Invoiced", "Estimate Date"};
                    ArrayAdapter<String> sortitemsAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, sortitems);
                    sortitemsAdapter.setDropDownViewResource(R.layout.spinner_item);
                    spinner_selection_dialog.setAdapter(sortitemsAdapter);
                    spinner_selection_dialog.setSelection(0);
                }
            });
            selectionDialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Sorts by the chosen label and rebinds the list; Cancel leaves the list as it
                    // was reset above.
                    sortEstimates(spinner_selection_dialog.getSelectedItem().toString());
                }
            });
            selectionDialog = selectionDialogBuilder.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // onResume
    @Override
    public void onResume() {
        super.onResume();
        // isAdded keeps getActivity() from being used while detached. The host must be an AppCompatActivity, or
        // the cast throws.
        if (isAdded()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_estimates);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
