package com.braneto.invoicing.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braneto.invoicing.R;
import com.wwdablu.soumya.lottiebottomnav.LottieBottomNav;
import com.wwdablu.soumya.lottiebottomnav.c_2;
import com.wwdablu.soumya.lottiebottomnav.d_2;
import com.wwdablu.soumya.lottiebottomnav.e_2;
import com.wwdablu.soumya.lottiebottomnav.h;
import com.wwdablu.soumya.lottiebottomnav.i;

import java.util.ArrayList;

/**
 * Hosts the five-tab bottom navigation bar. It fills content_frame with a fragment chosen from the
 * "tab" intent extra.
 */
public class InvoiceMenuActivity extends AppCompatActivity implements
        e_2, HomeFragment.OnFragmentInteractionListener,
        ItemListFragment.ItemListener, ClientListFragment.ClientFragmentListener,
        InvoiceListFragment.OnInvoiceListInteractionListener,
        EstimateListFragment.OnFragmentInteractionListener, InvoiceMenuFragment.OnMenuInteractionListener {

    private Toolbar toolbar;

    LottieBottomNav bottomNav;
    ArrayList<h> menuItems;
    FragmentTransaction transaction = null;

    /**
     * Used only for the default menu fragment. It stores the transaction in the field, while the
     * tab path in onCreate uses a local variable of the same name.
     */
    private void showFragment(Fragment fragment) {
        transaction = w().n();
        transaction.f(null);

        transaction.n(R.id.content_frame, fragment);

        transaction.g();
    }

    @Override
    public void c(int i, h item) {

    }

    /**
     * The case indices match the order in which items are added to menuItems in onCreate, so
     * reordering one requires reordering the other.
     */
    @Override
    public void d(int i, int tab, h item) {
        Intent intent;

        switch (tab ){
            case 0: {
                // Starts a new instance of this activity with no "tab" extra, so that instance
                // shows InvoiceMenuFragment.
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
            // Any other index does nothing.
            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    public void k(int i, h item) {
    }

    @Override
    public void n(int i, h selectedItem) {
    }

    /**
     * Back never leaves this screen. It launches another InvoiceMenuActivity with no extra, which
     * shows the menu fragment, and each press adds one more instance.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), InvoiceMenuActivity.class);
        startActivity(intent);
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

        c_2 builderCommon = c_2.c("Dashboard");
        // Colours are ARGB: 0xFF000000 is opaque black and 0xFF888888 is opaque mid-grey.
        builderCommon.d(0xFF000000);
        builderCommon.h(0xFF888888);
        builderCommon.e(16);
        builderCommon.i(12);
        // createFromAsset throws at runtime if coffeesugar.ttf is missing from assets.
        builderCommon.g(Typeface.createFromAsset(getAssets(), "coffeesugar.ttf"));

        d_2 configGeneral = builderCommon.a();

        i commonItemBuilder = i.b("home.json", h.a_2.Assets, configGeneral, "dash");
        commonItemBuilder.e(1.0f);
        commonItemBuilder.d(false);

        h dashboardItem = commonItemBuilder.a();

        // Each later config is derived from the previous one and changes only the string passed to
        // f. Every item after the first is derived from dashboardItem.
        builderCommon = c_2.b(configGeneral);
        builderCommon.f("Invoice");

        d_2 config = builderCommon.a();

        commonItemBuilder = i.c(dashboardItem, config);
        commonItemBuilder.f("invoice.json");
        commonItemBuilder.g("invoice.json");

        h invoiceItem = commonItemBuilder.a();

        builderCommon = c_2.b(config);
        builderCommon.f("Tools");

        d_2 config2 = builderCommon.a();

        commonItemBuilder = i.c(dashboardItem, config2);
        commonItemBuilder.f("utility.json");
        commonItemBuilder.g("utility.json");

        h toolsItem = commonItemBuilder.a();

        builderCommon = c_2.b(config2);
        builderCommon.f("Subscription");

        d_2 config3 = builderCommon.a();

        commonItemBuilder = i.c(dashboardItem, config3);
        commonItemBuilder.f("subscribe.json");
        commonItemBuilder.g("subscribe.json");

        h subscriptionItem = commonItemBuilder.a();

        builderCommon = c_2.b(config3);
        builderCommon.f("Settings");

        commonItemBuilder = i.c(dashboardItem, builderCommon.a());
        commonItemBuilder.f("settings.json");
        commonItemBuilder.g("settings.json");

        h settigsItem = commonItemBuilder.a();

        // List order fixes the tab positions: invoice 0, dashboard 1, tools 2, subscription 3,
        // settings 4.
        menuItems = new ArrayList<>(5);

        menuItems.add(invoiceItem);
        menuItems.add(dashboardItem);
        menuItems.add(toolsItem);
        menuItems.add(subscriptionItem);
        menuItems.add(settigsItem);

        bottomNav.setCallback(this);
        bottomNav.setMenuItemList(menuItems);

        Intent intent = getIntent();
        // Matching is case-sensitive, except for "accountpayables", which is lowercased first, so
        // "AccountPayables" also matches.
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
            showFragment( new InvoiceMenuFragment() );
            // Returns so that the tab transaction below is skipped.
            return;
        }

        // This local variable shadows the transaction field.
        FragmentTransaction transaction = w().n();

        transaction.n(R.id.content_frame, tabFragment);
        // Adding fragment to back stack
        transaction.f(null);

        // Committing the transaction
        transaction.g();
    }
}
