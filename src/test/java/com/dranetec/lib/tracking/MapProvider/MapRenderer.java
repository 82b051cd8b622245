/*
 * Builds a real GoogleMap whose calls land in this object instead of a map service, so tests can
 * read back what the code under test drew and where it moved the camera. The constructor installs
 * dynamic proxies into CameraUpdateFactory and BitmapDescriptorFactory, then wraps a proxy of
 * IGoogleMapDelegate in the GoogleMap. Each map call then goes through onMapCall, which logs its
 * name, turns add calls into Bag-backed proxies kept in lists, and sends camera updates to moveTo.
 * The camera field is the shared state: getCameraPosition, the projection and toScreen all read
 * it, and tests may overwrite it directly.
 */
package com.dranetec.lib.tracking.MapProvider;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the Maps renderer, which needs the Play services app the host lacks: a real
 * GoogleMap over proxies of the Maps delegate interfaces. Each delegate keeps what it is set and
 * answers it back; the map records what it is asked, makes markers, routes and overlays, and moves
 * its camera. The screen is 1000 x 2000 px around the camera's target, 10000 px a degree.
 */
public final class MapRenderer {
    /**
     * What one delegate was set, by property name ("Position", "Points", "Tag", ...).
     */
    public static final class Bag implements InvocationHandler {
        /**
         * Keys are property names with the get, set or is prefix stripped; a setter with several
         * arguments stores its whole argument array as one value.
         */
        final Map<String, Object> values = new HashMap<>();
        /**
         * The proxy built over this Bag, filled in by MapRenderer.proxy once the proxy exists.
         */
        Object proxy;

        /**
         * Returns null for a property never set; unlike invoke, it gives no default by return
         * type.
         */
        public Object get(String name) {
            return values.get(name);
        }

        /**
         * Behaviour is chosen from the method name alone, so one handler serves marker, polyline,
         * overlay, UI settings and map delegates. The named cases are checked before the set/get
         * prefix rules, so for example zzj with one argument is an equality test and with none a
         * hash code.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            // Methods without parameters receive null here; an empty array lets the args.length
            // checks below work.
            args = args == null ? new Object[0] : args;
            if (name.equals("zze") || name.equals("zzg")) {
                // zze stores its argument under "Tag" and zzg under "Icon", so tests read them
                // with get("Tag") or get("Icon"); zzk returns the stored tag.
                values.put(name.equals("zze") ? "Tag" : "Icon", args[0]);
            } else if (name.equals("zzk")) {
                return values.get("Tag");
            } else if ((name.equals("zzj") || name.equals("zzb")) && args.length == 1) {
                // Identity comparison: true only when the argument is this very proxy object.
                return args[0] == proxy;
            } else if (name.equals("zzj")) {
                // The identity hash agrees with the identity comparison above.
                return System.identityHashCode(proxy);
            } else if (name.equals("showInfoWindow") || name.equals("hideInfoWindow")) {
                // showInfoWindow stores true and hideInfoWindow stores false.
                values.put("InfoWindowShown", name.startsWith("show"));
            } else if (name.equals("remove")) {
                values.put("Removed", true);
            } else if (name.startsWith("set") && args.length > 0) {
                // For example setPosition(p) stores "Position" to p, and setAnchor(u, v) stores
                // "Anchor" to [u, v], the same shape addMarker seeds.
                values.put(name.substring(3), args.length == 1 ? args[0] : args);
            } else if (name.startsWith("get") || name.startsWith("is")) {
                // "isVisible" reads "Visible" and "getPosition" reads "Position"; a missing value
                // falls through to the defaults below.
                Object value = values.get(name.substring(name.startsWith("is") ? 2 : 3));
                if (value != null) return value;
            }
            // Primitive returns from a proxy need a non-null value, so boolean, int and float get
            // false, 0 and 0f; every other type gets null.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        }
    }

    /**
     * The map tests hand to the fragment's onMapReady.
     */
    public final GoogleMap map;
    /**
     * Every map delegate method name in call order, including calls answered only by defaults.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Each applied update array, oldest first; lastCameraUpdate reads the newest.
     */
    final List<Object[]> cameraUpdates = new ArrayList<>();
    /**
     * Marker Bags in the order they were added, so index 0 is the first marker drawn.
     */
    public final List<Bag> markers = new ArrayList<>();
    public final List<Bag> polylines = new ArrayList<>();
    final List<Bag> overlays = new ArrayList<>();
    /**
     * Receives map delegate calls that onMapCall has no case for, so map-level setters can be read
     * back like any Bag.
     */
    final Bag map_ = new Bag();
    /**
     * One Bag shared by every getUiSettings proxy, so settings persist across separate
     * getUiSettings calls.
     */
    final Bag uiSettings = new Bag();
    /**
     * Starts at latitude 0, longitude 0, zoom 15, with no tilt or bearing.
     */
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 15, 0, 0);

