package com.braneto.invoicing.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braneto.invoicing.R;
import com.wwdablu.soumya.lottiebottomnav.FontBuilder;
import com.wwdablu.soumya.lottiebottomnav.FontItem;
import com.wwdablu.soumya.lottiebottomnav.ILottieBottomNavCallback;
import com.wwdablu.soumya.lottiebottomnav.LottieBottomNav;
import com.wwdablu.soumya.lottiebottomnav.MenuItem;
import com.wwdablu.soumya.lottiebottomnav.MenuItemBuilder;

import java.util.ArrayList;

/**
 * The launcher and Dashboard tab: HomeFragment in content_frame under the five-tab bottom bar,
 * whose items are built as in InvoiceMenuActivity, with Dashboard first.
 */
public class MainActivity extends AppCompatActivity implements
        ILottieBottomNavCallback, HomeFragment.OnFragmentInteractionListener {

    LottieBottomNav bottomNav;
    ArrayList<MenuItem> menuItems;

    @Override
    public void onAnimationCancel(int index, MenuItem menuItem) {
    }

    /**
     * The case indices match the order of menuItems: dashboard 0, invoice 1, tools 2,
     * subscription 3, settings 4.
     */
    @Override
    public void onMenuSelected(int oldIndex, int newIndex, MenuItem menuItem) {
        Intent intent;

        switch (newIndex) {
            case 0:
                intent = new Intent(this, MainActivity.class);
                break;
            case 1:
                intent = new Intent(this, InvoiceMenuActivity.class);
                break;
            case 2:
                intent = new Intent(this, ToolMenuActivity.class);
                break;
            case 3:
                intent = new Intent(this, InvoiceSubscriptionActivity.class);
                break;
            case 4:
                intent = new Intent(this, SettingActivity.class);
                break;
            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    public void onAnimationEnd(int index, MenuItem menuItem) {
    }

    @Override
    public void onAnimationStart(int index, MenuItem menuItem) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_home);
        setSupportActionBar(toolbar);

        bottomNav = findViewById(R.id.bottom_nav);

        FontBuilder fontBuilder = FontBuilder.create("Dashboard");
        fontBuilder.selectedTextColor(0xFF000000);
        fontBuilder.unSelectedTextColor(0xFF888888);
        fontBuilder.selectedTextSize(16);
        fontBuilder.unSelectedTextSize(12);
        fontBuilder.setTypeface(Typeface.createFromAsset(getAssets(), "coffeesugar.ttf"));
        FontItem font = fontBuilder.build();

        MenuItemBuilder itemBuilder = MenuItemBuilder.create("home.json", MenuItem.Source.Assets, font, "dash");
        itemBuilder.pausedProgress(1.0f);
        itemBuilder.loop(false);
        MenuItem dashboardItem = itemBuilder.build();

        menuItems = new ArrayList<>(5);
        menuItems.add(dashboardItem);

        // Every later item is derived from dashboardItem with its own title and animation.
        String[] titles = {"Invoice", "Tools", "Subscription", "Settings"};
        String[] animations = {"invoice.json", "utility.json", "subscribe.json", "settings.json"};
        for (int index = 0; index < titles.length; index++) {
            fontBuilder = FontBuilder.create(font);
            fontBuilder.setTitle(titles[index]);
            itemBuilder = MenuItemBuilder.createFrom(dashboardItem, fontBuilder.build());
            itemBuilder.selectedLottieName(animations[index]);
            itemBuilder.unSelectedLottieName(animations[index]);
            menuItems.add(itemBuilder.build());
        }

        bottomNav.setCallback(this);
        bottomNav.setMenuItemList(menuItems);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new HomeFragment())
                .commit();
    }
}
