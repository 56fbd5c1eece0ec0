/*
 * Builds a GoogleMap that can run on the JVM by backing it, and the static CameraUpdateFactory and
 * BitmapDescriptorFactory hooks, with java.lang.reflect.Proxy delegates. plain makes a delegate
 * that answers any call with a default for its return type, recursing for interface returns.
 * answering wraps such a delegate to record every marker position passed to addMarker before
 * forwarding the call. The factory delegates are static, so constructing one MapStandIn sets them
 * for every map used afterwards.
 */
package com.pritario.app.meetdoc;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the Google Maps renderer, which can't run on the JVM: a map whose delegates answer every call
 * plainly and which keeps the markers placed on it.
 */
final class MapStandIn {
    /**
     * Positions in the order addMarker was called, duplicates kept.
     */
    final List<LatLng> markers = new ArrayList<>();
    final GoogleMap map;

    MapStandIn() {
        // Installed before the map is built, so code that asks the factories for updates or icons
        // gets a delegate.
        CameraUpdateFactory.zza(plain(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(plain(com.google.android.gms.internal.maps.zzi.class));
        map = new GoogleMap(answering(IGoogleMapDelegate.class));
    }

    private IGoogleMapDelegate answering(Class<IGoogleMapDelegate> type) {
        IGoogleMapDelegate plain = plain(type);
        return (IGoogleMapDelegate) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only addMarker is recorded, and its position comes from the MarkerOptions argument.
            if (method.getName().equals("addMarker")) {
                markers.add(((MarkerOptions) args[0]).getPosition());
            }
            // Forwarding to the plain delegate keeps every return value the same as an unrecorded
            // map would give.
            return method.invoke(plain, args);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T plain(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            // equals and hashCode answer by identity, since the default answers of false and 0
            // would make a proxy unequal to itself.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            // A fresh wrapped object gives callers that unwrap the result something non-null.
            if (r == IObjectWrapper.class) return ObjectWrapper.wrap(new Object());
            // Interface results get another plain proxy, so a chained call on a returned delegate
            // also succeeds.
            if (r.isInterface()) return plain(r);
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == String.class) return "m0";
            // Every other return type, void included, gets null.
            return null;
        });
    }
}
