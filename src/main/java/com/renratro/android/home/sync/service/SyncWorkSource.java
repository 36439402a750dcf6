/*
 * Names the triggers of a sync run; SyncWorker stores the constant's name() in the Source input
 * extra.
 */
package com.renratro.android.home.sync.service;

public enum SyncWorkSource
{
    MediaChange,
    Periodic,
    TriggerSync,
    Start,
    PushNotification,
    GenerateLink,
    ThrowbackVideo
}
