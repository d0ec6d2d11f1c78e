/*
 * Shows the account payables stored in the local SQLite table AccountPayables as a list, and lets
 * the user open, add, filter and sort them. onCreate builds the progress dialog, and onCreateView
 * creates the shared payables list and its adapter and then calls loadPayables. loadPayables
 * refills that list from the database and sorts it by number. The options menu opens two dialogs.
 * The filter dialog wraps the same list in a new adapter that carries the chosen criteria, and the
 * sort dialog reorders the list in place through AccountPayableComparator by way of sortPayables.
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
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.adapter.AccountPayableAdapter;
import com.braneto.invoicing.model.Payment;
import com.braneto.invoicing.utils.FormatUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rey.material.widget.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class AccountPayableFragment extends Fragment {
    /**
     * Backing list for every adapter built here. It is created in onCreateView, refilled by
     * loadPayables and sorted in place by sortPayables.
     */
    private ArrayList<Payment> payables;
    /**
     * The row-tap listener set in onCreateView reads this field at tap time, so reassigning it in
     * sortPayables changes which adapter that listener looks rows up in.
     */
    private AccountPayableAdapter adapter;
    private ListView listView;
    /**
     * Built in onCreate, which runs before onCreateView, so it exists by the time loadPayables
     * shows it.
     */
    private MaterialDialog progressDialog;
    /**
     * Both are reassigned on each loadPayables call, and the database is closed at the end of that
     * call.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Spinner sortSpinner;
    Spinner paidStatusSpinner;
    private EditText vendorFilter;
    /**
     * One picker is shared by all four date fields, and the tag passed to show tells onDateSet
     * which field to fill.
     */
    private DatePickerDialog datePicker;
    private EditText invoiceDateFromFilter, invoiceDateToFilter, dueDateFromFilter, dueDateToFilter;

    /**
     * Runs on the calling thread, so the progress dialog is shown and dismissed within the same
     * call. payables and adapter must already exist, which onCreateView ensures by creating them
     * before calling here.
     */
    public void loadPayables() {
        progressDialog.show();

        payables.clear();
        dbHelper = new DatabaseHelper(getActivity(), "eZInvoice", null, 1);
        database = dbHelper.getWritableDatabase();

        // Reads every row with no selection or ordering, and the order of this column array fixes
        // the indexes read below.
        Cursor cursor = database.query("AccountPayables",
                new String[]{"AccountPayableNumber", "VendorName", "InvoiceDate_TimeInSec", "InvoiceDueDate_TimeInSec",
                        "InvoiceAmt", "InvoiceClientNote", "TermAndCondition", "PaidStatus", "PaymentAmt", "TotalMoney"},
                null, null, null, null, null);
        // Rows are walked from last to first. On an empty table moveToLast fails and isBeforeFirst
        // is true, so the loop never runs and the list stays empty.
        cursor.moveToLast();
        Payment data;
        while (!cursor.isBeforeFirst()) {
            data = new Payment();
            // Amounts are read as numbers, the other numeric columns as text and parsed. A null or
            // non-numeric value there throws, and the rest of the load is skipped. Dates are whole seconds in an int.
            data.number = Long.parseLong(cursor.getString(0));
            // Vendor name goes to reference, invoice date to createdAt, due date to paidAt, client
            // note to payer, terms to payee, paid status to method and payment amount to fee. The
            // comparator relies on reference, createdAt, paidAt and method holding these values.
            data.reference = cursor.getString(1);
            data.createdAt = Integer.parseInt(cursor.getString(2));
            data.paidAt = Integer.parseInt(cursor.getString(3));
            data.amount = cursor.getDouble(4);
            data.payer = cursor.getString(5);
            data.payee = cursor.getString(6);
            data.method = cursor.getString(7);
            data.fee = cursor.getDouble(8);
            data.total = cursor.getDouble(9);

            payables.add(data);

            cursor.moveToPrevious();
        }
        cursor.close();
        database.close();

        //sort list of payables by number
        Collections.sort(payables, new AccountPayableComparator("Account Payable #"));

        // After the sort, the list is in ascending number order whatever order the rows were read
        // in. Notifying the adapter redraws the view from the refilled list.
        adapter.notifyDataSetChanged();

        progressDialog.dismiss();
    }
    /**
     * Adapter read by the row-tap listener installed after a search. Each search, each opening of
     * the sort menu and each sortPayables call replaces it.
     */
    private AccountPayableAdapter filteredAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .cancelable(false).progress(true, 0);
        progressDialog = builder.build();
    }
    /**
     * Orders payments by the field named in sortKey, which must match one of the sort dialog's
     * option strings exactly. Any other key falls through to number order. Every key other than
     * the number breaks ties by number, so two payments compare equal only when their numbers are
     * equal. Both arguments are cast to Payment.
     */
    static class AccountPayableComparator implements Comparator<Object> {
        /**
         * The constructor always overwrites this default.
         */
        String sortKey = "Account Payable #";

        AccountPayableComparator(String key) {
            sortKey = key;
        }
        @Override
        public int compare(Object t1, Object t2) {
            Payment data1 = (Payment) t1;
            Long num1 = data1.number;
            Payment data2 = (Payment) t2;
            Long num2 = data2.number;

            // "Account Payable #", "Vendor Name", "Vendor Invoice Date", "Vendor Invoice Due Date", "Paid Status"

            //sort by account payable number
            if (sortKey.equals("Account Payable #")) {

                // The Long.compareTo result is collapsed to -1, 0 or 1, with numbers compared as
                // signed longs.
                if (num1.compareTo(num2) == 0) return 0;
                else if (num1.compareTo(num2) > 0) return 1;
                else return -1;
            }

            if (sortKey.equals("Paid Status")) {

                String status1 = data1.method;
                String status2 = data2.method;
                // Each status is lower-cased, its known phrase is replaced by a digit, and the
                // resulting strings are compared. For example, "Fully Paid" becomes "2" and "No
                // Payment" becomes "0", so unpaid payments come first. Text matching none of the
                // three phrases stays as letters, and since 'a' sorts after '2', such statuses
                // land after all known ones. A null status throws.
                status1 = status1.toLowerCase().replace("fully paid","2").replace("partially paid","1").replace("no payment","0");
                status2 = status2.toLowerCase().replace("fully paid","2").replace("partially paid","1").replace("no payment","0");

                if (status1.compareTo(status2) == 0) {
                    if (num1.compareTo(num2) == 0) return 0;
                    else if (num1.compareTo(num2) > 0) return 1;
                    else return -1;
                } else {
                    if (status1.compareTo(status2) > 0) return 1;
                    else return -1;
                }
            }

            // sort by vendor name
            if (sortKey.equals("Vendor Name")) {

                String name1 = data1.reference;
                String name2 = data2.reference;
                // Lower-casing makes the order case-insensitive, so "acme" and "Acme" tie and fall
                // back to number order. A null vendor name throws.
                name1 = name1.toLowerCase();
                name2 = name2.toLowerCase();

                if (name1.compareTo(name2) == 0) {
                    if (num1.compareTo(num2) == 0) return 0;
                    else if (num1.compareTo(num2) > 0) return 1;
                    else return -1;
                } else {
                    if (name1.compareTo(name2) > 0) return 1;
                    else return -1;
                }
            }

            // sort by vendor invoice date
            if (sortKey.equals("Vendor Invoice Date")) {

                // Invoice dates are compared as whole seconds, earliest first.
                Integer date1 = data1.createdAt;
                Integer date2 = data2.createdAt;

                if (date1.compareTo(date2) == 0) {
                    if (num1.compareTo(num2) == 0) return 0;
                    else if (num1.compareTo(num2) > 0) return 1;
                    else return -1;
                } else {
                    if (date1.compareTo(date2) > 0) return 1;
                    else return -1;
                }
            }

            // sort by vendor invoice due date
            if (sortKey.equals("Vendor Invoice Due Date")) {

                // paidAt holds the value loaded from InvoiceDueDate_TimeInSec, so this branch
                // orders by due date.
                Integer date1 = data1.paidAt;
                Integer date2 = data2.paidAt;

                if (date1.compareTo(date2) == 0) {
                    if (num1.compareTo(num2) == 0) return 0;
                    else if (num1.compareTo(num2) > 0) return 1;
                    else return -1;
                } else {
                    if (date1.compareTo(date2) > 0) return 1;
                    else return -1;
                }
            }

            // default sort by number
            if (num1.compareTo(num2) == 0) return 0;
            else if (num1.compareTo(num2) > 0) return 1;
            else return -1;
        }
    }
    /**
     * Sorts the shared list in place, then sets a new unfiltered adapter over it on the list view,
     * which drops any search filter in effect. getView() must be non-null, so this works only
     * while the fragment's view exists.
     */
    public void sortPayables(String sortKey) {
        Collections.sort(payables, new AccountPayableComparator(sortKey));

        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new AccountPayableAdapter(getContext(), payables);
        filteredAdapter = adapter; // a row tap after a search looks the row up in filteredAdapter
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // invalidateViews rebuilds every visible row in the new order.
        listView.invalidateViews();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate this data into the layout
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_accountpayable, container, false);

        FloatingActionButton addButton = (FloatingActionButton) rootView.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor with no "data" extra for a new payable, using request code 1.
                Intent intent = new Intent(getActivity(), NewAccountPayableActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The list and adapter must be created here, before loadPayables, because loadPayables
        // clears and fills this list and notifies this adapter.
        payables = new ArrayList<Payment>();
        adapter = new AccountPayableAdapter(getContext(), payables);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever adapter the field holds at tap time, and the
                // selected Payment goes to the editor under the "data" extra.
                Payment data = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), NewAccountPayableActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });

        loadPayables();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Called only because setHasOptionsMenu(true) was set in onCreateView. It adds the search
        // and sort items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_accountpayable, menu);

    }
    /**
     * Kept so the show listeners can reach the custom view of the dialog that triggered them.
     */
    private MaterialDialog sortDialog, filterDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        Intent intent;

        if (id == android.R.id.home) {
            intent = new Intent(getActivity().getApplicationContext(), InvoiceMenuActivity.class);
            // With CLEAR_TOP, an existing InvoiceMenuActivity is reused and the activities above
            // it are finished, instead of a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;

        // filter accountpayables
        } else if (id == R.id.accountpayable_search) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
            builder.customView(R.layout.accountpayable_filter, true);
            builder.positiveText("OK");
            builder.cancelable(false);
            builder.negativeText("Cancel");

            // set up the filter fields when the dialog is shown
            builder.showListener(new DialogInterface.OnShowListener() {

                public void onShow(DialogInterface dialog) {
                    // filterDialog is already assigned at this point, because the show listener
                    // runs after builder.show() has returned and stored the dialog. Each time the
                    // dialog opens, the fields below are looked up again and reset.
                    final View v = filterDialog.getCustomView();

                    vendorFilter = (EditText) v.findViewById(R.id.filter_vendor);

                    invoiceDateFromFilter = (EditText) v.findViewById(R.id.filter_invoice_date_from);
                    invoiceDateToFilter = (EditText) v.findViewById(R.id.filter_invoice_date_to);
                    dueDateFromFilter = (EditText) v.findViewById(R.id.filter_invoice_duedate_from);
                    dueDateToFilter = (EditText) v.findViewById(R.id.filter_invoice_duedate_to);
                    // set up date picker
                    Calendar calendar = Calendar.getInstance();
                    // The picker starts on today's date. Its listener is set below rather than in
                    // newInstance.
                    datePicker = DatePickerDialog.newInstance(null, calendar
                            .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                            .get(Calendar.DAY_OF_MONTH));

                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                            // view.getTag() is the tag passed to show, which names the field that
                            // opened the picker. monthOfYear is zero-based, as in Calendar, and
                            // the field gets the day, FormatUtils' short month name and the year,
                            // separated by spaces.
                            if (view.getTag().equals("accountPayable_date_from") )
                                invoiceDateFromFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                            if (view.getTag().equals("accountPayable_date_to") )
                                invoiceDateToFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                            if (view.getTag().equals("accountPayable_duedate_from") )
                                dueDateFromFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                            if (view.getTag().equals("accountPayable_duedate_to") )
                                dueDateToFilter.setText(dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year);
                        }
                    };

                    datePicker.setOnDateSetListener(dateListener);
                    invoiceDateFromFilter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            datePicker.show(getActivity().getFragmentManager(), "accountPayable_date_from");
                        }
                    });
                    invoiceDateToFilter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            datePicker.show(getActivity().getFragmentManager(), "accountPayable_date_to");
                        }
                    });
                    dueDateFromFilter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            datePicker.show(getActivity().getFragmentManager(), "accountPayable_duedate_from");
                        }
                    });
                    dueDateToFilter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            datePicker.show(getActivity().getFragmentManager(), "accountPayable_duedate_to");
                        }
                    });

                    paidStatusSpinner = (Spinner) v.findViewById(R.id.spinner_filter_accountpayable_paidstatus);
                    // The last option covers both unpaid states at once, and the chosen text is
                    // passed to the adapter unchanged.
                    String[] texts = {"*** All ***", "Fully Paid", "Partially Paid", "No Payment", "Partially Paid + No Payment"};
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                            getContext(), R.layout.spinner_item, texts);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                    paidStatusSpinner.setAdapter(spinnerArrayAdapter);

                    // Every reopening resets all criteria to "*** All ***" and the spinner to its
                    // first entry, so earlier choices are not carried over.
                    vendorFilter.setText("*** All ***");
                    invoiceDateFromFilter.setText("*** All ***");
                    invoiceDateToFilter.setText("*** All ***");
                    dueDateFromFilter.setText("*** All ***");
                    dueDateToFilter.setText("*** All ***");
                    paidStatusSpinner.setSelection(0);

                }
            });
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // A new adapter over the same payables list. setFilters gives it the six
                    // criteria as the texts shown in the dialog, and filter("-") then runs the
                    // adapter's filter with them.
                    filteredAdapter = new AccountPayableAdapter(getContext(), payables);

                    filteredAdapter.setFilters(vendorFilter.getText().toString(), invoiceDateFromFilter.getText().toString(), invoiceDateToFilter.getText().toString(), dueDateFromFilter.getText().toString(), dueDateToFilter.getText().toString(), paidStatusSpinner.getSelectedItem().toString());

                    filteredAdapter.getFilter().filter("-");

                    listView = (ListView) getView().findViewById(R.id.list);
                    listView.setAdapter(filteredAdapter);

                    // The listener is replaced so that a tapped position is looked up in
                    // filteredAdapter, whose positions can differ from those in adapter.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Payment data = filteredAdapter.getItem(position);
                            Intent intent = new Intent(getActivity(), NewAccountPayableActivity.class);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        }
                    });
                }
            });
            filterDialog = builder.show();
            return true;

        // sort Accountpayables
        } else if (id == R.id.accountpayable_sort) {

            // Before the sort dialog opens, the list view switches to a fresh adapter with every
            // criterion set to "*** all ***". This happens even if the dialog is then cancelled.
            filteredAdapter = new AccountPayableAdapter(getContext(), payables);
            filteredAdapter.setFilters("*** all ***", "*** all ***", "*** all ***", "*** all ***", "*** all ***", "*** all ***");
            filteredAdapter.getFilter().filter("-");
            listView = (ListView) getView().findViewById(R.id.list);
            listView.setAdapter(filteredAdapter);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
            builder.customView(R.layout.accountpayable_sort, true);
            builder.positiveText("OK");
            builder.cancelable(false);
            builder.negativeText("Cancel");

            // set up the sort spinner when the dialog is shown
            builder.showListener(new DialogInterface.OnShowListener() {

                public void onShow(DialogInterface dialog) {
                    // As with the filter dialog, builder.show() assigns sortDialog before this
                    // listener runs.
                    final View v = sortDialog.getCustomView();
                    sortSpinner = (Spinner) v.findViewById(R.id.spinner_sorting_accountpayable);

                    // These strings are the keys AccountPayableComparator tests with equals, so
                    // any change must be made in both places.
                    String[] sortOptions = {"Account Payable #", "Vendor Name", "Vendor Invoice Date", "Vendor Invoice Due Date","Paid Status"};
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                            getContext(), R.layout.spinner_item, sortOptions);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                    sortSpinner.setAdapter(spinnerArrayAdapter);

                    sortSpinner.setSelection(0);
                }
            });

            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // The selected option text becomes the comparator key, and sortPayables then
                    // installs a fresh unfiltered adapter.
                    sortPayables(sortSpinner.getSelectedItem().toString());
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

        // isAdded skips this block when the fragment is not attached, in which case getActivity
        // would return null. The host must be an AppCompatActivity for the casts below.
        if (isAdded()) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_activity_accountpayable);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onDetach() {
        // Adds nothing beyond the framework's own detach handling.
        super.onDetach();
    }

}
