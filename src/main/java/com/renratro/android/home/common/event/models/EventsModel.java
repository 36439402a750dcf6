/*
 * Plain data holder: every field is a public String that starts null and has no logic, so callers
 * fill and read the fields directly, and flags such as simCompatible are text too.
 */
package com.renratro.android.home.common.event.models;

/**
 * Device and user description sent to the reporting endpoint (see EventsModelHelper).
 */
public class EventsModel {
    public String deviceId;
    public String externalReferenceId;
    public String userType;
    public String uniqueId;
    public String simCompatible;
    public String deviceModel;
    public String vendor;
    public String os;
    public String packageName;
    public String sourceType;
    public String formFactor;
    public String appName;
    public String omniChannel;
    public String renratroId;
    public String universalId;
}
