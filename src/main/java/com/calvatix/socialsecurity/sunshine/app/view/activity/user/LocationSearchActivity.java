/*
 * Provides a location search screen. A non-empty query submitted in the floating search view is
 * sent to the server, and each returned province, city and county has the query wrapped in red
 * font tags before the adapter shows it. Tapping a result returns its province, city and county to
 * the caller with RESULT_OK and closes the screen. The home action closes the screen without
 * setting a result.
 */
package com.calvatix.socialsecurity.sunshine.app.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.socialsecurity.sunshine.app.adapter.SearchLocationAdapter;
import com.calvatix.socialsecurity.sunshine.app.bean.SearchLocation;
import com.calvatix.socialsecurity.sunshine.app.network.ApiCaller;
import com.calvatix.socialsecurity.sunshine.app.network.ProgressSubscriber;
import com.calvatix.socialsecurity.sunshine.app.network.ResponseMapper;
import com.calvatix.socialsecurity.sunshine.app.view.activity.BaseActivity;

import java.util.List;

public class LocationSearchActivity extends BaseActivity {

    @Nullable
    @BindView(R.id.take_front_photo)
    FloatingSearchView mSearchView;

    @Nullable
    @BindView(R.id.received_sms_failed)
    RecyclerView searchResult;
    SearchLocationAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvatix.socialsecurity.sunshine.app.R.layout.activity_location_search);
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound search view and list directly.
     */
    private void setupViews() {
        mSearchView.setOnHomeActionClickListener(() -> finish());
        mSearchView.setOnSearchListener(new SearchListener());

        searchResult.setItemAnimator(new DefaultItemAnimator());
        searchResult.setLayoutManager(new LinearLayoutManager(this));
        // The list size changes with every search, so it is not declared fixed.
        searchResult.setHasFixedSize(false);
        adapter = new SearchLocationAdapter();
        searchResult.setAdapter(adapter);
        // The returned province, city and county are whatever the adapter reports for the tapped
        // row.
        adapter.setItemListener((province, city, county) -> {
            Intent intent = new Intent();
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("county", county);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Replaces the whole adapter list with the mapped results of each search instead of appending
     * to it.
     */
    private void searchLocations(String query) {
        ApiCaller.execute(ApiCaller.getInstance().getUserApi().searchLocation(query).map(new ResponseMapper<>()),
                new ProgressSubscriber<>(this, true, result -> {
                    List<SearchLocation> locations = (List<SearchLocation>) result;
                    // Highlight the query inside each matching location part
                    for (SearchLocation location : locations) {
                        if (location.getProvince().contains(query)) {
                            location.setProvince(location.getProvince().replace(query, "<font color='#ff0000'>" + query + "</font>"));
                        }
                        if (location.getCity().contains(query)) {
                            location.setCity(location.getCity().replace(query, "<font color='#ff0000'>" + query + "</font>"));
                        }
                        if (location.getCounty().contains(query)) {
                            location.setCounty(location.getCounty().replace(query, "<font color='#ff0000'>" + query + "</font>"));
                        }
                    }
                    // The stored names now hold the font markup, so the adapter receives the
                    // highlighted strings.
                    adapter.setLocations(locations);
                }));
    }

    public class SearchListener implements FloatingSearchView.OnSearchListener {

        @Override
        public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

        }

        @Override
        public void onSearchAction(String query) {
            if (!TextUtils.isEmpty(query)) {
                searchLocations(query);
            }
        }
    }
}
