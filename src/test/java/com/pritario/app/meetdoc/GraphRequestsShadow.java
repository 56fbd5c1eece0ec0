/*
 * Robolectric shadow for the Facebook SDK's GraphRequest. executeAsync records the request in a
 * static list and returns no task, so nothing is sent and a test can read the recorded requests
 * and answer them.
 */
package com.pritario.app.meetdoc;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Graph API requests the code sends instead of sending them: Facebook's servers can't be had
 * (and its SDK's chunked GET does not run on the JVM's HttpURLConnection), so a test answers them.
 */
@Implements(GraphRequest.class)
public class GraphRequestsShadow {
    /**
     * Shared by every test and never cleared here, so a test sees requests recorded by earlier
     * tests unless it clears the list.
     */
    static final List<GraphRequest> SENT = new ArrayList<>();

    @RealObject
    private GraphRequest request;

    @Implementation
    protected GraphRequestAsyncTask executeAsync() {
        SENT.add(request);
        return null;
    }
}
