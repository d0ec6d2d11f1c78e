/*
 * Hosts the invoice section, made of a toolbar, an animated bottom navigation bar with five items,
 * and a content_frame that shows one list or menu fragment. onCreate builds the nav items and
 * registers this activity as the bar's callback. It then reads the optional "tab" extra to pick
 * the first fragment: a named list fragment, or InvoiceMenuFragment when the extra is missing or
 * unknown. Choosing a bar entry starts a new activity for that section instead of swapping
 * fragments in place. Fragments swapped in through showFragment go on the back stack, and
 * onBackPressed uses that stack's size to decide between popping a fragment and finishing.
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

public class InvoiceMenuActivity extends AppCompatActivity implements
        ILottieBottomNavCallback, HomeFragment.OnFragmentInteractionListener,
        ItemListFragment.ItemListener, ClientListFragment.ClientFragmentListener,
        InvoiceListFragment.OnInvoiceListInteractionListener,
        EstimateListFragment.OnFragmentInteractionListener, InvoiceMenuFragment.OnMenuInteractionListener {

    private Toolbar toolbar;

    LottieBottomNav bottomNav;
    /**
     * Kept as a field so that onRestart can hand the same list back to the bar.
     */
    ArrayList<MenuItem> menuItems;
    /**
     * Set by showFragment. The tab branch of onCreate uses its own local transaction instead.
     */
    FragmentTransaction transaction = null;

    /**
     * Puts the fragment into content_frame and records the change on the back stack, so Back can
     * return to the fragment shown before it.
     */
    private void showFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);

        transaction.replace(R.id.content_frame, fragment);

        transaction.commit();
    }

    /**
     * Required by ILottieBottomNavCallback; nothing happens when an animation is cancelled, and
     * the start and end callbacks below are empty too.
     */
    @Override
    public void onAnimationCancel(int i, MenuItem item) {

    }

    @Override
    public void onMenuSelected(int i, int tab, MenuItem item) {
        Intent intent;

        // Cases 0 to 4 open the invoice, dashboard, tools, subscription and settings screens,
        // matching the order the items were added to menuItems. Example: tab 1 starts
        // MainActivity. Tab 0 starts a new InvoiceMenuActivity even though this screen is already
        // showing. Any other value returns without starting anything.
        switch (tab ){
            case 0: {
                intent = new Intent(this, InvoiceMenuActivity.class);
                break;
            }
            case 1: {
                intent = new Intent(this, MainActivity.class);
                break;
            }
            case 2: {
                intent = new Intent(this, ToolMenuActivity.class);
                break;
            }
            case 3: {
                intent = new Intent(this, InvoiceSubscriptionActivity.class);
                break;
            }
            case 4: {
                intent = new Intent(this, SettingActivity.class);
                break;
            }
            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    public void onAnimationEnd(int i, MenuItem item) {
    }

    @Override
    public void onAnimationStart(int i, MenuItem selectedItem) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-applies the same five items each time the activity comes back from being stopped.
        bottomNav.setMenuItemList(menuItems);
    }

    /**
     * Back from a list opened by a menu button returns to the menu fragment. With only the first
     * fragment left, Back leaves this screen instead of emptying content_frame.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) super.onBackPressed();
        else finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = ( Toolbar )findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_invoice_menu);
        setSupportActionBar(toolbar);

        bottomNav = findViewById(R.id.bottom_nav);

        // One font config is shared by every item through the derived builders below: black at
        // size 16 when selected, gray at size 12 when not, and coffeesugar.ttf from assets.
        FontBuilder builderCommon = FontBuilder.create("Dashboard");
        builderCommon.selectedTextColor(Color.BLACK);
        builderCommon.unSelectedTextColor(Color.GRAY);
        builderCommon.selectedTextSize(16);
        builderCommon.unSelectedTextSize(12);
        builderCommon.setTypeface(Typeface.createFromAsset(getAssets(), "coffeesugar.ttf"));

        FontItem configGeneral = builderCommon.build();

        // The dashboard item is the template for all the others: it uses home.json, pauses at full
        // progress (1.0f) and does not loop.
        MenuItemBuilder commonItemBuilder = MenuItemBuilder.create("home.json", MenuItem.Source.Assets, configGeneral, "dash");
        commonItemBuilder.pausedProgress(1.0f);
        commonItemBuilder.loop(false);

        MenuItem dashboardItem = commonItemBuilder.build();

        // Each later config is derived from the previous one and changes only the string passed to
        // setTitle. Every item after the first is derived from dashboardItem.
        builderCommon = FontBuilder.create(configGeneral);
        builderCommon.setTitle("Invoice");

        FontItem invoiceFont = builderCommon.build();

        commonItemBuilder = MenuItemBuilder.createFrom(dashboardItem, invoiceFont);
        commonItemBuilder.selectedLottieName("invoice.json");
        commonItemBuilder.unSelectedLottieName("invoice.json");

        MenuItem invoiceItem = commonItemBuilder.build();

        builderCommon = FontBuilder.create(invoiceFont);
        builderCommon.setTitle("Tools");

        FontItem toolsFont = builderCommon.build();

        commonItemBuilder = MenuItemBuilder.createFrom(dashboardItem, toolsFont);
        commonItemBuilder.selectedLottieName("utility.json");
        commonItemBuilder.unSelectedLottieName("utility.json");

        MenuItem toolsItem = commonItemBuilder.build();

        builderCommon = FontBuilder.create(toolsFont);
        builderCommon.setTitle("Subscription");

        FontItem subscriptionFont = builderCommon.build();

        commonItemBuilder = MenuItemBuilder.createFrom(dashboardItem, subscriptionFont);
        commonItemBuilder.selectedLottieName("subscribe.json");
        commonItemBuilder.unSelectedLottieName("subscribe.json");

        MenuItem subscriptionItem = commonItemBuilder.build();

        builderCommon = FontBuilder.create(subscriptionFont);
        builderCommon.setTitle("Settings");

        commonItemBuilder = MenuItemBuilder.createFrom(dashboardItem, builderCommon.build());
        commonItemBuilder.selectedLottieName("settings.json");
        commonItemBuilder.unSelectedLottieName("settings.json");

        MenuItem settingsItem = commonItemBuilder.build();

        // Dashboard was built first but is added second, so the Invoice item comes first on the
        // bar.
        menuItems = new ArrayList<>(5);

        menuItems.add(invoiceItem);
        menuItems.add(dashboardItem);
        menuItems.add(toolsItem);
        menuItems.add(subscriptionItem);
        menuItems.add(settingsItem);

        bottomNav.setCallback(this);
        bottomNav.setMenuItemList(menuItems);

        Intent intent = getIntent();
        // Names the list to open. It is null when the launching Intent has no tab extra, and each
        // check below tests for null before comparing.
        String intentStr = intent.getStringExtra("tab");

        Fragment tabFragment;

        if( intentStr != null && intentStr.equals("items")) {
            tabFragment = new ItemListFragment();
        }
        else if( intentStr != null && intentStr.equals("clients")) {
            tabFragment = new ClientListFragment();
        }
        else if( intentStr != null && intentStr.equals("vendors")) {
            tabFragment = new VendorListFragment();
        }
        else if( intentStr != null && intentStr.equals("estimates")) {
            tabFragment = new EstimateListFragment();
        }
        else if( intentStr != null && intentStr.equals("invoices") ) {
            tabFragment = new InvoiceListFragment();
        }
        else if( intentStr != null && intentStr.toLowerCase().equals("accountpayables") ) {
            tabFragment = new AccountPayableFragment();
        }
        else {
            // A missing or unknown tab shows the menu fragment through showFragment. The method
            // ends here, before the list transaction below.
            showFragment( new InvoiceMenuFragment() );
            return;
        }

        // This local transaction shadows the field. The list fragment also goes on the back stack,
        // so with a tab extra the stack holds just this one entry, and onBackPressed sees a count
        // of 1.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content_frame, tabFragment);
        // Adding fragment to back stack
        transaction.addToBackStack(null);

        // Committing the transaction
        transaction.commit();
    }
}
