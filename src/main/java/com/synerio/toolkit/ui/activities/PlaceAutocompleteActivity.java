/*
 * Searches places as the user types and returns the picked place's id to the caller. Every edit of
 * the search field sends the full current text to PlaceClient, and a successful reply is handed to
 * the adapter. Tapping a row ends the screen with RESULT_OK and a "PLACE_ID" extra.
 */
package com.synerio.toolkit.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.R;
import com.synerio.toolkit.api.AutocompleteCallback;
import com.synerio.toolkit.api.PlaceClient;
import com.synerio.toolkit.customClasses.BaseActivity;
import com.synerio.toolkit.adapters.PlaceAutocompleteAdapter;
import com.synerio.toolkit.models.PlaceAutocompleteModel;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteActivity extends BaseActivity {
  private static final String TAG = PlaceAutocompleteActivity.class.getSimpleName ();
  private EditText searchView;
  private RecyclerView resultsView;
  private PlaceAutocompleteAdapter adapter;

  private void onPlaceSelected(View view) {
    // The row position comes from the tapped view, so the adapter must still hold the list that
    // row was drawn from.
    PlaceAutocompleteModel place = adapter.getPlace (resultsView.getChildAdapterPosition (view));
    Intent intent = new Intent ();
    intent.putExtra ("PLACE_ID", place.getPlace_id ());
    setResult (RESULT_OK, intent);
    finish ();
  }

  public static Intent createIntent(Context context) {
    Bundle bundle = new Bundle ();
    Intent intent = new Intent (context, PlaceAutocompleteActivity.class);
    intent.putExtras (bundle);
    return intent;
  }

  private void setupResults() {
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager (this);
    resultsView.setLayoutManager (layoutManager);
    // The list starts empty until the first successful search reply.
    adapter = new PlaceAutocompleteAdapter (new ArrayList<PlaceAutocompleteModel> (), v -> onPlaceSelected (v));
    resultsView.setAdapter (adapter);
  }

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.activity_place_autocomplete);
    Intent i = getIntent ();
    Bundle bundle = i.getExtras ();
    resultsView = (RecyclerView) findViewById (R.id.rvLocations);
    setupResults ();

    // A new session token is started each time the screen is created, before any search is sent.
    PlaceClient.getInstance ().resetSessionToken ();
    searchView = (EditText) findViewById (R.id.tvSearch);
    searchView.addTextChangedListener (new TextWatcher () {
      @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
        public void afterTextChanged(Editable s) {
        AutocompleteCallback callback = new AutocompleteCallback () {
          @Override
            public void onSuccess(List<PlaceAutocompleteModel> places) {
            Log.d (TAG, "onGetUserSuccess: " + places);
            adapter.setPlaces (places);
          }

          // A failed request leaves the shown list as it was.
          @Override
            public void onFailure() {
          }
        };
        // One request per text change: typing "cafe" letter by letter sends four queries, from "c"
        // to "cafe".
        PlaceClient.getInstance ().getAutocomplete (s.toString (), callback);
      }
    });

  }


}
