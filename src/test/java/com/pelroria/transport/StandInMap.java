package com.pelroria.transport;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part for a map: Google Play services, which draws play-services-maps' map on a phone, is
 * missing under Robolectric, so SupportMapFragment.getMapAsync never calls back. This stands in for the
 * map that Play services hands the app's OnMapReadyCallback: it keeps the markers the app places (and
 * moves) and where the app points the camera, and it sets up the camera and bitmap factories as Play
 * services' initialisation does. It draws nothing.
 */
final class StandInMap {

    /** The markers on the map (cleared with the map), each at its current position. */
    final List<LatLng> markers = new ArrayList<>();
    /** The target and zoom of the camera's last move, as [LatLng, zoom]; null before any move. */
    List<Object> camera;
    final GoogleMap map;

    StandInMap() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (method, args) ->
                ObjectWrapper.wrap(args == null ? Arrays.asList(method) : Arrays.asList(args))));
        BitmapDescriptorFactory.zza(proxy(zze.class, (method, args) -> ObjectWrapper.wrap(method)));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (method, args) -> {
            switch (method) {
                case "addMarker":
                    return marker(((MarkerOptions) args[0]).getPosition());
                case "clear":
                    markers.clear();
                    return null;
                case "animateCamera":
                case "moveCamera":
                    camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                case "setMapStyle":
                    return true;
                default:
                    return null;
            }
        }));
    }

    private zzt marker(LatLng position) {
        int index = markers.size();
        markers.add(position);
        return proxy(zzt.class, (method, args) -> {
            if (method.equals("setPosition") && index < markers.size()) {
                markers.set(index, (LatLng) args[0]);
            } else if (method.equals("getPosition")) {
                return index < markers.size() ? markers.get(index) : null;
            }
            return null;
        });
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    /** An implementation of the interface that answers by name; others get the type's empty value or a no-op. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(StandInMap.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object result = answer.answer(method.getName(), args);
            Class<?> returns = method.getReturnType();
            if (result != null || returns == void.class) {
                return result;
            }
            if (returns == boolean.class) {
                return false;
            }
            if (returns.isPrimitive()) {
                return returns == float.class ? 0f : returns == double.class ? 0d : returns == long.class ? 0L : 0;
            }
            if (returns.isInterface() && !returns.getName().startsWith("android.os")) {
                return proxy(returns, (m, a) -> null);
            }
            return null;
        });
    }
}
