/*
 * Plans a route from the device's last known location to the point given by the "lat" and "lng"
 * intent extras, using Baidu's RoutePlanSearch. A radio group picks walking, driving or transit;
 * each change clears the old route and starts a search. The matching result callback keeps the
 * first route line, refreshes the step list and draws the route on the map. The screen switches
 * between list mode (step list and start address) and map mode (map and action bar) by swapping
 * visibility. RouteAdapter reads the shared route field, so the list shows the latest successful
 * search.
 */
package com.zero.app.oa.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zero.app.oa.R;
import com.zero.app.oa.widget.ActionBar;

/**
 * 从当前位置到目标位置的步行、驾车、公交路线规划，以列表和地图两种方式展示
 */
public class RoutePlanActivity extends NeedLoginBaseActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
	// 浏览路线节点相关
	private ListView listview;
	/**
	 * A null route means no steps; it is reset on every mode switch and set only by a successful
	 * search result.
	 */
	private RouteLine route = null;
	/**
	 * Holds the overlay of the last drawn route; the overlays themselves are removed from the map
	 * by mBaidumap.clear() when the mode changes.
	 */
	private OverlayManager routeOverlay = null;
	private RouteAdapter routeAdapter;
	// 地图相关
	private MapView mMapView = null; // 地图View
	private BaiduMap mBaidumap = null;
	// 搜索相关
	private RoutePlanSearch mSearch = null; // 搜索模块
	/**
	 * Start and end nodes are fixed in onCreate and reused by every search.
	 */
	private PlanNode stNode;
	private PlanNode enNode;
	/**
	 * Both default to 0 when the extras are absent, which puts the end node and the first map
	 * centre at (0, 0).
	 */
	private double lat;
	private double lng;
	private ActionBar actionBar;
	private RadioGroup radioGroup;
	private View backBtn;
	private View rl;
	private View mapMode;
	private TextView addressTv;
	private View contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);

		actionBar = (ActionBar) findViewById(R.id.action_bar);
		// This back button returns from map mode to list mode, the reverse of the mapMode click;
		// the action bar starts hidden, so list mode is the first state.
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				actionBar.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
			}
		});

		actionBar.setVisibility(View.GONE);

		// The layout's own left button closes the whole screen, unlike the action bar's back.
		backBtn = findViewById(R.id.left_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);

		rl = findViewById(R.id.rl);

		// With no last location there is no start node, so the screen closes; the return matters
		// because finish() does not stop onCreate, and the lines below would read the null
		// location.
		if (mApp.getLastLocation() == null) {
			Toast.makeText(this, R.string.no_location, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		stNode = PlanNode.withLocation(new LatLng(mApp.getLastLocation().getLatitude(), mApp.getLastLocation()
				.getLongitude()));

		enNode = PlanNode.withLocation(new LatLng(lat, lng));

		listview = (ListView) findViewById(R.id.list);
		listview.setEmptyView(findViewById(R.id.empty));
		listview.setAdapter(routeAdapter = new RouteAdapter());

		contentLayout = findViewById(R.id.content_layout);
		addressTv = (TextView) findViewById(R.id.address);
		addressTv.setText(mApp.getLastLocation().getAddrStr());

		mapMode = findViewById(R.id.mapMode);
		mapMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				actionBar.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.VISIBLE);
			}
		});

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.showZoomControls(false);
		mBaidumap = mMapView.getMap();
		mBaidumap.setBuildingsEnabled(true);
		mBaidumap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaidumap.getUiSettings().setOverlookingGesturesEnabled(false);

		// Before any route arrives the map is centred on the destination at zoom 17.
		LatLng cenpt = new LatLng(lat, lng);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().zoom(17).target(cenpt).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaidumap.setMapStatus(mMapStatusUpdate);

		// 初始化搜索模块，注册事件监听
		mBaidumap.setOnMapClickListener(this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing route and notifying the adapter empties the list so the old mode's
				// steps are not shown while the new search runs; clear() removes the old route
				// from the map.
				route = null;
				routeAdapter.notifyDataSetChanged();
				mBaidumap.clear();

				if (checkedId == R.id.walk) {
					actionBar.setTitle("步行路线");
					mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
				} else if (checkedId == R.id.drive) {
					actionBar.setTitle("汽车路线");
					mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
				} else if (checkedId == R.id.transit) {
					actionBar.setTitle("公交路线");
					// Transit search needs a city, taken from the start location.
					mSearch.transitSearch(new TransitRoutePlanOption().from(stNode)
							.city(mApp.getLastLocation().getCity()).to(enNode));
				}
			}
		});
		// RadioGroup calls the listener only when the selection changes, so this starts the first
		// walking search only if the layout leaves walk unchecked.
		radioGroup.check(R.id.walk); // 默认步行搜索
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result or any error shows a toast and returns; the list and map stay empty
		// because the mode switch already cleared them.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, R.string.sorry, Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点有歧义，需要选择具体的起终点

		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first returned route line is used, for both the list and the map.
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaidumap);
			// The overlay becomes the marker-click listener so taps on its markers are handled by
			// it.
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;

			routeOverlay.zoomToSpan();

			// 通知视图更新
			routeAdapter.notifyDataSetChanged();

			// setData then addToMap draws the route, and zoomToSpan afterwards frames the camera
			// on it.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, R.string.sorry, Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点有歧义，需要选择具体的起终点

		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// As in the walking case, the first line feeds both the list and the transit overlay.
			route = result.getRouteLines().get(0);

			// 通知视图更新
			routeAdapter.notifyDataSetChanged();

			TransitRouteOverlay overlay = new TransitRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;

			routeOverlay.zoomToSpan();
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, R.string.sorry, Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点有歧义，需要选择具体的起终点

		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// As in the walking case, the first line feeds both the list and the driving overlay.
			route = result.getRouteLines().get(0);
			// 通知视图更新
			routeAdapter.notifyDataSetChanged();

			DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;

			routeOverlay.zoomToSpan();
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onMapClick(LatLng point) {
		// Tapping anywhere on the map closes an open info window.
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves POI taps unhandled by this screen.
		return false;
	}

	@Override
	protected void onPause() {
		// The MapView needs the activity's pause, resume and destroy forwarded to it.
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
		// Both checks are needed because onCreate can return early, before the search module and
		// map view are set.
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mMapView != null)
			mMapView.onDestroy();
		super.onDestroy();
	}

	public class RouteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero before the first result and after each mode switch, which shows the empty view.
			return route == null ? 0 : route.getAllStep().size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read route directly in getView, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and keep their views in a ViewHolder tag; recycled rows
			// reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.route_item, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.text = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RouteStep step = (RouteStep) route.getAllStep().get(position);
			// First row gets the start icon, last the end icon, the rest the middle one; with
			// three steps that is start, middle, end, and a single step gets the start icon
			// because the first test wins.
			if (position == 0) {
				holder.icon.setBackgroundResource(R.drawable.line_start);
			} else if (position == getCount() - 1) {
				holder.icon.setBackgroundResource(R.drawable.line_end);
			} else {
				holder.icon.setBackgroundResource(R.drawable.line_middle);
			}

			// Each search kind yields its own step type, and the instruction text is read through
			// that type's getter.
			if (step instanceof WalkingRouteLine.WalkingStep) {
				holder.text.setText(((WalkingRouteLine.WalkingStep) step).getInstructions());
			} else if (step instanceof TransitRouteLine.TransitStep) {
				holder.text.setText(((TransitRouteLine.TransitStep) step).getInstructions());
			} else if (step instanceof DrivingRouteLine.DrivingStep) {
				holder.text.setText(((DrivingRouteLine.DrivingStep) step).getInstructions());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView icon;
			public TextView text;
		}

	}
}
