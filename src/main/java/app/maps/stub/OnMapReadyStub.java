/*
 * Receives the map-ready callback over binder and builds the whole map view for the owning
 * fragment. Code 1 reads the map delegate and stores it as the fragment's GoogleMap. It then sets
 * map type and my-location from GlobalVariable, sends one UI-settings call, and applies a camera
 * update built from the fragment's position and heading. Last, it draws the optional location and
 * azimuth overlays and a marker for each selected entry in fragment.callback.peakData. Every step
 * reads fragment.mapHelper, so the map must be stored first.
 */
package app.maps.stub;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.ui.MapCallbackFragment;
import app.ui.MeasurementValues;
import app.ui.PeakEntry;

import binder.RemoteProxy;
import binder.RemoteStub;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

import common.Holder;

import helpers.CameraUpdateHelper;

import mapmodel.LineSpec;
import mapmodel.MarkerSpec;

import mapready.OnMapReadyImpl;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GlobalCoordinates;

import parcel.ParcelUtils;

import wrapped.WrappedObject;
import wrapped.WrappedObjectStub;

import java.util.ArrayList;

public abstract class OnMapReadyStub extends RemoteStub
	{
		public OnMapReadyStub()
			{
			super(3, "com.google.android.gms.maps.internal.IOnMapReadyCallback");
			}

		/**
		 * Builds the marker used for peak entries. It is visible, not flat and anchored at the
		 * icon's centre (0.5, 0.5), unlike the location and arrow markers, which anchor lower at
		 * 0.8.
		 */
		private static MarkerSpec newMarkerOptions(String title, String snippet, double lat, double lng, int iconRes)
			{
			MarkerSpec options = new MarkerSpec();
			options.title = title;
			options.snippet = snippet;
			options.position = new LatLng(lat, lng);
			options.icon = CameraUpdateHelper.iconFromResource(iconRes);
			options.anchorU = 0.5f;
			options.anchorV = 0.5f;
			options.visible = true;
			options.flat = false;
			return options;
			}

		/**
		 * Only code 1 is handled. A RemoteException from any map call is rethrown as
		 * RuntimeRemoteException, so on failure nothing is written to rv.
		 */
		@Override public final boolean dispatchTransaction(int what, final Parcel args, Parcel rv)
			{final GoogleMapProxy map;
			switch (what)
				{
				case 1:
					IBinder b = args.readStrongBinder();
					if (b == null)
						map = null;
					else
						{
						// A local object already implementing the interface is reused as is;
						// otherwise a new proxy wraps the remote binder.
						IInterface iin = b.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
						map = (iin instanceof GoogleMapProxy)?(GoogleMapProxy)iin : new GoogleMapProxy(b);
						}
					// The callback carries only the map binder. Any bytes left after it make the
					// parcel invalid, and the call is rejected before the fragment is touched.
					int remaining = args.dataAvail();
					if (remaining > 0)
						throw new BadParcelableException("Parcel data not fully consumed, unread size: " + remaining);
					// The cast requires this stub to be an OnMapReadyImpl. Its listener leads to
					// the fragment that receives the map and supplies position, orientation,
					// context and settings.
					MapCallbackFragment fragment = ((OnMapReadyImpl)this).listener.fragment;
					GoogleMap mapHelper = new GoogleMap(map);
					fragment.mapHelper = mapHelper;
					GlobalVariable gv = fragment.globals;
					// The gMapType setting and the map-type code differ for 0 and 3: 0 gives 3, 1
					// gives 1, 2 gives 2, 3 gives 4, and any other value gives 0.
					if (gv.gMapType == 0)
						mapHelper.setMapType(3);
					else if (gv.gMapType == 1)
						mapHelper.setMapType(1);
					else if (gv.gMapType == 2)
						mapHelper.setMapType(2);
					else if (gv.gMapType == 3)
						mapHelper.setMapType(4);
					else
						mapHelper.setMapType(0);
					if (gv.gMapMyLocation)
						fragment.mapHelper.setMyLocationEnabled(true);
					else
						fragment.mapHelper.setMyLocationEnabled(false);
					// fetch (and cache) the UI settings delegate, then send call 1 with value 1
					GoogleMap mapView = fragment.mapHelper;
					Holder uiSettings;
					try
						{
						// The UI settings delegate is fetched once (code 25) and cached in uiSettings, and
						// later callbacks reuse it.
						if (mapView.uiSettings == null)
							{
							RemoteProxy delegate = (GoogleMapProxy)mapView.delegate;
							Parcel reply = delegate.transactForReply(delegate.obtainRequest(), 25);
							IBinder uiBinder = reply.readStrongBinder();
							UiSettingsProxy uiProxy = null;
							if (uiBinder != null)
								{
								IInterface uiIin = uiBinder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
								uiProxy = (uiIin instanceof UiSettingsProxy)?(UiSettingsProxy)uiIin : new UiSettingsProxy(uiBinder);
								}
							// uiProxy stays null if the reply held no binder, and that null is
							// cached in the Holder as well.
							reply.recycle();
							mapView.uiSettings = new Holder(18, uiProxy);
							}
						uiSettings = (Holder)mapView.uiSettings;
						}
					catch (RemoteException e)
						{throw new RuntimeRemoteException(e);}
					try
						{
						RemoteProxy uiDelegate = (UiSettingsProxy)uiSettings.value;
						Parcel data = uiDelegate.obtainRequest();
						data.writeInt(1);
						uiDelegate.transactNoReply(data, 1);
						}
					catch (RemoteException e)
						{throw new RuntimeRemoteException(e);}
					// For example, distanceLimit 100 gives zoom 12 and distanceLimit 500 gives 8. The
					// bearing comes from orientation[0], and the tilt is 0.
					float zoom = 13-gv.distanceLimit/100f;
					// The zoom falls by one for every 100 of distanceLimit, so 1300 gives zoom 0.
					CameraPosition cp = new CameraPosition(new LatLng(fragment.latitude , fragment.longitude),
						zoom, 0f, fragment.callback.orientation[0]);
					GoogleMap helper = fragment.mapHelper;
					WrappedObject cuf;
					try
						{
						// factoryDelegate must be set before this callback, or checkNotNull throws
						// with the given message. Call 7 turns the camera position into a wrapped
						// update object, and a null result throws.
						RemoteProxy delegate = CameraUpdateHelper.factoryDelegate;
						CameraUpdateHelper.checkNotNull(delegate, "CameraUpdateFactory is not initialized");
						Parcel args1 = delegate.obtainRequest();
						ParcelUtils.writeParcelable(args1, cp);
						args1 = delegate.transactForReply(args1, 7);
						cuf = WrappedObjectStub.fromBinder(args1.readStrongBinder());
						args1.recycle();
						if (cuf == null) throw new NullPointerException("null reference");
						}
					catch (RemoteException e)
						{throw new RuntimeRemoteException(e);}
					try
						{
						// Sends the wrapped update to this map's delegate as call 4, without a
						// reply, so the camera is applied before any markers are added.
						RemoteProxy mapDelegate = (GoogleMapProxy)helper.delegate;
						Parcel args2 = mapDelegate.obtainRequest();
						ParcelUtils.writeBinder(args2, cuf);
						mapDelegate.transactNoReply(args2, 4);
						}
					catch (RemoteException e)
						{throw new RuntimeRemoteException(e);}
					Context context = fragment.context;
					if (gv.gMapMyLocation)
						{
						// The snippet shows the heading rounded to whole degrees. For example,
						// orientation[0] 123.6 gives "…:124°".
						GoogleMap markerMap = fragment.mapHelper;
						MarkerSpec me = new MarkerSpec();
						me.title = context.getResources().getString(R.string.Map_MyLocation);
						me.snippet = context.getResources().getString(R.string.Setting_Angle_Correction_Azimuth) + ":"
							+ Math.round(fragment.callback.orientation[0]) + "\u00b0";
						me.position = new LatLng(fragment.latitude, fragment.longitude);
						me.icon = CameraUpdateHelper.iconFromResource(R.mipmap.map_pivot);
						me.anchorU = 0.5f;
						me.anchorV = 0.8f;
						me.visible = true;
						me.flat = false;
						markerMap.addMarker(me);
						}
					if (gv.gMapLineForAzimuth)
						{
						// The geodesic calculator takes metres, so distanceLimit is scaled by
						// 1000. Three endpoints are computed on WGS84: straight ahead, and half
						// the default horizontal angle to each side. For example, distanceLimit
						// 50, heading 90 and angle 60 give points 50 km away at bearings 90, 60
						// and 120.
						Ellipsoid ellipsoid = Ellipsoid.WGS84;
						GlobalCoordinates origin = new GlobalCoordinates(fragment.latitude, fragment.longitude);
						GlobalCoordinates ahead = new GeodeticCalculator().calculateEndingGlobalCoordinates(ellipsoid, origin, fragment.callback.orientation[0], gv.distanceLimit*1000f);
						GlobalCoordinates leftEdge = new GeodeticCalculator().calculateEndingGlobalCoordinates(ellipsoid, origin, fragment.callback.orientation[0] - gv.VisibleAngle_Horizontal_Default/2f, gv.distanceLimit*1000f);
						GlobalCoordinates rightEdge = new GeodeticCalculator().calculateEndingGlobalCoordinates(ellipsoid, origin, gv.VisibleAngle_Horizontal_Default/2f + fragment.callback.orientation[0], gv.distanceLimit*1000f);
						LineSpec azimuthLine = new LineSpec();
						azimuthLine.width = 3f;
						azimuthLine.color = 0x80ffff00;
						ArrayList<LatLng> points = new ArrayList<>();
						points.add(new LatLng(fragment.latitude, fragment.longitude));
						points.add(new LatLng(ahead.getLatitude(), ahead.getLongitude()));
						azimuthLine.addAll(points);
						fragment.mapHelper.addPolyline(azimuthLine);
						GoogleMap markerMap = fragment.mapHelper;
						// Places an arrow marker at the far end of the azimuth line, with the same
						// heading snippet as the location marker.
						MarkerSpec arrow = new MarkerSpec();
						arrow.title = context.getResources().getString(R.string.Map_LineForAzimuth);
						arrow.snippet = context.getResources().getString(R.string.Setting_Angle_Correction_Azimuth) + ":"
							+ Math.round(fragment.callback.orientation[0]) + "\u00b0";
						arrow.position = new LatLng(ahead.getLatitude(), ahead.getLongitude());
						arrow.icon = CameraUpdateHelper.iconFromResource(android.R.drawable.arrow_up_float);
						arrow.anchorU = 0.5f;
						arrow.anchorV = 0.8f;
						arrow.visible = true;
						arrow.flat = false;
						markerMap.addMarker(arrow);
						// The field of view is one open polyline from the left edge through the
						// current position to the right edge, so it forms a V and not a closed
						// shape.
						LineSpec fieldOfView = new LineSpec();
						fieldOfView.width = 3f;
						fieldOfView.color = 0x80ff8000;
						ArrayList<LatLng> edges = new ArrayList<>();
						edges.add(new LatLng(leftEdge.getLatitude(), leftEdge.getLongitude()));
						edges.add(new LatLng(fragment.latitude, fragment.longitude));
						edges.add(new LatLng(rightEdge.getLatitude(), rightEdge.getLongitude()));
						fieldOfView.addAll(edges);
						fragment.mapHelper.addPolyline(fieldOfView);
						}
					// shown counts only the markers actually placed. The loop walks sortedSlots in
					// slot order up to visibleCount, and each slot's count field indexes
					// peakData.entries.
					int shown = 0;
					for (int i = 0; i < fragment.callback.peakData.visibleCount; ++i)
						{
						MeasurementValues mvi = fragment.callback.peakData.sortedSlots[i];
						PeakEntry pr = fragment.callback.peakData.entries[mvi.count];
						byte kind = pr.kind;
						// Stops once mapDisplayAmount markers have been placed.
						if ( shown >= gv.mapDisplayAmount )
							break;
						// past half the limit, only kinds ending in 1 or 2 are shown
						if ( (shown >= gv.mapDisplayAmount/2) && (kind%10 != 1) && (kind%10 != 2) )
							continue;
						++shown;
						String tag = pr.text ;
						// Near the 180th meridian (wrapShift ±18) lon was moved by 360 past ±180; move it back.
						double lat = pr.lat;
						double lng = pr.lon;
						// For example, wrapShift -18 and lon -185 give 175. Any other wrapShift
						// keeps lon as is.
						if ( (fragment.callback.peakData.wrapShift == -18) && (lng < -180) )
							lng = pr.lon + 360f;
						if ( (fragment.callback.peakData.wrapShift == 18) && (lng >= 180) )
							lng = pr.lon - 360f;
						// The slot's scale is formatted below as a distance in metres.
						float fmin = mvi.scale;
						// snTemperature becomes the marker title: the entry text followed by its
						// rounded elevation in metres. For non-metric units it is rebuilt below in
						// feet.
						String snTemperature = "(" + context.getResources().getString(R.string.Elevation_s) + ':'
							+ Math.round(fragment.callback.peakData.entries[mvi.count].elevation) + "m)" ;
						String snDistance = context.getResources().getString(R.string.Distance_s) + ':';
						// Metric units: under 2000 prints whole metres (1534.4 gives 1534m). Under
						// 100000 prints km to one decimal (12345 gives round(123.45) = 123, so
						// 12.3km). Anything larger prints whole km (250400 gives 250km).
						if (gv.unitSystem == 0)
							if (fmin < 2000)
								snDistance += Math.round(fmin) + "m" ;
							else if (fmin < 100000)
								snDistance += Math.round(fmin/100)/10f + "km" ;
							else
								snDistance += Math.round(fmin/1000f) + "km" ;
						else
							if (fmin < 3048f)
								snDistance += Math.round(3.28*fmin) + "ft" ;
							else if (fmin < 160926.939)
								snDistance += Math.round(0.006214*fmin)/10f + "mi" ;
							else
								snDistance += Math.round(0.0006214*fmin) + "mi" ;
						snTemperature = tag + snTemperature;
						// Replaces the metric title with feet: elevation 1000 gives "(…:3280ft)"
						// after the tag.
						if (gv.unitSystem != 0)
							snTemperature = tag +"(" + context.getResources().getString(R.string.Elevation_s) + ':'
								+ Math.round(3.28*fragment.callback.peakData.entries[mvi.count].elevation) + "ft)" ;
						// Title and description are appended to the snippet, each after " ; ",
						// only when they are non-null.
						if (fragment.callback.peakData.entries[mvi.count].title != null)
							snDistance += " ; " + fragment.callback.peakData.entries[mvi.count].title;
						if (fragment.callback.peakData.entries[mvi.count].description != null)
							snDistance += " ; " + fragment.callback.peakData.entries[mvi.count].description;
						// The tens digit of kind picks the icon family, and units 1 or 2 pick a
						// specific icon within it. The exact checks for 11, 12, 21, 22, 51 and 52
						// must come before their tens-digit checks. Kinds 40s and 80s share one
						// icon, 90s use the platform star, and every other kind falls through to
						// presence_online.
						if (kind == 11)
							fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
								R.mipmap.map_p1));
						else if (kind == 12)
							fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
								R.mipmap.map_p2));
						else if ((kind/10 == 1))
							fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
								R.mipmap.map_p3));
						else
							if (kind == 21)
								fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
									R.mipmap.map_c1));
						else
							if (kind == 22)
								fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
									R.mipmap.map_c2));
						else
							if ((kind/10 == 2))
								fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
									R.mipmap.map_c3));
						else
							if ((kind/10 == 3))
								fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
									R.mipmap.map_i1));
						else
							if ((kind/10 == 4) || (kind/10 == 8) )
								fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
									R.mipmap.map_l1));
						else
							if (kind == 51)
								fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
									R.mipmap.map_b1));
						else
							if (kind == 52)
							fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
								R.mipmap.map_b2));
						else
							if ((kind/10 == 5))
							fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
								R.mipmap.map_b3));
						else
							if ((kind/10 == 9))
							fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
								android.R.drawable.star_on));
						else
							fragment.mapHelper.addMarker(newMarkerOptions(snTemperature, snDistance, lat, lng,
								android.R.drawable.presence_online));
						// Draws a thin line from the current position to each shown entry, using
						// the wrap-corrected longitude.
						if (gv.gMapLineToPeak)
							{
							LineSpec pro = new LineSpec();
							pro.width = 1f;
							pro.color = 0x800000ff;
							ArrayList<LatLng> ll = new ArrayList();
							ll.add(new LatLng(fragment.latitude, fragment.longitude));
							ll.add(new LatLng(lat, lng));
							pro.addAll(ll);
							fragment.mapHelper.addPolyline(pro);
							}
						}
					// The success reply is written only after every map call above has finished.
					rv.writeNoException();
					return true;
				// Unknown codes return false and leave rv untouched.
				default:
					return false;
				}
			}
	}
