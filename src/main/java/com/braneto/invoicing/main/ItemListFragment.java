package com.braneto.invoicing.main;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.braneto.invoicing.R;
import com.braneto.invoicing.adapter.ItemListAdapter;
import com.braneto.invoicing.model.LineItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists every row of the Products table, in name order, and filters it as the search text
 * changes. The host activity must implement ItemListener.
 */
public class ItemListFragment extends Fragment implements SearchView.OnQueryTextListener {
    private ItemListener listener;
    private ArrayList<LineItem> items;

    DatabaseHelper dbHelper;
    ListView listView;
    ItemListAdapter itemAdapter, filteredAdapter;
    SQLiteDatabase database;

    public void loadItems() {
        items.clear();

        dbHelper = new DatabaseHelper(getActivity(), "eZInvoice", null, 1);
        database = dbHelper.getWritableDatabase();

        // Same field convention as ItemPickerActivity: unit holds Description, quantity holds Rate.
        Cursor cursor = database.query("Products", new String[]{"Name", "Description", "Rate"}, null, null, null, null, null);
        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {
            LineItem item = new LineItem();
            item.name = cursor.getString(0);
            item.unit = cursor.getString(1);
            item.quantity = cursor.getDouble(2);
            items.add(item);
            cursor.moveToPrevious();
        }

        cursor.close();
        database.close();

        Collections.sort(items, (item1, item2) -> item1.name.compareToIgnoreCase(item2.name));
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemListener)
            listener = (ItemListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement ItemListener");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_item, menu);
        final MenuItem menuItem = menu.findItem(R.id.item_search);
        final SearchView searchView = new SearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(menuItem, searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_item, container, false);

        FloatingActionButton addEntryFab = view.findViewById(R.id.add_button);
        addEntryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewItemActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        items = new ArrayList<>();
        itemAdapter = new ItemListAdapter(getContext(), items);
        listView = view.findViewById(R.id.list);
        listView.setAdapter(itemAdapter);
        // Reads the adapter on the list at click time, so a filtered list opens the row shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
                LineItem data = (LineItem) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), NewItemActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });

        loadItems();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getActivity().getApplicationContext(), InvoiceMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filteredAdapter = new ItemListAdapter(getContext(), items);
        filteredAdapter.getFilter().filter(query);
        listView.setAdapter(filteredAdapter);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_items);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Has no methods. onAttach only checks that the host implements it.
     */
    public interface ItemListener {

    }
}
