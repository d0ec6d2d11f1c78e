/*
 * Shows line items in a list, one row each with a name and a currency-prefixed number, and narrows
 * them by a name search. The constructor keeps the full list, reads the currency symbol from the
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
import com.braneto.invoicing.main.DatabaseHelper;
import com.braneto.invoicing.model.LineItem;

import java.util.ArrayList;

public class ItemListAdapter extends ArrayAdapter<LineItem> implements Filterable {
    DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "eZInvoice", null, 1);
    SQLiteDatabase database;
    private String currency;
    private final Context context;
    private final ArrayList<LineItem> items;
    private ArrayList<LineItem> filteredItems;
    private ItemFilter filter;

    public ItemListAdapter(Context context, ArrayList<LineItem> items) {
        super(context, R.layout.layout_item_row, items);
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        getFilter();

        // Get Currency Symbol
        currency = "$";
        // Rows are walked from last to first, so the first row's currency wins; an empty table
        // leaves "$".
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
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index in the filtered list, so it changes when the filter changes.
        return position;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.layout_item_row, parent, false);
        TextView name = rowView.findViewById(R.id.text_name);
        TextView rate = rowView.findViewById(R.id.text_rate);
        name.setText(filteredItems.get(position).name);
        // The rate view shows the item's quantity field to two decimals after the symbol: 3 with
        // "$" gives $3.00.
        rate.setText(currency + String.format("%.2f", filteredItems.get(position).quantity));
        return rowView;
    }

    @Override
    public LineItem getItem(int position) {
        return filteredItems.get(position);
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<LineItem> tempList=new ArrayList<>();
                for (LineItem lineitem : items) {
                    // Case-insensitive substring match on the name: a constraint of BOLT keeps Hex
                    // bolt.
                    if (lineitem.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(lineitem);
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
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; both branches store an
            // ArrayList<LineItem>, so the cast holds.
            filteredItems = (ArrayList<LineItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
