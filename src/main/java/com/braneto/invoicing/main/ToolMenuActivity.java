/*
 * Hosts a five-entry animated bottom navigation bar and a content frame whose fragment is chosen
 * from the starting intent's "tab" extra. onCreate builds the menu items from asset animation
 * files: the first is fully styled, and the rest are derived from it with new labels and
 * animations. It then hands the list to the bar with this activity as the callback. Selecting an
 * entry in onMenuSelected starts the matching activity, including a fresh instance of this one.
 * onRestart sets the shared menuItems list on the bar again, and Back finishes the activity
 * instead of popping fragments.
 */
package com.braneto.invoicing.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braneto.invoicing.R;
import com.wwdablu.soumya.lottiebottomnav.LottieBottomNav;
import com.wwdablu.soumya.lottiebottomnav.FontBuilder;
import com.wwdablu.soumya.lottiebottomnav.FontItem;
import com.wwdablu.soumya.lottiebottomnav.ILottieBottomNavCallback;
import com.wwdablu.soumya.lottiebottomnav.MenuItem;
import com.wwdablu.soumya.lottiebottomnav.MenuItemBuilder;

import java.util.ArrayList;

public class ToolMenuActivity extends AppCompatActivity implements ILottieBottomNavCallback, ToolMenuFragment.ToolMenuListener {
    LottieBottomNav bottomNav;
    ArrayList<MenuItem> menuItems;
    /**
     * Holds only the last transaction started by replaceFragment; the tab path in onCreate uses a
     * local transaction instead.
     */
    FragmentTransaction transaction = null;
    private Toolbar toolbar;

    /**
     * Swaps content_frame to the given fragment and records the step on the back stack. Because
     * onBackPressed finishes the activity, Back never pops that entry.
     */
    private void replaceFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * The three animation callbacks are empty; only menu selection is acted on.
     */
    @Override
    public void onAnimationCancel(int index, MenuItem menuItem) {

    }

    @Override
    public void onMenuSelected(int oldIndex, int newIndex, MenuItem menuItem) {
        Intent goIntent;
        // Indices are positions in menuItems: 2 is the Invoice entry, 3 Subscription and 4
        // Settings, and any other index starts nothing. This activity is not finished, so each
        // selection stacks a new activity on top.
        switch (newIndex) {
            case 0:
                // The new instance gets no tab extra, so it opens on ToolMenuFragment.
                goIntent = new Intent(ToolMenuActivity.this, ToolMenuActivity.class);
                startActivity(goIntent);
                break;
            case 1:
                goIntent = new Intent(ToolMenuActivity.this, MainActivity.class);
                startActivity(goIntent);
                break;
            case 2:
                goIntent = new Intent(ToolMenuActivity.this, InvoiceMenuActivity.class);
                startActivity(goIntent);
                break;
            case 3:
                goIntent = new Intent(ToolMenuActivity.this, InvoiceSubscriptionActivity.class);
                startActivity(goIntent);
                break;
            case 4:
                goIntent = new Intent(ToolMenuActivity.this, SettingActivity.class);
                startActivity(goIntent);
                break;
        }
    }

    @Override
    public void onAnimationEnd(int index, MenuItem menuItem) {

    }