    public MapRenderer() {
        // Each factory call becomes a wrapped array of its name and arguments, for example
        // newLatLngZoom(p, 12f) gives ["newLatLngZoom", p, 12f]; moveTo reads this shape by
        // position.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                List<Object> update = new ArrayList<>();
                update.add(method.getName());
                update.addAll(Arrays.asList(args == null ? new Object[0] : args));
                return ObjectWrapper.wrap(update.toArray());
            }
        }));
        // Wraps the first argument, or the method name when the call has no arguments.
        BitmapDescriptorFactory.zza(proxy(zze.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return ObjectWrapper.wrap(args == null ? method.getName() : args[0]);
            }
        }));
        // All map delegate calls are routed to onMapCall.
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return onMapCall(proxy, method, args);
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The proxy implements only the one given interface, loaded through that interface's class
        // loader.
        T proxy = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        // The handler exists before its proxy, so a Bag learns its proxy only here.
        if (handler instanceof Bag) ((Bag) handler).proxy = proxy;
        return proxy;
    }

    /**
     * Logs the name before dispatching, so unhandled calls are recorded too.
     */
    private Object onMapCall(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        calls.add(name);
        switch (name) {
            case "addMarker": {
                // The options are copied into a fresh Bag; later setters on the returned proxy
                // overwrite these entries, which is how tests see a marker move.
                MarkerOptions options = (MarkerOptions) args[0];
                Bag marker = new Bag();
                marker.values.put("Position", options.getPosition());
                marker.values.put("Anchor", new Object[]{options.getAnchorU(), options.getAnchorV()});
                marker.values.put("ZIndex", options.getZIndex());
                markers.add(marker);
                return proxy(zzt.class, marker);
            }
            case "addPolyline": {
                PolylineOptions options = (PolylineOptions) args[0];
                Bag polyline = new Bag();
                // The points are copied into a new list; a later setPoints on the proxy replaces
                // the entry, which is how tests see a trail grow.
                polyline.values.put("Points", new ArrayList<>(options.getPoints()));
                polyline.values.put("Color", options.getColor());
                polyline.values.put("Pattern", options.getPattern());
                polyline.values.put("EndCap", options.getEndCap());
                polylines.add(polyline);
                return proxy(zzz.class, polyline);
            }
            case "addGroundOverlay": {
                Bag overlay = new Bag();
                // Only the overlay's location is kept.
                overlay.values.put("Position", ((GroundOverlayOptions) args[0]).getLocation());
                overlays.add(overlay);
                return proxy(zzk.class, overlay);
            }
            case "getCameraPosition":
                // Returns the current camera object itself, so a test that replaces camera changes
                // what the map reports.
                return camera;
            // All four forms apply the update at once with no animation, and this code never
            // invokes any callback argument.
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                moveTo((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                return null;
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, uiSettings);
            case "getProjection":
                // Built per call and reading camera on each use, so it follows later camera moves.
                return proxy(IProjectionDelegate.class, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("toScreenLocation")) {
                            return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                        }
                        // The visible region is a fixed box of 0.1 degrees latitude and 0.05
                        // degrees longitude either side of the target, whatever the zoom; target
                        // (48.85, 2.35) gives corners (48.75, 2.30) and (48.95, 2.40).
                        LatLng t = camera.target;
                        LatLng nearLeft = new LatLng(t.latitude - 0.1, t.longitude - 0.05);
                        LatLng farRight = new LatLng(t.latitude + 0.1, t.longitude + 0.05);
                        return new VisibleRegion(nearLeft, new LatLng(nearLeft.latitude, farRight.longitude),
                                new LatLng(farRight.latitude, nearLeft.longitude), farRight,
                                new LatLngBounds(nearLeft, farRight));
                    }
                });
            case "setMapStyle":
                // Reports the style as applied.
                return true;
            default:
                // Any other call is treated as a property accessor on map_.
                return map_.invoke(proxy, method, args);
        }
    }

    /**
     * The camera target maps to (500, 1000), x grows with longitude and y falls as latitude rises.
     * With target (48.85, 2.35), point (48.86, 2.36) gives x = 500 + 0.01 × 10000 = 600 and y =
     * 1000 − 100 = 900; rounding absorbs floating-point drift.
     */
    Point toScreen(LatLng latLng) {
        return new Point((int) Math.round(500 + (latLng.longitude - camera.target.longitude) * 10000),
                (int) Math.round(1000 - (latLng.latitude - camera.target.latitude) * 10000));
    }

    /**
     * Applies a camera update as the renderer would: bounds centre the camera on them.
     */
    private void moveTo(Object[] update) {
        // Recorded before the switch, so an update kind with no case is still logged but leaves
        // the camera unchanged.
        cameraUpdates.add(update);
        switch ((String) update[0]) {
            case "newLatLngZoom":
                // The zoom arrives as the boxed Float that was passed to the factory.
                camera = new CameraPosition((LatLng) update[1], (Float) update[2], 0, 0);
                break;
            case "newLatLng":
                // Keeps the current zoom and resets tilt and bearing.
                camera = new CameraPosition((LatLng) update[1], camera.zoom, 0, 0);
                break;
            case "newLatLngBounds":
                // Padding is ignored and the zoom kept; bounds from (48.85, 2.35) to (48.87, 2.35)
                // centre the camera on (48.86, 2.35).
                camera = new CameraPosition(((LatLngBounds) update[1]).getCenter(), camera.zoom, 0, 0);
                break;
        }
    }

    /**
     * The last camera update's name.
     */
    String lastCameraUpdate() {
        // Throws IndexOutOfBoundsException when no camera update has been applied yet.
        return (String) cameraUpdates.get(cameraUpdates.size() - 1)[0];
    }
}
