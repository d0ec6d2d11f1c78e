/*
 * Lists payment records as rows and narrows them by vendor, status and two date ranges. The
 * constructor reads the currency symbol once from the local database. After that, getCount,
 * getItem and getView read only from filteredItems, which the inner filter replaces. setFilters
 * stores the criteria, and a filter run with any non-empty constraint applies them to allItems. An
 * empty or null constraint restores the full list.
 */
package com.braneto.invoicing.adapter;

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
import com.braneto.invoicing.model.Payment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AccountPayableAdapter extends ArrayAdapter<Payment> implements Filterable {
  private final Context context;
  
  /**
   * The list given to the constructor, kept as the unfiltered source; the same list object is also
   * handed to the superclass.
   */
  private final ArrayList<Payment> allItems;
  
  /**
   * The rows currently shown. It starts as the same list as allItems and is replaced only by
   * publishResults, so getCount, getItem and getView all index into it.
   */
  private ArrayList<Payment> filteredItems;
  
  private AccountPayableFilter filter;
  
  SQLiteDatabase database;
  
  /**
   * Runs after the superclass constructor, so getContext already returns the context passed in.
   */
  DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "eZInvoice", null, 1);
  
  /**
   * Date bounds in the same dd MMM yyyy pattern the filter parses; the due bounds are checked
   * against paidAt and the invoice bounds against createdAt.
   */
  private String dueFromDate;
  
  private String dueToDate;
  
  private String invoiceFromDate;
  
  private String invoiceToDate;
  
  private SimpleDateFormat dateFormat;
  
  private String currencySymbol;
  
  /**
   * Vendor text matched as a case-insensitive substring of reference, or "*** all ***" in any
   * letter case to skip the check.
   */
  private String vendorFilter;
  
  /**
   * Status text that must contain the payment's method, ignoring case, unless it is "*** all ***".
   */
  private String statusFilter;
  
  public AccountPayableAdapter(Context context, ArrayList<Payment> items) {
    super(context, R.layout.layout_item_row, items);
    this.context = context;
    this.allItems = items;
    this.filteredItems = items;
    // Creates the filter up front so later getFilter calls reuse the same instance.
    getFilter();
    this.currencySymbol = "$";
    this.database = this.dbHelper.getWritableDatabase();
    Cursor cursor = this.database.query("MyCurrency", new String[] { "Currency" }, null, null, null, null, null);
    // Walking from the last row back to the first leaves the first row's Currency in
    // currencySymbol. An empty table makes isBeforeFirst true at once, so "$" stays.
    cursor.moveToLast();
    while (!cursor.isBeforeFirst()) {
      this.currencySymbol = cursor.getString(0);
      cursor.moveToPrevious();
    } 
    cursor.close();
    // The database is opened only for this read and closed before the constructor returns.
    this.database.close();
    this.dateFormat = new SimpleDateFormat("dd MMM yyyy");
  }
  
  @Override
  public int getCount() {
    return this.filteredItems.size();
  }
  
  @Override
  public Filter getFilter() {
    if (this.filter == null)
      this.filter = new AccountPayableFilter(); 
    return this.filter;
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on each call and convertView is not reused, so nothing from a previous
    // row carries over.
    View row = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_accountpayable_row, parent, false);
    Payment payment = this.filteredItems.get(position);
    TextView numberText = (TextView)row.findViewById(R.id.text_accountpayable_number);
    TextView vendorText = (TextView)row.findViewById(R.id.text_vendor_name);
    TextView invoiceDateText = (TextView)row.findViewById(R.id.text_invoice_date);
    TextView dueDateText = (TextView)row.findViewById(R.id.text_invoice_duedate);
    TextView invoiceAmountText = (TextView)row.findViewById(R.id.text_invoice_amt);
    TextView paymentAmountText = (TextView)row.findViewById(R.id.text_payment_amt);
    TextView totalText = (TextView)row.findViewById(R.id.text_total_money);
    TextView statusText = (TextView)row.findViewById(R.id.text_accountpayable_status);
    vendorText.setText(payment.reference);
    numberText.setText(payment.toDisplayNumber());
    // A zero timestamp counts as unset and leaves the date text as the inflated layout has it.
    if (payment.createdAt != 0L)
      invoiceDateText.setText(this.dateFormat.format(payment.getCreatedAt())); 
    if (payment.paidAt != 0L)
      dueDateText.setText(this.dateFormat.format(payment.getPaidAt())); 
    String totalString;
    // The sign goes before the symbol: a total of -12.5 with "$" shows "-$12.50", and 12.5 shows
    // "$12.50"; %.2f uses the default locale's decimal mark.
    if (payment.total < 0) {
      totalString = "-" + this.currencySymbol + String.format("%.2f", Math.abs(payment.total));
    } else {
      totalString = this.currencySymbol + String.format("%.2f", Math.abs(payment.total));
    } 
    totalText.setText(totalString);
    // Fee always shows a leading "+" and amount a leading "-", whatever their sign, since both
    // print the absolute value.
    paymentAmountText.setText("+" + this.currencySymbol + String.format("%.2f", Math.abs(payment.fee)));
    paymentAmountText.setTextColor(ContextCompat.getColor(this.context, R.color.colorSilver));
    invoiceAmountText.setText("-" + this.currencySymbol + String.format("%.2f", Math.abs(payment.amount)));
    invoiceAmountText.setTextColor(ContextCompat.getColor(this.context, R.color.colorSilver));
    statusText.setText(payment.method);
    int statusColor;
    // Colour follows the exact, case-sensitive method text: "Fully Paid" is green, "Partially
    // Paid" uses the accent colour, and anything else is red.
    if (payment.method.equals("Fully Paid")) {
      statusColor = ContextCompat.getColor(this.context, R.color.colorGreen);
    } else if (payment.method.equals("Partially Paid")) {
      statusColor = ContextCompat.getColor(this.context, R.color.colorAccent);
    } else {
      statusColor = ContextCompat.getColor(this.context, R.color.colorRed);
    } 
    statusText.setTextColor(statusColor);
    return row;
  }
  
  @Override
  public Payment getItem(int position) {
    return this.filteredItems.get(position);
  }
  
  /**
   * Only stores the criteria; nothing is refiltered until the filter runs with a non-empty
   * constraint. Call this before such a run, since performFiltering reads all six fields without
   * null checks.
   */
  public void setFilters(String vendorFilter, String invoiceFromDate, String invoiceToDate, String dueFromDate, String dueToDate, String statusFilter) {
    this.vendorFilter = vendorFilter;
    this.invoiceFromDate = invoiceFromDate;
    this.invoiceToDate = invoiceToDate;
    this.dueFromDate = dueFromDate;
    this.dueToDate = dueToDate;
    this.statusFilter = statusFilter;
  }
  
  /**
   * Under the Filter contract, performFiltering runs on a worker thread and publishResults runs on
   * the UI thread.
   */
  private class AccountPayableFilter extends Filter {
    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
      ArrayList<Payment> arrayList;
      Filter.FilterResults filterResults = new Filter.FilterResults();
      // The constraint's content is never compared; any non-empty value just switches the stored
      // criteria on.
      if (constraint != null && constraint.length() > 0) {
        arrayList = new ArrayList<>();
        for (Payment payment : AccountPayableAdapter.this.allItems) {
          // A payment starts as a match only if the vendor check passes, and each later check can
          // only clear it, so every check must pass.
          boolean matches = AccountPayableAdapter.this.vendorFilter.toLowerCase().equals("*** all ***") || payment.reference.toLowerCase().contains(AccountPayableAdapter.this.vendorFilter.toLowerCase());
          // Passes when the lower-cased status filter contains the method, e.g. a filter of "fully
          // paid" passes method "Fully Paid".
          if (!AccountPayableAdapter.this.statusFilter.toLowerCase().equals("*** all ***") && !AccountPayableAdapter.this.statusFilter.toLowerCase().contains(payment.method.toLowerCase()))
            matches = false; 
          // A date that cannot be parsed leaves that bound open.
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
          Date invoiceFrom = null;
          try {
            invoiceFrom = simpleDateFormat.parse(AccountPayableAdapter.this.invoiceFromDate);
          } catch (ParseException parseException) {} 
          // getTime gives milliseconds, so a bound parsed to T ms becomes T / 1000 s to match
          // createdAt in seconds; a payment created one second before that is dropped.
          if (invoiceFrom != null && payment.createdAt < invoiceFrom.getTime() / 1000L)
            matches = false; 
          Date invoiceTo = null;
          try {
            invoiceTo = simpleDateFormat.parse(AccountPayableAdapter.this.invoiceToDate);
          } catch (ParseException parseException) {} 
          // The pattern has no time, so the parsed bound is local midnight at the start of that
          // day; 86,399 s more is its last second, so the whole chosen day is kept.
          if (invoiceTo != null && payment.createdAt > invoiceTo.getTime() / 1000L + 86399L)
            matches = false; 
          simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
          Date dueFrom = null;
          try {
            dueFrom = simpleDateFormat.parse(AccountPayableAdapter.this.dueFromDate);
          } catch (ParseException parseException) {} 
          // The due-date range is applied to paidAt, with the same whole-day rules as the invoice
          // range.
          if (dueFrom != null && payment.paidAt < dueFrom.getTime() / 1000L)
            matches = false; 
          Date dueTo = null;
          try {
            dueTo = simpleDateFormat.parse(AccountPayableAdapter.this.dueToDate);
          } catch (ParseException parseException) {} 
          if (dueTo != null && payment.paidAt > dueTo.getTime() / 1000L + 86399L)
            matches = false; 
          if (matches)
            arrayList.add(payment); 
        } 
        filterResults.count = arrayList.size();
      } else {
        // With no constraint the source list itself is published, not a copy.
        filterResults.count = AccountPayableAdapter.this.allItems.size();
        arrayList = AccountPayableAdapter.this.allItems;
      } 
      filterResults.values = arrayList;
      return filterResults;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
      // Replaces the shown list and tells the view to redraw; allItems is left unchanged.
      AccountPayableAdapter.this.filteredItems = (ArrayList<Payment>)results.values;
      AccountPayableAdapter.this.notifyDataSetChanged();
    }
  }
}
