/*
 * Shows clients with their running totals and narrows them by a case-insensitive name search. The
 * constructor loads the currency symbol once from the local database. The inner filter builds a
 * new matching list from allItems, and publishResults swaps it into filteredItems, which getCount,
 * getItem and getView read.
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

import com.braneto.invoicing.R;
import com.braneto.invoicing.main.DatabaseHelper;
import com.braneto.invoicing.model.Client;

import java.util.ArrayList;

public class ClientAdapter extends ArrayAdapter<Client> implements Filterable {
  private final Context context;
  
  private final ArrayList<Client> allItems;
  
  private ArrayList<Client> filteredItems;
  
  private ClientFilter filter;
  
  SQLiteDatabase database;
  
  /**
   * Initialised after the superclass constructor, so getContext already returns the given context.
   */
  DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "eZInvoice", null, 1);
  
  private String currencySymbol;
  
  public ClientAdapter(Context context, ArrayList<Client> items) {
    super(context, R.layout.layout_client_row, items);
    this.context = context;
    this.allItems = items;
    this.filteredItems = items;
    getFilter();
    this.currencySymbol = "$";
    this.database = this.dbHelper.getWritableDatabase();
    // Rows are read from last back to first, so the first row's Currency wins; an empty table
    // keeps "$".
    Cursor cursor = this.database.query("MyCurrency", new String[] { "Currency" }, null, null, null, null, null);
    cursor.moveToLast();
    while (!cursor.isBeforeFirst()) {
      this.currencySymbol = cursor.getString(0);
      cursor.moveToPrevious();
    } 
    cursor.close();
    this.database.close();
  }
  
  @Override
  public Client getItem(int position) {
    return this.filteredItems.get(position);
  }
  
  @Override
  public int getCount() {
    return this.filteredItems.size();
  }
  
  @Override
  public Filter getFilter() {
    if (this.filter == null)
      this.filter = new ClientFilter(); 
    return this.filter;
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A fresh row is inflated on each call rather than reusing convertView.
    View row = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_client_row, parent, false);
    TextView nameText = (TextView)row.findViewById(R.id.text_name);
    TextView totalText = (TextView)row.findViewById(R.id.text_total);
    nameText.setText(this.filteredItems.get(position).name);
    String totalString;
    // A negative total puts the sign before the symbol, e.g. -7.5 with "$" gives "-$7.50", while
    // 7.5 gives "$7.50".
    if (this.filteredItems.get(position).totalMoney < 0) {
      totalString = "-" + this.currencySymbol + String.format("%.2f", Math.abs(this.filteredItems.get(position).totalMoney));
    } else {
      totalString = this.currencySymbol + String.format("%.2f", this.filteredItems.get(position).totalMoney);
    } 
    totalText.setText(totalString);
    return row;
  }
  
  private class ClientFilter extends Filter {
    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
      Filter.FilterResults filterResults = new Filter.FilterResults();
      if (constraint != null && constraint.length() > 0) {
        ArrayList<Client> arrayList = new ArrayList<>();
        for (Client client : ClientAdapter.this.allItems) {
          // Case-insensitive substring match, e.g. "an" keeps a client named "Anna".
          if (client.name.toLowerCase().contains(constraint.toString().toLowerCase()))
            arrayList.add(client); 
        } 
        filterResults.count = arrayList.size();
        filterResults.values = arrayList;
      } else {
        // An empty or null constraint publishes the full source list itself, restoring every row.
        filterResults.count = ClientAdapter.this.allItems.size();
        filterResults.values = ClientAdapter.this.allItems;
      } 
      return filterResults;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
      // Swaps in the shown list and redraws; the source list is not changed.
      ClientAdapter.this.filteredItems = (ArrayList<Client>)results.values;
      ClientAdapter.this.notifyDataSetChanged();
    }
  }
}
