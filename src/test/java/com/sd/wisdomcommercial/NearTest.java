package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.main.CompanyDetailActivity;
import com.sd.wisdomcommercial.main.NearActivity;
import com.sd.wisdomcommercial.main.NearCompanyDetailActivity;
import com.sd.wisdomcommercial.person.MapsActivity;
import com.sd.wisdomcommercial.person.RecentExploreActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.view.XListView;

/** Issue 6: the Near tab around the host's location, its merchant detail and map, recently viewed. */
public class NearTest extends ServerTestCase {

	@Test
	public void nearbyMerchantsPageOpenAndMapAroundTheHostsLocation() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.8590);
		here.setLongitude(106.7480);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Common.recentExploreCompanyList.clear();

		Robolectric.buildActivity(WelcomeActivity.class).setup(); // the splash makes the app's folders
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> Common.mBDLocation != null && Common.mBDLocation.getLatitude() == 31.8590);
		main.findViewById(R.id.foot_2).performClick();
		NearActivity near = (NearActivity) main.getLocalActivityManager().getActivity("NearActivity");
		XListView list = near.findViewById(R.id.near_x_listview);
		// a header, the rows and the load-more footer
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		assertEquals("巴山味道中餐厅", ((Company) list.getAdapter().getItem(1)).getMerName());
		list.getAdapter().getView(11, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 14);
		ListAdapter rows = list.getAdapter();
		assertFalse(rows.getView(13, null, list).performClick()); // the last page came: no more to load
		near.onRefresh();
		waitFor(() -> list.getAdapter() != rows);
		assertEquals(12, list.getAdapter().getCount());

		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NearCompanyDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2001", open.getStringExtra("merId"));
		list.performItemClick(null, 2, 0);
		String second = shadowOf(app).getNextStartedActivity().getStringExtra("merId");
		list.performItemClick(null, 1, 0);
		assertEquals(List.of(second, "2001"), List.of(Common.recentExploreCompanyList.get(0).getMerId(), Common.recentExploreCompanyList.get(1).getMerId()));

		// the detail's comments are shown once, also after a retry; its map marks all nearby merchants
		NearCompanyDetailActivity d = Robolectric.buildActivity(NearCompanyDetailActivity.class, open).setup().get();
		ViewGroup comments = d.findViewById(R.id.comment_linearlayout);
		waitFor(() -> comments.getChildCount() == 3 && texts(d).contains("0827-5261001"));
		View title = d.findViewById(R.id.comment_title_layout);
		title.setVisibility(View.GONE);
		d.onRefesh(null);
		waitFor(() -> title.getVisibility() == View.VISIBLE);
		assertEquals(3, comments.getChildCount());
		d.findViewById(R.id.to_map_layout).performClick();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		MapsActivity m = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
		MapView mv = m.findViewById(R.id.baidu_map_view);
		assertEquals(10, mv.getChildCount());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(11, mv.getChildCount());
		assertEquals(R.drawable.my_location, shadowOf(((ImageView) mv.getChildAt(10)).getDrawable()).getCreatedFromResId());
		mv.getChildAt(10).performClick();
		assertEquals("我的位置", ((TextView) mv.getChildAt(11)).getText().toString());

		// recently viewed, also after a restart (from its file): newest first, a row opens its detail, delete empties it
		Common.recentExploreCompanyList.clear();
		RecentExploreActivity r = Robolectric.buildActivity(RecentExploreActivity.class).setup().get();
		ListView recent = r.findViewById(R.id.my_collect_listview);
		assertEquals(second, ((Company) recent.getAdapter().getItem(0)).getMerId());
		recent.performItemClick(null, 1, 0);
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(CompanyDetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("2001", again.getStringExtra("merId"));
		r.getNvaBtn().performClick();
		assertEquals(0, recent.getAdapter().getCount());
		assertEquals(View.VISIBLE, r.findViewById(R.id.no_explore_layout).getVisibility());
	}
}
