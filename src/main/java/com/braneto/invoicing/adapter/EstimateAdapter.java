/*
 * Lists estimates with customer, number, date, total and invoiced state, and narrows them by
 * client, status and a date range. The constructor loads the currency symbol once from the local
 * database. setFilters stores the criteria, and the inner filter applies them to allItems whenever
 * it runs with a non-empty constraint. publishResults then swaps the result into filteredItems,
 * which getCount, getItem and getView read. An empty or null constraint restores the full list.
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
import com.braneto.invoicing.model.Estimate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EstimateAdapter extends ArrayAdapter<Estimate> implements Filterable {
  private final Context context;
  
  /**
   * Unfiltered source: the list given to the constructor, which is also passed to the superclass.
   */
  private final ArrayList<Estimate> allItems;
  
  private ArrayList<Estimate> filteredItems;
  
  private EstimateFilter filter;
  
  SQLiteDatabase database;
  
  /**
   * Initialised after the superclass constructor returns, so getContext is already set.
   */
  DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "eZInvoice", null, 1);
  
  /**
   * Client text matched as a case-insensitive substring of customer, or "*** all ***" in any
   * letter case to skip the check.
   */
  private String clientFilter;
  
  private String statusFilter;
  
  /**
   * Date bounds in the dd MMM yyyy pattern, both checked against createdAt.
   */
  private String dateFromFilter;
  
  private String dateToFilter;
  
  private SimpleDateFormat dateFormat;
  
  private String currencySymbol;
  
  public EstimateAdapter(Context context, ArrayList<Estimate> items) {
    super(context, R.layout.layout_item_row, items);
    this.context = context;
    this.allItems = items;
    this.filteredItems = items;
    getFilter();
    this.currencySymbol = "$";
    this.database = this.dbHelper.getWritableDatabase();
    Cursor cursor = this.database.query("MyCurrency", new String[] { "Currency" }, null, null, null, null, null);
    // Walking back from the last row leaves the first row's value; an empty table keeps "$".
    cursor.moveToLast();
    while (!cursor.isBeforeFirst()) {
      this.currencySymbol = cursor.getString(0);
      cursor.moveToPrevious();
    } 
    cursor.close();
    this.database.close();
    this.dateFormat = new SimpleDateFormat("dd MMM yyyy");
  }
  
  @Override
  public Estimate getItem(int position) {
    return this.filteredItems.get(position);
  }
  
  @Override
  public int getCount() {
    return this.filteredItems.size();
  }
  
  @Override
  public Filter getFilter() {
    if (this.filter == null)
      this.filter = new EstimateFilter(); 
    return this.filter;
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A fresh row is inflated per call; convertView is not reused.
    View row = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_estimate_row, parent, false);
    Estimate estimate = this.filteredItems.get(position);
    TextView clientText = (TextView)row.findViewById(R.id.text_client_name);
    TextView numberText = (TextView)row.findViewById(R.id.text_estimate_number);
    TextView dateText = (TextView)row.findViewById(R.id.text_estimate_date);
    TextView totalText = (TextView)row.findViewById(R.id.text_total_money);
    TextView statusText = (TextView)row.findViewById(R.id.text_estimate_status);
    clientText.setText(estimate.customer);
    numberText.setText(estimate.toDisplayNumber());
    // A zero createdAt counts as unset and leaves the date text as inflated.
    if (estimate.createdAt != 0L)
      dateText.setText(this.dateFormat.format(estimate.getCreatedAt())); 
    String totalString;
    // For example, a total of -3 with "$" gives "-$3.00"; %.2f follows the default locale's
    // decimal mark.
    if (estimate.total < 0) {
      totalString = "-" + this.currencySymbol + String.format("%.2f", Math.abs(estimate.total));
    } else {
      totalString = this.currencySymbol + String.format("%.2f", estimate.total);
    } 
    totalText.setText(totalString);
    // Only the exact, case-sensitive code "Y" counts as invoiced; any other value shows "Not
    // Invoiced" in the accent colour.
    statusText.setText(estimate.status.equals("Y") ? "Is Invoiced" : "Not Invoiced");
    int statusColor;
    if (estimate.status.equals("Y")) {
      statusColor = ContextCompat.getColor(this.context, R.color.colorGreen);
    } else {
      statusColor = ContextCompat.getColor(this.context, R.color.colorAccent);
    } 
    statusText.setTextColor(statusColor);
    return row;
  }
  
  /**
   * Only stores the criteria, which take effect on the next filter run with a non-empty
   * constraint. Set them before that run, since performFiltering reads them without null checks.
   */
  public void setFilters(String clientFilter, String dateFromFilter, String dateToFilter, String statusFilter) {
    this.clientFilter = clientFilter;
    this.dateFromFilter = dateFromFilter;
    this.dateToFilter = dateToFilter;
    this.statusFilter = statusFilter;
  }
  
  private class EstimateFilter extends Filter {
    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
      ArrayList<Estimate> arrayList;
      Filter.FilterResults filterResults = new Filter.FilterResults();
      // The constraint's content is never compared; any non-empty text just switches the stored
      // criteria on.
      if (constraint != null && constraint.length() > 0) {
        arrayList = new ArrayList<>();
        for (Estimate estimate : EstimateAdapter.this.allItems) {
          boolean matches = EstimateAdapter.this.clientFilter.toLowerCase().equals("*** all ***") || estimate.customer.toLowerCase().contains(EstimateAdapter.this.clientFilter.toLowerCase());
          // Passes when the lower-cased filter text contains the lower-cased status code, e.g.
          // status "Y" passes any filter containing "y".
          if (!EstimateAdapter.this.statusFilter.toLowerCase().equals("*** all ***") && !EstimateAdapter.this.statusFilter.toLowerCase().contains(estimate.status.toLowerCase()))
            matches = false; 
          // A date that cannot be parsed leaves that bound open.
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
          Date dateFrom = null;
          try {
            dateFrom = simpleDateFormat.parse(EstimateAdapter.this.dateFromFilter);
          } catch (ParseException parseException) {} 
          // getTime is in milliseconds, so it is divided by 1000 to match createdAt in seconds; an
          // estimate one second before the bound is dropped.
          if (dateFrom != null && estimate.createdAt < dateFrom.getTime() / 1000L)
            matches = false; 
          Date dateTo = null;
          try {
            dateTo = simpleDateFormat.parse(EstimateAdapter.this.dateToFilter);
          } catch (ParseException parseException) {} 
          // The parsed bound is local midnight at the start of that day; 86,399 s more is its
          // last second, so estimates from any time that day are kept.
          if (dateTo != null && estimate.createdAt > dateTo.getTime() / 1000L + 86399L)
            matches = false; 
          if (matches)
            arrayList.add(estimate); 
        } 
        filterResults.count = arrayList.size();
      } else {
        filterResults.count = EstimateAdapter.this.allItems.size();
        // The full source list itself is published, not a copy.
        arrayList = EstimateAdapter.this.allItems;
      } 
      filterResults.values = arrayList;
      return filterResults;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
      // Swaps in the shown list and redraws; allItems is untouched.
      EstimateAdapter.this.filteredItems = (ArrayList<Estimate>)results.values;
      EstimateAdapter.this.notifyDataSetChanged();
    }
  }
}
