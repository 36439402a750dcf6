// Stand-in for the marketing-messages SDK's push service base class
// (com.iterable.iterableapi.IterableFirebaseMessagingService). It adds nothing to the real
// FirebaseMessagingService; the app's subclasses handle the messages themselves.
package com.iterable.iterableapi;

import com.google.firebase.messaging.FirebaseMessagingService;

public class IterableFirebaseMessagingService extends FirebaseMessagingService {
}
