/*
 * Shows vendors in a list, one row each with the vendor's name and signed total, and narrows them
 * by a name search. The constructor keeps the full list, reads the currency symbol from the
 * MyCurrency table and creates the filter. performFiltering builds the matching list and
 * publishResults swaps it in. getCount, getItem and getView read that swapped list, so positions
 * refer to filtered rows.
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

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Vendor;
import com.braneto.invoicing.main.DatabaseHelper;

import java.util.ArrayList;

public class VendorListAdapter extends ArrayAdapter<Vendor>  implements Filterable {
    DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "eZInvoice", null, 1);
    SQLiteDatabase database;
    private String currency;
    private final Context context;
    private final ArrayList<Vendor> items;
    private ArrayList<Vendor> filteredItems;
    private VendorFilter filter;

    public VendorListAdapter(Context context, ArrayList<Vendor> items) {
        super(context, R.layout.layout_vendor_row, items);
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        getFilter();

        // Get Currency Symbol
        currency = "$";
        // Rows are walked from last to first, so the first row's currency wins; with no rows
        // isBeforeFirst is true at once and "$" stays.
        database = dbHelper.getWritableDatabase();
        Cursor c = database.query("MyCurrency", new String[]{"Currency"}, null, null, null, null, null);
        c.moveToLast();
        while (!c.isBeforeFirst()) {
            currency = c.getString(0);
            c.moveToPrevious();
        }
        c.close();
        database.close();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new VendorFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index in the filtered list, not tied to the vendor, so it changes
        // when the filter changes.
        return position;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.layout_vendor_row, parent, false);
        TextView name = rowView.findViewById(R.id.text_name);
        TextView total = rowView.findViewById(R.id.text_total);
        name.setText(filteredItems.get(position).name);
        // A negative total has its sign moved ahead of the symbol: -7.5 with "$" shows as -$7.50,
        // and 7.5 as $7.50.
        if (filteredItems.get(position).totalMoney < 0){
            total.setText("-" + currency + String.format("%.2f", -filteredItems.get(position).totalMoney));
        }
        else {
            total.setText(currency + String.format("%.2f", filteredItems.get(position).totalMoney));
        }
        return rowView;
    }

    @Override
    public Vendor getItem(int position) {
        return filteredItems.get(position);
    }

    private class VendorFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Vendor> tempList=new ArrayList<>();
                for (Vendor vendor : items) {
                    // Case-insensitive substring match on the name: a constraint of acme keeps
                    // ACME Supplies.
                    if (vendor.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(vendor);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = items.size();
                // A null or empty constraint hands back items itself, so filteredItems and items
                // become the same list again.
                filterResults.values = items;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread after performFiltering; both branches store an
            // ArrayList<Vendor>, so the cast holds.
            filteredItems = (ArrayList<Vendor>) results.values;
            notifyDataSetChanged();
        }
    }
}
