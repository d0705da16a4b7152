package com.jaltetec.ru;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import appstore.billing.Billing;

/**
 * Lists what Pro sells and what is owned; a tap buys the item through the store's billing. A paid
 * answer sets the item's flag, applies Pro.setSettings and saves, and MainAct.pro follows.
 */
public class premium extends ActionBarActivity {

    static final String[] SKUS = {Pro.SKU_PREMIUM, Pro.SKU_VIP, Pro.SKU_BUDGET, Pro.SKU_REZERV,
            Pro.SKU_EXPORT, Pro.SKU_UPGRADE};
    static final int[] NAMES = {R.string.sku_premium, R.string.sku_vip, R.string.sku_budget,
            R.string.sku_rezerv, R.string.sku_export, R.string.sku_upgrade};

    Pro pro;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium);
        getSupportActionBar().setTitle(R.string.premium_title);
        pro = new Pro(this);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, SKUS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setText(NAMES[position]);
                ((TextView) v.findViewById(android.R.id.text2)).setText(
                        pro.getInfo(SKUS[position]) ? R.string.premium_owned : R.string.premium_not_owned);
                return v;
            }
        };
        ListView list = (ListView) findViewById(R.id.listPremium);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buy(SKUS[position]);
            }
        });
    }

    void buy(String sku) {
        TextView status = (TextView) findViewById(R.id.tvPremiumStatus);
        if (!Billing.service.purchase(this, sku)) {
            status.setText(R.string.premium_unpaid);
            return;
        }
        if (sku.equals(Pro.SKU_PREMIUM)) pro.setmPremium(true);
        else if (sku.equals(Pro.SKU_VIP)) pro.setmVIP(true);
        else if (sku.equals(Pro.SKU_BUDGET)) pro.setmBudget(true);
        else if (sku.equals(Pro.SKU_REZERV)) pro.setmRezerv(true);
        else if (sku.equals(Pro.SKU_EXPORT)) pro.setmExport(true);
        else if (sku.equals(Pro.SKU_UPGRADE)) pro.setmUpgrade(true);
        pro.setSettings();
        pro.saveDataAll();
        MainAct.pro = pro;
        status.setText(R.string.premium_paid);
        adapter.notifyDataSetChanged();
        setResult(RESULT_OK);
    }
}
