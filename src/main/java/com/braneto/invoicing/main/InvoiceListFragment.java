/*
 * Shows every row of the Invoices table in a list and lets the user open, add, search and sort
 * invoices. onCreate builds the progress dialog. onCreateView then creates the shared invoices
 * list and its adapter and calls loadInvoices, which refills that list from SQLite, so that order
 * must hold. Search and sort are run from the options menu: each wraps the same invoices list in a
 * new InvoiceListAdapter and rebinds the ListView, while InvoiceComparator orders the list in
 * place. A row tap hands the tapped Invoice to NewInvoiceActivity under the extra "data".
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
import com.braneto.invoicing.adapter.InvoiceListAdapter;
import com.braneto.invoicing.model.Invoice;
import com.braneto.invoicing.utils.FormatUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rey.material.widget.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class InvoiceListFragment extends Fragment {

    /**
     * Set in onAttach from the host activity; the interface declares no methods, so the reference
     * only records that the host passed the type check.
     */
    private OnInvoiceListInteractionListener listener;

    private ListView listView;

    /**
     * Adapter over invoices, created in onCreateView and replaced by sortInvoices; the default
     * row-click listener reads rows from it.
     */
    private InvoiceListAdapter adapter;
    /**
     * Adapter bound after a search or a sort; the search row-click listener resolves positions
     * through it, so it must match the adapter the ListView shows.
     */
    private InvoiceListAdapter filteredAdapter;

    /**
     * The one backing list shared by every adapter built here; loadInvoices clears and refills it
     * in place, so adapters over it see new rows after notifyDataSetChanged.
     */
    private ArrayList<Invoice> invoices;
    /**
     * Built once in onCreate and shown for the duration of each loadInvoices call.
     */
    private MaterialDialog progressDialog;

    /**
     * Fields of the search dialog, rebound from its custom view each time it is shown and read
     * when OK is pressed.
     */
    private EditText clientFilter;
    private EditText invoiceDateFromFilter;
    private EditText dueDateFromFilter;
    private EditText invoiceDateToFilter;
    private EditText dueDateToFilter;

    /**
     * Paid-status choice in the search dialog; its selected text goes to setFilters as the last
     * criterion.
     */
    Spinner paidStatusSpinner;

    private MaterialDialog searchDialog;
    /**
     * One picker shared by the four date fields; the fragment tag it is shown with tells onDateSet
     * which field to fill.
     */
    private DatePickerDialog datePicker;

    private MaterialDialog sortDialog;
    /**
     * Holds one of the five key strings that InvoiceComparator recognises.
     */
    Spinner sortSpinner;

    /**
     * A new helper and connection are opened by each loadInvoices call, and the connection is
     * closed at its end.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    public InvoiceListFragment() {
        // Required empty public constructor
    }

    /**
     * Precondition: onCreate and onCreateView have already run, because progressDialog, invoices
     * and adapter must be non-null here.
     */
    public void loadInvoices() {

        progressDialog.show();
        invoices.clear();

        // Opens the database "eZInvoice" at schema version 1 through DatabaseHelper.
        dbHelper = new DatabaseHelper(getActivity(), "eZInvoice", null, 1);
        database = dbHelper.getWritableDatabase();

        // There is no selection, grouping or ordering, so every row comes back in the order SQLite
        // returns it; the cells are read below by index in the order of this projection.
        Cursor c = database.query("Invoices", new String[] {"InvoiceNumber", "ClientName", "DiscountPercentage", "DiscountFixedAmt", "TotalDiscountAmt", "TotalShippingAmt",
                        "ClientNote", "TermAndCondition", "InvoiceDate_TimeInSec", "InvoiceDueDate_TimeInSec", "TaxRate", "PaidStatus", "TotalClientPayment",
                    "TotalProductCost", "TotalMoney"},
                null, null, null, null, null);

        // Walks from the last row back to the first; on an empty table moveToLast fails and
        // isBeforeFirst is true, so the loop body never runs and invoices stays empty.
        c.moveToLast();

        while (!c.isBeforeFirst()) {

            final Invoice invoice = new Invoice();

            // Amounts are read as numbers, the other numeric cells as text and parsed. A null or
            // non-numeric one there throws and ends the load before the cursor and database close.
            invoice.number = Long.parseLong(c.getString(0));
            invoice.customer = c.getString(1);
            invoice.subtotal = c.getDouble(2);
            invoice.tax = c.getDouble(3);
            Double.parseDouble(c.getString(4));
            invoice.lateFee = c.getDouble(5);
            invoice.notes = c.getString(6);
            invoice.terms = c.getString(7);
            invoice.createdAt = Integer.parseInt(c.getString(8));
            invoice.dueAt = Integer.parseInt(c.getString(9));
            invoice.discount = c.getDouble(10);
            invoice.currency = c.getString(11);
            invoice.paid = c.getDouble(12);
            invoice.balance = c.getDouble(13);
            invoice.total = c.getDouble(14);

            invoices.add(invoice);

            // Stepping back past the first row makes isBeforeFirst true, which ends the loop.
            c.moveToPrevious();
        }

        c.close();
        database.close();

        // Whatever the read order, the list ends up ascending by invoice number; for example,
        // numbers 7, 3, 12 become 3, 7, 12.
        Collections.sort(invoices, new InvoiceComparator("Invoice #"));

        // The adapter holds this same list object, so notifying it is enough to redraw the rows.
        adapter.notifyDataSetChanged();

        progressDialog.dismiss();
    }

    /**
     * Dereferences getView(), so it may only run while the fragment view exists; the sort dialog's
     * OK button calls it with the spinner text.
     */
    public void sortInvoices(String sortKey) {

        // Sort by the chosen key and rebind the list with a fresh adapter:
        Collections.sort(invoices, new InvoiceComparator(sortKey));

        // A new adapter is bound instead of notifying the old one, so a filtered adapter left by
        // an earlier search is replaced by one over the full sorted list.
        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new InvoiceListAdapter(this.getContext(), invoices);
        filteredAdapter = adapter; // a row tap after a search looks the row up in filteredAdapter
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    /**
     * Orders Invoice objects by the key given at construction. Each key compares its own field
     * first and breaks ties by ascending invoice number, returning 0 only when the numbers are
     * equal too; an unrecognised key orders by invoice number alone.
     */
    static class InvoiceComparator implements Comparator<Object> {

        String sortKey = "Invoice #";

        InvoiceComparator(String key) {
            this.sortKey = key;
        }

        @Override
        public int compare(Object obj1, Object obj2) {

            Invoice invoice1 = ((Invoice) obj1);
            Long invNumber1 = invoice1.number;

            Invoice invoice2 = ((Invoice) obj2);
            Long invNumber2 = invoice2.number;

            // sortKey.equals is called before anything else, so a null key throws.
            if (sortKey.equals("Invoice #")) {

                if (invNumber1.compareTo(invNumber2) == 0) {
                    return 0;
                }
                else if (invNumber1.compareTo(invNumber2) > 0) {
                    return 1;
                }
                else {
                    return -1;
                }

            }
            else if (sortKey.equals("Client Name")) {

                // Convert to lower_case first:
                String name1 = invoice1.customer.toLowerCase();
                String name2 = invoice2.customer.toLowerCase();

                if (name1.compareTo(name2) == 0) {
                    if (invNumber1.compareTo(invNumber2) == 0) {
                        return 0;
                    }
                    else if (invNumber1.compareTo(invNumber2) > 0) {
                        return 1;
                    }
                    else {
                        return -1;
                    }
                }
                else if (name1.compareTo(name2) > 0) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
            else if (sortKey.equals("Paid Status")) {

                // Convert to lower_case first:
                String status1 = invoice1.currency.toLowerCase().replace("fully paid", "2").replace("partially paid", "1").replace("no payment", "0");
                // The status text, held in the currency field, becomes a digit: "No Payment" gives
                // "0", "Partially Paid" gives "1" and "Fully Paid" gives "2", so ascending order
                // runs from no payment to fully paid. Text matching none of these is compared as
                // lowercase text, and one starting with a letter sorts after all three digits.
                String status2 = invoice2.currency.toLowerCase().replace("fully paid", "2").replace("partially paid", "1").replace("no payment", "0");

                if (status1.compareTo(status2) == 0) {
                    if (invNumber1.compareTo(invNumber2) == 0) {
                        return 0;
                    }
                    else if (invNumber1.compareTo(invNumber2) > 0) {
                        return 1;
                    }
                    else {
                        return -1;
                    }
                }
                else if (status1.compareTo(status2) > 0) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
            else if (sortKey.equals("Invoice Due Date")) {

                // Due values from InvoiceDue Date_TimeInSec are compared as integers, so the
                // smaller value comes first, for example 100 before 250.
                Integer due_date1 = invoice1.dueAt;
                Integer due_date2 = invoice2.dueAt;

                if (due_date1.compareTo(due_date2) == 0) {
                    if (invNumber1.compareTo(invNumber2) == 0) {
                        return 0;
                    }
                    else if (invNumber1.compareTo(invNumber2) > 0) {
                        return 1;
                    }
                    else {
                        return -1;
                    }
                }
                else if (due_date1.compareTo(due_date2) > 0) {
                    return 1;
                }
                else {
                    return -1;
                }

            }
            else if (sortKey.equals("Invoice Date")) {

                // Same scheme, using the value from InvoiceDate_TimeInSec.
                Integer date1 = invoice1.createdAt;
                Integer date2 = invoice2.createdAt;

                if (date1.compareTo(date2) == 0) {
                    if (invNumber1.compareTo(invNumber2) == 0) {
                        return 0;
                    }
                    else if (invNumber1.compareTo(invNumber2) > 0) {
                        return 1;
                    }
                    else {
                        return -1;
                    }
                }
                else if (date1.compareTo(date2) > 0) {
                    return 1;
                }
                else {
                    return -1;
                }

            }
            else {

                if (invNumber1.compareTo(invNumber2) == 0) {
                    return 0;
                }
                else if (invNumber1.compareTo(invNumber2) > 0) {
                    return 1;
                }
                else {
                    return -1;
                }

            }
        }

    }

    /**
     * Fails as soon as the fragment is attached if the host activity does not implement
     * OnInvoiceListInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInvoiceListInteractionListener) {
            listener = (OnInvoiceListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // An indeterminate dialog that cannot be cancelled, built once so that loadInvoices can
        // show and dismiss it on every load.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.progress_dialog);
        builder.content(R.string.please_wait);
        builder.cancelable(false);
        builder.progress(true, 0);
        progressDialog = builder.build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_invoice, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_invoice, group, false);
        FloatingActionButton fabButton = (FloatingActionButton) view.findViewById(R.id.add_button);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewInvoiceActivity.class);
                // Opens NewInvoiceActivity with no extra, unlike a row tap, which passes the
                // invoice under "data".
                startActivityForResult(intent, 1);
            }
        });

        // The list must exist before the adapter wraps it and before loadInvoices fills it.
        invoices = new ArrayList<>();
        adapter = new InvoiceListAdapter(this.getContext(), invoices);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Resolves the position through adapter; after a search this listener is replaced,
                // so positions map to the filtered rows instead.
                Invoice invoice = adapter.getItem(position);

                Intent intent = new Intent(getActivity(), NewInvoiceActivity.class);
                // Passing an object through putExtra requires Invoice to be Serializable or
                // Parcelable.
                intent.putExtra("data", invoice);
                startActivity(intent);

            }
        });

        // The query runs on the main thread during view creation, with the progress dialog shown
        // around it.
        loadInvoices();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow that onResume enables in the action bar.
        if (id == android.R.id.home) {
            Intent intent = new Intent(getActivity().getApplicationContext(), InvoiceMenuActivity.class);
            // CLEAR_TOP finishes the activities above an existing InvoiceMenuActivity in the task
            // instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;

        } else if (id == R.id.invoice_search) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getContext());

            builder.customView(R.layout.invoice_filter, true);  // Specify the layout of the customized view.
            builder.positiveText("OK");
            builder.cancelable(false);
            builder.negativeText("Cancel");

            // Runs each time the dialog is displayed, so the field references, listeners and "***
            // All ***" defaults are reset every time the search opens.
            builder.showListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // searchDialog is assigned from builder.show() below; Dialog delivers the show
                    // callback after show() returns, so the field is set by the time this runs.
                    View view = searchDialog.getCustomView();     // This view includes all the customized views in "invoice_filter.xml"

                    clientFilter = (EditText) view.findViewById(R.id.filter_client);
                    invoiceDateFromFilter = (EditText) view.findViewById(R.id.filter_invoice_date_from);
                    dueDateFromFilter = (EditText) view.findViewById(R.id.filter_invoice_duedate_from);
                    invoiceDateToFilter = (EditText) view.findViewById(R.id.filter_invoice_date_to);
                    dueDateToFilter = (EditText) view.findViewById(R.id.filter_invoice_duedate_to);

                    // Create a default date:
                    Calendar now = Calendar.getInstance();
                    // The picker starts on today's date, and its null listener is replaced right
                    // after.
                    datePicker = DatePickerDialog.newInstance(null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                            // getTag() returns the tag passed to show(), which is the only link
                            // back to the field that opened the picker; each tag matches exactly
                            // one branch.
                            if (view.getTag().equals("invoice_date_from")) {
                                invoiceDateFromFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                            }

                            if (view.getTag().equals("invoice_duedate_from")) {
                                dueDateFromFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                            }

                            if (view.getTag().equals("invoice_date_to")) {
                                invoiceDateToFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                            }

                            if (view.getTag().equals("invoice_duedate_to")) {
                                dueDateToFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                            }
                        }
                    };

                    datePicker.setOnDateSetListener(listener);

                    invoiceDateFromFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the activity's framework FragmentManager, not the support one.
                            datePicker.show(getActivity().getFragmentManager(), "invoice_date_from");
                        }
                    });

                    dueDateFromFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            datePicker.show(getActivity().getFragmentManager(), "invoice_duedate_from");
                        }
                    });

                    invoiceDateToFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            datePicker.show(getActivity().getFragmentManager(), "invoice_date_to");
                        }
                    });

                    dueDateToFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            datePicker.show(getActivity().getFragmentManager(), "invoice_duedate_to");
                        }
                    });

                    // Initialize the payment status spinner for this dialog:
                    paidStatusSpinner = (Spinner) view.findViewById(R.id.spinner_filter_invoice_paidstatus);
                    // Index 0 is "*** All ***", the same text the client and date fields start
                    // with.
                    String[] paidStatusList = new String[] {"*** All ***", "Fully Paid", "Partially Paid", "No Payment", "Partially Paid + No Payment"};

                    ArrayAdapter<String> paidStatusAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, paidStatusList);
                    paidStatusAdapter.setDropDownViewResource(R.layout.spinner_item);
                    paidStatusSpinner.setAdapter(paidStatusAdapter);

                    // Initialize all values of the EditText Box / Spinners to be "All":
                    clientFilter.setText("*** All ***");
                    invoiceDateFromFilter.setText("*** All ***");
                    dueDateFromFilter.setText("*** All ***");
                    invoiceDateToFilter.setText("*** All ***");
                    dueDateToFilter.setText("*** All ***");

                    paidStatusSpinner.setSelection(0);
                }
            });

            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    // Dismisses only if the dialog exists and is still showing.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {

                    // A fresh adapter over the full invoices list, so each search starts from all
                    // rows rather than narrowing the previous result.
                    filteredAdapter = new InvoiceListAdapter(getContext(), invoices);

                    // The arguments go in this order: client, invoice date from, invoice date to,
                    // due date from, due date to, paid status; the fields were bound in a
                    // different order above, so keep this mapping when editing.
                    filteredAdapter.setFilters(clientFilter.getText().toString(), invoiceDateFromFilter.getText().toString(),
                            invoiceDateToFilter.getText().toString(), dueDateFromFilter.getText().toString(),
                            dueDateToFilter.getText().toString(), paidStatusSpinner.getSelectedItem().toString()
                    );

                    // setFilters must come first, because this call starts the filtering with the
                    // criteria already stored.
                    filteredAdapter.getFilter().filter("-");

                    listView = (ListView) getView().findViewById(R.id.list);
                    listView.setAdapter(filteredAdapter);

                    // Replaces the default listener because positions now index filteredAdapter;
                    // reading them from adapter would open the wrong invoice once rows are
                    // filtered out.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Invoice invoice = filteredAdapter.getItem(position);
                            Intent intent = new Intent(getActivity(), NewInvoiceActivity.class);
                            intent.putExtra("data", invoice);
                            startActivity(intent);
                        }
                    });
                }
            });

            searchDialog = builder.show();

            return true;

        } else if (id == R.id.invoice_sort) {

            // With each new sorting, we need to revert the filter adapter back to its original:
            filteredAdapter = new InvoiceListAdapter(getContext(), invoices);
            filteredAdapter.setFilters("*** all ***", "*** all ***", "*** all ***", "*** all ***", "*** all ***", "*** all ***");
            filteredAdapter.getFilter().filter("-");

            listView = (ListView) getView().findViewById(R.id.list);
            // The list shows filteredAdapter from here on, and stays that way if the sort dialog
            // is cancelled.
            listView.setAdapter(filteredAdapter);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getContext());

            builder.customView(R.layout.invoice_sort, true);  // Specify the layout of the customized view.
            builder.positiveText("OK");
            builder.cancelable(false);
            builder.negativeText("Cancel");

            builder.showListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // sortDialog is assigned by builder.show() below, before this show callback
                    // runs.
                    View v = sortDialog.getCustomView();     // This view includes all the customized views in "invoice_sort.xml"

                    sortSpinner = (Spinner) v.findViewById(R.id.spinner_sorting_invoice);

                    // These strings must equal InvoiceComparator's keys exactly; any text it does
                    // not recognise falls back to invoice-number order.
                    String[] spinnerArray = new String[] {"Invoice #", "Client Name", "Paid Status", "Invoice Due Date", "Invoice Date"};

                    ArrayAdapter<String> sortKeyAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, spinnerArray);
                    sortKeyAdapter.setDropDownViewResource(R.layout.spinner_item);
                    sortSpinner.setAdapter(sortKeyAdapter);
                    sortSpinner.setSelection(0);

                }
            });

            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Passes the displayed key text straight to sortInvoices.
                    sortInvoices( sortSpinner.getSelectedItem().toString() );
                }

            });

            sortDialog = builder.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requires the host to be an AppCompatActivity with a support action bar, because
        // getSupportActionBar() is dereferenced without a check.
        if (this.isAdded()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_invoices);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Declares no methods; onAttach only requires the host activity to implement it.
     */
    public interface OnInvoiceListInteractionListener {
    }

}
