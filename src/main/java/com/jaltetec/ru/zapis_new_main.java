package com.jaltetec.ru;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;

/**
 * New operation: the expense/income, transfer and exchange pages as tabs. The pages handle the
 * menu and finish this activity with RESULT_OK after a save.
 */
public class zapis_new_main extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zapis_new_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.main_title_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_zapis, menu);
        menu.removeItem(R.id.ab_remove);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class PagesAdapter extends FragmentPagerAdapter {

        final int[] titles = {R.string.main_tab_rashodi, R.string.main_tab_move, R.string.main_tab_change};

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new zapis_fr_move();
                case 2:
                    return new zapis_fr_change();
                default:
                    Fragment fragment = new zapis_fr_rashodi();
                    // Started from the home-screen widget: the expense page opens with its category.
                    int widgetCatId = getIntent().getIntExtra("widgetCatId", 0);
                    if (widgetCatId > 0) {
                        Bundle args = new Bundle();
                        args.putInt("widgetCatId", widgetCatId);
                        fragment.setArguments(args);
                    }
                    return fragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
