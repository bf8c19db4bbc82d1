/*
 * City picker. Hot cities from the resources are listed first, and the server's city list is
 * appended when it arrives. The adapter and the click handler read the same mCities list, and a
 * row shows a group header only where its group differs from the row above. Tapping a row returns
 * its name as the "city" extra with RESULT_OK and finishes; the back button finishes with no
 * result set, so the caller sees RESULT_CANCELED.
 */
package com.evvalio.jiagallery.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.City;
import com.evvalio.jiagallery.model.CityListItem;
import com.evvalio.jiagallery.model.CityListResult;
import com.evvalio.jiagallery.network.GsonRequest;
import com.evvalio.jiagallery.utils.EncodeParamUtil;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市：热门城市在前，其后是服务器给出的城市列表（按首字母分组）；点选的城市名以"city"返回
 */
public class CitySelectedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row position equals list index. The list only grows, and only on the main thread, where
     * Volley delivers its answers.
     */
    private final List<City> mCities = new ArrayList<City>();
    private CityAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ac_city_selected);
        // Must run before addHotCities, which calls notifyDataSetChanged on the adapter created
        // here.
        setupViews();
        addHotCities();
        // Requested after the hot cities are added, so server cities are appended below them.
        getCityList();

        track.onPageCreate("CitySelectedPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("CitySelectedPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("CitySelectedPage");
    }

    private void setupViews() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.city_selected);
        ListView listView = (ListView) findViewById(R.id.lv_city);
        mAdapter = new CityAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the click position indexes mCities directly.
                City city = mCities.get(position);
                track.trackButton("select_city");
                Intent intent = new Intent();
                intent.putExtra("city", city.name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void addHotCities() {
        // All hot cities share this one group label, so a single header appears above them.
        String group = res.getString(R.string.hot);
        for (String name : res.getStringArray(R.array.city_hot)) {
            City city = new City();
            city.name = name;
            city.group = group;
            mCities.add(city);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void getCityList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_info", Util.getAuthInfJson());
        String getUrl = EncodeParamUtil.encodeParam("http://203.0.113.10/api/sys/city_list?", params);
        GsonRequest<CityListResult> req = new GsonRequest<CityListResult>(getUrl, CityListResult.class,
                new Response.Listener<CityListResult>() {
                    @Override
                    public void onResponse(CityListResult response) {
                        // Only status 200 with a non-null result counts as success. An empty
                        // result adds nothing and shows no toast. Any other answer shows the
                        // failure toast and leaves the hot cities in place.
                        if (response.msg_plaintext != null && response.msg_plaintext.status == 200
                                && response.msg_plaintext.result != null) {
                            for (CityListItem item : response.msg_plaintext.result) {
                                mCities.add(toCity(item));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(CitySelectedActivity.this, R.string.city_list_failed);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("city list: " + error);
                        ToastUtil.showToast(CitySelectedActivity.this, R.string.city_list_failed);
                    }
                });
        // Default policy: 10 s timeout and no retry.
        JiaApplication.getInstance().addToRequestQueue(req, true);
    }

    /**
     * areaname is "鞍山市/Anshan": the name, then its pinyin
     */
    private City toCity(CityListItem item) {
        // "Name/Pinyin" gives "Name"; without a slash the whole areaname is used, and the server's
        // tag becomes the group.
        City city = new City();
        int index = item.areaname.indexOf("/");
        city.name = index >= 0 ? item.areaname.substring(0, index) : item.areaname;
        city.group = item.tag;
        return city;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Caches the two text views of each row so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView group;
        TextView name;
    }

    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public Object getItem(int position) {
            return mCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; otherwise its tagged holder
            // is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(CitySelectedActivity.this).inflate(R.layout.city_selected_list_item, parent, false);
                holder = new ViewHolder();
                holder.group = (TextView) convertView.findViewById(R.id.tv_group);
                holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            City city = mCities.get(position);
            // the group's title heads its first city
            String previousGroup = position > 0 ? mCities.get(position - 1).group : null;
            // With groups [H, H, A, A, B], headers show on rows 0, 2 and 4. A group that comes
            // back later, not next to its earlier rows, gets another header.
            if (city.group != null && !city.group.equals(previousGroup)) {
                holder.group.setText(city.group);
                holder.group.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled row may still show the header from its
                // previous position.
                holder.group.setVisibility(View.GONE);
            }
            holder.name.setText(city.name);
            return convertView;
        }
    }
}
