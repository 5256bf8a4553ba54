/*
 * Walks the user down an area tree with one ListView and one adapter. The top level lists
 * countries, China's entry loads its provinces, and a province with cities loads those. The
 * country and province fields record the choices so far and decide which level a tap belongs to.
 * Back clears the deepest choice and reloads its parent's list.
 */
package com.tencent.qt.sns.activity.editinfo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.utils.AreaHelper;

import java.util.List;

/**
 * Picks the user's area: a country, and for China (code "86") a province and then a city. The
 * choice goes back to the caller as the "country", "province" and "city" extras.
 */
public class SelectAreaActivity extends TitleBarActivity {
    private ListView listView;
    private final AreaAdapter adapter = new AreaAdapter();

    /**
     * Both are null at the top level. When country is set, the provinces are showing; when
     * province is set as well, the cities are.
     */
    private AreaHelper.AreaItem country;
    private AreaHelper.AreaItem province;

    @Override
    protected View getCustomContentView() {
        listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAreaClicked(adapter.getItem(position));
            }
        });
        return listView;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setTitle("选择地区");
    }

    @Override
    protected void initData() {
        super.initData();
        showLevel(null);
    }

    private void showLevel(AreaHelper.AreaItem parent) {
        List<AreaHelper.AreaItem> items = AreaHelper.getChildren(this, parent);
        adapter.setData(items);
        // Scrolls back to the first row, so a new level does not open at the scroll offset of the
        // previous one.
        listView.setSelection(0);
    }

    private void onAreaClicked(AreaHelper.AreaItem item) {
        if (item == null) {
            return;
        }
        if (country == null) {
            country = item;
            // Only China is divided further into provinces and cities.
            if ("86".equals(item.code)) {
                showLevel(item);
            } else {
                finishWithResult(null);
            }
        } else if (province == null) {
            province = item;
            List<AreaHelper.AreaItem> cities = AreaHelper.getChildren(this, item);
            // A province with no cities ends the pick at once, and that province item is returned
            // as both the province and the city.
            if (cities == null || cities.isEmpty()) {
                finishWithResult(item);
            } else {
                adapter.setData(cities);
                listView.setSelection(0);
            }
        } else {
            finishWithResult(item);
        }
    }

    private void finishWithResult(AreaHelper.AreaItem city) {
        Intent data = new Intent();
        data.putExtra("country", country);
        // For a country other than China, province is still null. Only the country extra is set
        // then, and the city argument, which is null in that case, is ignored.
        if (province != null) {
            data.putExtra("province", province);
            data.putExtra("city", city);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps up one level before leaving the screen.
        if (province != null) {
            province = null;
            showLevel(country);
        } else if (country != null) {
            country = null;
            showLevel(null);
        } else {
            super.onBackPressed();
        }
    }
}
