/*
 * Shows invoices in a list view, one inflated row per invoice, and narrows them by client, status
 * and two date ranges. The constructor keeps the full list, reads a currency symbol from the
 * MyCurrency table and creates the filter. setFilters stores the criteria, and the filter's
 * performFiltering reads them each time it runs. publishResults swaps in the matching list, and
 * getCount, getItem and getView all read that list, so their positions refer to filtered rows.
 * setFilters must be called before filtering with a non-empty constraint, because the filter
 * dereferences every stored criterion.
 */
package com.braneto.invoicing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braneto.invoicing.R;
import com.braneto.invoicing.main.DatabaseHelper;
import com.braneto.invoicing.model.Invoice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InvoiceListAdapter extends ArrayAdapter<Invoice>  implements Filterable {
    /**
     * Created in a field initializer, which runs after the super constructor, so getContext()
     * already returns the context passed in.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "eZInvoice", null, 1);
    SQLiteDatabase database;
    private String currency;
    private final Context context;
    private final ArrayList<Invoice> items;
    /**
     * Starts as the same list object as items; publishResults replaces it with each filter result,
     * which is either a new list or items itself.
     */
    private ArrayList<Invoice> filteredItems;
    private SimpleDateFormat dateFormat;
    private InvoiceFilter filter;
    /**
     * Criteria written by setFilters and read only by InvoiceFilter; the four dates are text in
     * the dd MMM yyyy pattern.
     */
    private String clientFilter;
    private String fromDate;
    private String toDate;
    private String dueFromDate;
    private String dueToDate;
    private String statusFilter;

    public InvoiceListAdapter(Context context, ArrayList<Invoice> items) {
        super(context, R.layout.layout_item_row, items);
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        getFilter();

        // Get Currency Symbol
        currency = "$";
        // The cursor is walked from the last row back to the first, so the currency ends up as the
        // first row's value: rows A then B set B and then A. With no rows, isBeforeFirst is true
        // at once and "$" stays.
        database = dbHelper.getWritableDatabase();
        Cursor c = database.query("MyCurrency", new String[]{"Currency"}, null, null, null, null, null);
        c.moveToLast();
        while (!c.isBeforeFirst()) {
            currency = c.getString(0);
            c.moveToPrevious();
        }
        c.close();
        database.close();

        // Date Formatter
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new InvoiceFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position in the filtered list as the id, so the same invoice gets a different
        // id when the filter changes.
        return position;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.layout_invoice_row, parent, false);
        Invoice invoice = filteredItems.get(position);
        TextView name = rowView.findViewById(R.id.text_client_name);
        TextView number = rowView.findViewById(R.id.text_invoice_number);
        TextView date = rowView.findViewById(R.id.text_invoice_date);
        TextView duedate = rowView.findViewById(R.id.text_invoice_duedate);
        TextView total = rowView.findViewById(R.id.text_total_money);
        TextView totalPayment = rowView.findViewById(R.id.text_total_clientpayment);
        TextView totalCost = rowView.findViewById(R.id.text_total_productcost);
        TextView status = rowView.findViewById(R.id.text_invoice_status);

        name.setText(invoice.customer);
        number.setText(invoice.toDisplayNumber());
        // A zero timestamp counts as unset and leaves the date text as inflated.
        if (invoice.createdAt != 0) {
            date.setText(dateFormat.format(invoice.getCreatedAt()));
        }
        if (invoice.dueAt != 0) {
            duedate.setText(dateFormat.format(invoice.getDueAt()));
        }
        // The sign is moved ahead of the symbol: with "$", a total of -12.5 shows as -$12.50
        // rather than $-12.50.
        if (invoice.total < 0) {
            total.setText("-" + currency + String.format("%.2f", -invoice.total));
        }
        else {
            total.setText(currency + String.format("%.2f", invoice.total));
        }
        // Paid always gets a minus and balance a plus, whatever the sign of the stored value.
        totalPayment.setText("-" + currency + String.format("%.2f", invoice.paid));
        totalPayment.setTextColor(ContextCompat.getColor(context, R.color.colorSilver));
        totalCost.setText("+" + currency + String.format("%.2f", invoice.balance));
        totalCost.setTextColor(ContextCompat.getColor(context, R.color.colorSilver));
        // The invoice's currency field holds the status text; only the exact strings Fully Paid
        // and Partially Paid get green and accent, and any other text is red.
        status.setText(invoice.currency);
        if (invoice.currency.equals("Fully Paid")) {
            status.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
        }
        else if (invoice.currency.equals("Partially Paid")) {
            status.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        else {
            status.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }
        return rowView;
    }

    @Override
    public Invoice getItem(int position) {
        return filteredItems.get(position);
    }

    public void setFilters(String customerFilter, String fromDate, String toDate, String dueFromDate, String dueToDate, String statusFilter) {
        this.clientFilter = customerFilter;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.dueFromDate = dueFromDate;
        this.dueToDate = dueToDate;
        this.statusFilter = statusFilter;
    }

    private class InvoiceFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<Invoice> tempList=new ArrayList<>();

            // The constraint's text is never compared; any non-empty constraint just switches on
            // the stored criteria, while null or empty returns the full list.
            if (constraint != null && constraint.length() > 0) {
                for(Invoice invoice: items) {
                    boolean add = true;

                    //filter by name
                    if (!clientFilter.toLowerCase().equals("*** all ***")) {
                        if(!invoice.customer.toLowerCase().contains(clientFilter.toLowerCase()))
                            add = false;
                    }

                    if (!statusFilter.toLowerCase().equals("*** all ***")) {
                        // This test runs the other way round: the filter text must contain the
                        // invoice status, so a status of paid passes a filter of Fully Paid.
                        if(!statusFilter.toLowerCase().contains(invoice.currency.toLowerCase()))
                            add = false;
                    }

                    //filter by createdAt
                    //begin date
                    Date dtBegin=null;
                    // Parses with the same pattern getView uses to display dates, in the default
                    // time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    // Text that fails to parse throws ParseException, which is swallowed, so that
                    // bound is simply not applied.
                    try {
                        dtBegin = sdf.parse(fromDate);
                    } catch (ParseException ex) {
                    }
                    if(dtBegin!=null) {
                        // createdAt is compared in seconds, so the parsed milliseconds are divided
                        // by 1000; 86,400,000 ms becomes 86,400 s. The begin bound is inclusive.
                        long timeBegin = dtBegin.getTime() / 1000;
                        if(invoice.createdAt < timeBegin)
                            add = false;
                    }
                    //to date
                    Date dtTo = null;
                    try {
                        dtTo = sdf.parse(toDate);
                    } catch (ParseException ex) {
                    }
                    if(dtTo!=null) {
                        // The parsed date is midnight at the start of that day in the default time
                        // zone; 86,399 s more is its last second, so an invoice created at any time
                        // on the to-date is kept. The due-date bounds below work the same way.
                        long timeTo = dtTo.getTime() / 1000 + 86399;
                        if (invoice.createdAt > timeTo)
                            add = false;
                    }

                    //filter by dueAt
                    //begin date
                    Date dtDueBegin=null;
                    // The due-date bounds mirror the creation bounds but test dueAt, so an invoice
                    // with dueAt 0 fails any due-from bound after the epoch.
                    try {
                        dtDueBegin = sdf.parse(dueFromDate);
                    } catch (ParseException ex) {
                    }
                    if(dtDueBegin!=null) {
                        long timeDueBegin = dtDueBegin.getTime() / 1000;
                        if(invoice.dueAt < timeDueBegin)
                            add = false;
                    }
                    //to date
                    Date dtDueTo = null;
                    try {
                        dtDueTo = sdf.parse(dueToDate);
                    } catch (ParseException ex) {
                    }
                    if(dtDueTo!=null) {
                        long timeDueTo = dtDueTo.getTime() / 1000 + 86399;
                        if (invoice.dueAt > timeDueTo)
                            add = false;
                    }

                    // An invoice is kept only when no test cleared add; every test still runs
                    // after one fails.
                    if(add) {
                        tempList.add(invoice);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = items.size();
                // Hands back items itself, not a new list, so filteredItems and items become the
                // same list again.
                filterResults.values = items;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; the cast holds because both branches
            // store an ArrayList<Invoice>.
            filteredItems = (ArrayList<Invoice>) results.values;
            notifyDataSetChanged();
        }
    }
}
