package com.renratro.android.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fullstory.FS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Requests are held weakly; pendingRequests keeps paused or cleared ones strongly until resume, so
 * they are not collected meanwhile.
 */
public class RequestTracker {
    // All tracked requests, held weakly.
    public final Set<Request2> requests = Collections.newSetFromMap(
            new WeakHashMap<Request2, Boolean>());
    // Requests queued to be run again, held strongly until they are restarted or cleared.
    public final List<Request2> pendingRequests = new ArrayList<>();
    
    public boolean isPaused;
    
    /**
     * Starts tracking the given request.
     */
    public void addRequest(@NonNull Request2 request) {
        requests.add(request);
        if (!isPaused) {
            request.begin();
        } else {
            // Ensure the request will be restarted in resumeRequests.
            request.clear();
            if (Log.isLoggable("RequestTracker", Log.VERBOSE)) {
                FS.log_v("RequestTracker", "Paused, delaying request");
            }
            pendingRequests.add(request);
        }
    }
    
    /**
     * Stops tracking the given request, clears it, and returns {@code true} if the request was removed or
     * invalid or {@code false} if the request was not found.
     */
    public boolean removeRequest(@Nullable Request2 request) {
        if (request == null) {
            return true;
        }
        
        boolean isOwnedByUs = requests.remove(request);
        // Avoid short circuiting.
        isOwnedByUs = pendingRequests.remove(request) || isOwnedByUs;
        // Only requests this tracker held are cleared; an unknown one is left as is.
        if (isOwnedByUs) {
            request.clear();
        }
        return isOwnedByUs;
    }
    
    /**
     * Removes and clears all tracked requests and drops all pending ones.
     */
    public void clearAll() {
        // Iterates getSnapshot(requests) rather than the set, since removeRequest changes the set
        // during the loop.
        for (Request2 request : CollectionUtils2.getSnapshot(requests)) {
            removeRequest(request);
        }
        pendingRequests.clear();
    }
    
    /**
     * Pauses tracking, clearing running or cancelled requests and queueing them to run again.
     */
    public void clearActive() {
        isPaused = true;
        for (Request2 request : CollectionUtils2.getSnapshot(requests)) {
            // Cancelled requests are queued too, but resumeRequests only restarts those not
            // cancelled.
            if (request.isRunning() || request.isCancelled()) {
                request.clear();
                pendingRequests.add(request);
            }
        }
    }
    
    /**
     * Pauses running requests and queues them to run again.
     */
    public void pauseRequests() {
        isPaused = true;
        for (Request2 request : CollectionUtils2.getSnapshot(requests)) {
            // Unlike clearActive, requests are paused rather than cleared, and idle ones are left
            // out of the queue.
            if (request.isRunning()) {
                request.pause();
                pendingRequests.add(request);
            }
        }
    }
    
    /**
     * Clears and restarts requests that are neither cancelled nor have a resource set.
     */
    public void restartFailedRequests() {
        for (Request2 request : CollectionUtils2.getSnapshot(requests)) {
            if (!request.isCancelled() && !request.isResourceSet()) {
                request.clear();
                if (!isPaused) {
                    request.begin();
                } else {
                    // Ensure the request will be restarted in resumeRequests.
                    pendingRequests.add(request);
                }
            }
        }
    }
    
    /**
     * Restarts any loads that have not yet completed.
     */
    public void resumeRequests() {
        // Unpauses before restarting; pending entries are dropped afterwards, leaving only the
        // weak references.
        isPaused = false;
        for (Request2 request : CollectionUtils2.getSnapshot(requests)) {
            if (!request.isCancelled() && !request.isRunning()) {
                request.begin();
            }
        }
        pendingRequests.clear();
    }
    
    @Override
    public String toString() {
        return super.toString() + "{numRequests=" + requests.size() + ", isPaused=" + isPaused + "}";
    }
}
