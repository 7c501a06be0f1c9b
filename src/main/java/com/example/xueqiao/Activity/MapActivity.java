/*
 * Lets the user pick a place on a Baidu map and hands it back to the calling activity as
 * coordinates, a place text and a city. The first location fix centres the map and starts a
 * reverse geocode. A map tap, a city POI search and typed-text suggestions each update the shared
 * fields DLongitude, DLatitude, SName, Address and City. Whichever callback runs last decides
 * their values. BackOnClick and BtnConfirmOnClick read those fields into the result Intent and
 * finish.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.example.xueqiao.BaiDuTool.PoiOverlay;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.StringTool;

public class MapActivity extends FragmentActivity implements OnGetGeoCoderResultListener{
    private AutoCompleteTextView keyWorldsView;

    private ArrayAdapter<String> sugAdapter;

    /**
     * Page index for every city POI search; nothing in this class changes it, so page 0 is
     * requested each time.
     */
    private int load_Index = 0;
    public MapView mMapView;
    public BaiduMap mBaiduMap;
    private GeoCoder mGeoSearch ;

    /**
     * Boxed and null until a fix, tap, geocode or search sets them; String.valueOf then turns null
     * into the text "null" in the result extras.
     */
    private Double DLongitude;
    private Double DLatitude;
    /**
     * Either "" or a POI name plus "|", put in front of Address in the text box and the "location"
     * extra, e.g. name "Library" and address "1 Road" give "Library|1 Road".
     */
    private String SName = "";

    private BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private LocationClient mLocClient;
    public MyLocationListenner myListener;
    private PoiSearch mPoiSearch;
    /**
     * Null until the first location fix or reverse geocode, yet it is passed as the city to both
     * the POI search and the suggestion search.
     */
    private String City;
    private String Address;
    private SuggestionSearch mSuggestionSearch;

    /**
     * Only the first location callback recentres the map and geocodes; later fixes just move the
     * my-location dot.
     */
    boolean isFirstLoc = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // With ADJUST_PAN the window pans to keep the focused field visible instead of resizing,
        // so the keyboard does not shrink the map.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mMapView = (MapView) findViewById(R.id.map);
        mBaiduMap = mMapView.getMap();
        // Must be on for setMyLocationData in MyLocationListenner to draw the location dot.
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMapClickListener(new BaiDuMapOnClick());

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus mapStatus = new MapStatus.Builder().zoom(15).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mLocClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        // The listener is registered before start() so the first fix already reaches it.
        mLocClient.registerLocationListener(myListener);
        mLocClient.setLocOption(GetOption());
        mLocClient.start();

        keyWorldsView = (AutoCompleteTextView)findViewById(R.id.actvSearchKey);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new GetPoiSearch());

        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new GetSugSearch());

        // Starts empty; GetSugSearch refills it each time suggestions arrive.
        sugAdapter = new ArrayAdapter<String>(this, R.layout.map_item);
        keyWorldsView.setAdapter(sugAdapter);

        keyWorldsView.addTextChangedListener(new AutoTextOnChange()) ;

    }

    @Override
    protected void onPause() {
        // Forwards the activity lifecycle to the map view; onResume does the same.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and releases the searches before the map view is torn down.
        mLocClient.stop();
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        if (mGeoSearch != null) {
            mGeoSearch.destroy();
        }
        mBaiduMap.setMyLocationEnabled(false);
        if (mMapView == null){
            Log.e("TAG_MMAPVIEW","is Null");

        }else{
            Log.e("TAG_MAPVIEW","is not Null");

        }
        mMapView.onDestroy();
        // Nulling the view makes onReceiveLocation return early if a location callback still
        // arrives after destruction.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Builds a new GeoCoder on each call, destroying the previous one. The answer comes back to
     * this activity's onGetReverseGeoCodeResult.
     */
    public void init(LatLng ptCenter) {
        // Only one GeoCoder lives at a time; the one from an earlier tap or fix is released before
        // a new one is made.
        if (mGeoSearch != null) {
            mGeoSearch.destroy();
        }
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(this);
        mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Reports success by marking the point, centring on it and storing its coordinates; null
        // or any error gives only a toast.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getApplicationContext(), "没有查找到内容!", Toast.LENGTH_LONG).show();
        } else {
            LatLng lat = result.getLocation();
            mBaiduMap.clear();
            mBaiduMap.addOverlay(new MarkerOptions().position(lat).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_marka)));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(lat));

            DLongitude = lat.longitude;
            DLatitude = lat.latitude;
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On success it takes city and address from the answer, overwriting what the location fix
        // or tap stored.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getApplicationContext(), "没有查找到内容!", Toast.LENGTH_LONG).show();
        } else {
            ReverseGeoCodeResult.AddressComponent addComp = result.getAddressDetail();
            City = addComp.city;
            Address = result.getAddress();

            // A geocoded point is no search result, so the POI name prefix of an earlier search
            // is dropped and SName stays "" until the next POI search succeeds.
            SName = "";
            // setText fires AutoTextOnChange, so a non-empty address also sends a suggestion
            // request.
            keyWorldsView.setText(SName + Address);

            DLongitude = result.getLocation().longitude;
            DLatitude = result.getLocation().latitude;
            Toast.makeText(this,City,Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reads the same view as keyWorldsView; the answer arrives asynchronously in
     * GetPoiSearch.onGetPoiResult.
     */
    public void SearchButtonProcess(View view) {
        EditText editSearchKey = (EditText) findViewById(R.id.actvSearchKey);
        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(City)
                .keyword(editSearchKey.getText().toString()).pageNum(load_Index));

    }

    /**
     * Builds location options: battery-saving mode with GPS allowed, bd09ll coordinates, a 1000 ms
     * scan span and address data, so getAddrStr and getCity are filled in each fix.
     */
    public LocationClientOption GetOption(){
        LocationClientOption opt = new LocationClientOption();
        opt.getLocationMode();
        opt.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

        opt.setOpenGps(true);
        opt.setCoorType("bd09ll");

        opt.setScanSpan(1000);
        opt.setIsNeedAddress(true);

        opt.setIsNeedLocationPoiList(true);

        opt.setIgnoreKillProcess(false);

        return opt;
    }

    private class BaiDuMapOnClick implements BaiduMap.OnMapClickListener{

        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            // Returning false leaves POI taps unhandled here.
            return false;
        }

        @Override
        public void onMapClick(LatLng point) {
            // A tap replaces all overlays with one marker and stores the point, then init starts a
            // reverse geocode whose answer later sets City, Address and the text box.
            if (point != null) {
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_marka)));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

                DLongitude = point.longitude;
                DLatitude = point.latitude;
                init(point);
            }
        }

    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The null check on mMapView stops work after onDestroy.
            if (location == null || mMapView == null)
                return;
            // Direction is fixed at 100 rather than read from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // The flag is cleared first so only this one fix sets City and Address and starts a
            // geocode.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location
                        .getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                DLatitude = location.getLatitude();
                DLongitude = location.getLongitude();
                Address = location.getAddrStr();
                City = location.getCity();
                init(ll);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public class GetPoiSearch implements OnGetPoiSearchResultListener{

        @Override
        public void onGetPoiDetailResult(PoiDetailResult detailResult) {
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // Null or RESULT_NOT_FOUND ends with a toast; NO_ERROR and AMBIGUOUS_KEYWORD are
            // handled below, and any other error code shows nothing.
            if (result == null
                    || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(MapActivity.this, "未找到结果", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                mBaiduMap.clear();
                PoiOverlay overlay = new PoiOverlay(mBaiduMap);
                // Marker taps go to the overlay that holds these results.
                mBaiduMap.setOnMarkerClickListener(overlay);
                // The first POI becomes the chosen place; with an empty list SName, Address and
                // the coordinates keep their earlier values.
                if(result.getAllPoi().size()>0){
                    PoiInfo poInfo=result.getAllPoi().get(0);
                    SName = poInfo.name + "|";
                    Address = poInfo.address;
                    // As with the geocode result, this setText triggers a new suggestion request.
                    keyWorldsView.setText(SName + Address);
                    DLatitude = poInfo.location.latitude;
                    DLongitude = poInfo.location.longitude;
                }

                overlay.setData(result);
                overlay.addToMap();
                overlay.zoomToSpan();

            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                // Builds prefix, each suggested city followed by a comma, then suffix, e.g. cities
                // A and B give prefix + "A,B," + suffix.
                String strInfo = "在";
                for (CityInfo cityInfo : result.getSuggestCityList()) {
                    strInfo += cityInfo.city;
                    strInfo += ",";
                }
                strInfo += "找到结果";
                Toast.makeText(MapActivity.this, strInfo, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    private class AutoTextOnChange implements TextWatcher{

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Empty text, as after BtnDel, sends no request, so the dropdown keeps its last
            // entries.
            if (charSequence.length() > 0 ) {
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(charSequence.toString()).city(City));
            }

        }

    }

    private class GetSugSearch implements OnGetSuggestionResultListener{

        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // A null answer leaves the adapter's current entries in place.
            if (res == null || res.getAllSuggestions() == null)
                return;
            // Entries are replaced, not added to, and null keys are skipped.
            sugAdapter.clear();
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                if (info.key != null)
                    sugAdapter.add(info.key);
            }
            sugAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns the same extras as BtnConfirmOnClick when StringTool.IfNull(txt) is false; otherwise
     * it finishes without setResult, so the caller gets RESULT_CANCELED.
     */
    public void BackOnClick(View v) {
        String txt = keyWorldsView.getText().toString();

        if (!StringTool.IfNull(txt)) {
            Intent intent = new Intent();
            intent.putExtra("dLongitude",String.valueOf(DLongitude));
            intent.putExtra("dLatitude",String.valueOf(DLatitude));
            // The value comes from SName and Address, not from the typed text, so editing the box
            // by hand does not change what is returned.
            intent.putExtra("location",SName + Address);
            intent.putExtra("city",City);
            setResult(Activity.RESULT_OK,intent);
        }
        finish();
    }

    /**
     * Always returns RESULT_OK; before any place is known the coordinates are "null" and location
     * is "" + null, which is "null".
     */
    public void BtnConfirmOnClick(View view){
        Intent intent = new Intent();
        intent.putExtra("dLongitude",String.valueOf(DLongitude));
        intent.putExtra("dLatitude",String.valueOf(DLatitude));
        intent.putExtra("location",SName + Address);
        intent.putExtra("city",City);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    public void BtnDel(View view){
        // Empty text sends no suggestion request, because onTextChanged checks the length.
        keyWorldsView.setText("");
    }
}