    @Override
    public void onAnimationStart(int index, MenuItem menuItem) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hands the bar the same list again when this activity comes back from being stopped, such
        // as after returning from an activity started by onMenuSelected.
        bottomNav.setMenuItemList(menuItems);
    }

    /**
     * Does not call super, which would pop the only fragment and leave content_frame empty; Back
     * leaves this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_tool_menu);
        setSupportActionBar(toolbar);

        bottomNav = (LottieBottomNav) findViewById(R.id.bottom_nav);

        //Create one style to customize the Menu item look
        FontBuilder labelBuilder = FontBuilder.create("Dashboard");
        // Selected labels are black at size 16 and unselected ones gray at 12; the typeface is
        // loaded from the app's assets.
        labelBuilder.selectedTextColor(Color.BLACK);
        labelBuilder.unSelectedTextColor(Color.GRAY);
        labelBuilder.selectedTextSize(16);
        labelBuilder.unSelectedTextSize(12);
        labelBuilder.setTypeface(Typeface.createFromAsset(getAssets(), "coffeesugar.ttf"));
        FontItem labelStyle = labelBuilder.build();

        //Get the builder and create menu item
        MenuItemBuilder itemBuilder = MenuItemBuilder.create("home.json", MenuItem.Source.Assets, labelStyle, "dash");
        itemBuilder.pausedProgress(1f);
        itemBuilder.loop(false);
        MenuItem item1 = itemBuilder.build();

        // Each later label style is built from the previous one with only the title changed here,
        // so every entry shares the first entry's colours, sizes and typeface.
        FontBuilder labelBuilder2 = FontBuilder.create(labelStyle);
        labelBuilder2.setTitle("Invoice");
        FontItem labelStyle2 = labelBuilder2.build();

        // Starts from item1 with the new label; both the selected and unselected animation names
        // are set to the same file, so the entry shows one animation in either state.
        MenuItemBuilder itemBuilder2 = MenuItemBuilder.createFrom(item1, labelStyle2);

        itemBuilder2.selectedLottieName("invoice.json");
        itemBuilder2.unSelectedLottieName("invoice.json");
        MenuItem item2 = itemBuilder2.build();

        FontBuilder labelBuilder3 = FontBuilder.create(labelStyle2);
        labelBuilder3.setTitle("Tools");
        FontItem labelStyle3 = labelBuilder3.build();

        MenuItemBuilder itemBuilder3 = MenuItemBuilder.createFrom(item1, labelStyle3);
        itemBuilder3.selectedLottieName("utility.json");
        itemBuilder3.unSelectedLottieName("utility.json");
        MenuItem item3 = itemBuilder3.build();

        FontBuilder labelBuilder4 = FontBuilder.create(labelStyle3);
        labelBuilder4.setTitle("Subscription");
        FontItem labelStyle4 = labelBuilder4.build();

        MenuItemBuilder itemBuilder4 = MenuItemBuilder.createFrom(item1, labelStyle4);
        itemBuilder4.selectedLottieName("subscribe.json");
        itemBuilder4.unSelectedLottieName("subscribe.json");
        MenuItem item4 = itemBuilder4.build();

        FontBuilder labelBuilder5 = FontBuilder.create(labelStyle4);
        labelBuilder5.setTitle("Settings");
        FontItem labelStyle5 = labelBuilder5.build();

        MenuItemBuilder itemBuilder5 = MenuItemBuilder.createFrom(item1, labelStyle5);
        itemBuilder5.selectedLottieName("settings.json");
        itemBuilder5.unSelectedLottieName("settings.json");
        MenuItem item5 = itemBuilder5.build();

        // The list starts with item3, not item1. Keep this order in step with the indices handled
        // in onMenuSelected, where 0 opens this activity and 1 opens MainActivity.
        menuItems = new ArrayList<>(5);
        menuItems.add(item3);
        menuItems.add(item1);
        menuItems.add(item2);
        menuItems.add(item4);
        menuItems.add(item5);

        // Registers this activity to receive onMenuSelected and the animation callbacks from the
        // bar.
        bottomNav.setCallback(this);
        bottomNav.setMenuItemList(menuItems);

        // Decide from the "tab" extra of the starting intent which fragment to show
        Fragment fragment;
        // Matching is exact and case-sensitive except for accountpayables, which is lowercased
        // first. So "AccountPayables" selects AccountPayableFragment, while "Items" falls through
        // to the default.
        String tab = this.getIntent().getStringExtra("tab");
        if (tab != null && tab.equals("items")) {
            fragment = new ItemListFragment();
        } else if (tab != null && tab.equals("clients")) {
            fragment = new ClientListFragment();
        } else if (tab != null && tab.equals("vendors")) {
            fragment = new VendorListFragment();
        } else if (tab != null && tab.equals("estimates")) {
            fragment = new EstimateListFragment();
        } else if (tab != null && tab.equals("invoices")) {
            fragment = new InvoiceListFragment();
        } else if (tab != null && tab.toLowerCase().equals("accountpayables")) {
            fragment = new AccountPayableFragment();
        } else {
            // Used when the extra is absent or matches nothing; the return skips the transaction
            // below.
            replaceFragment(new ToolMenuFragment());
            return;
        }

        // Has the same effect as replaceFragment; calling addToBackStack after replace instead of
        // before does not change what is committed.
        FragmentTransaction tabTransaction = getSupportFragmentManager().beginTransaction();
        tabTransaction.replace(R.id.content_frame, fragment);
        tabTransaction.addToBackStack(null);
        tabTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_main items to the toolbar that onCreate set as the action bar.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
