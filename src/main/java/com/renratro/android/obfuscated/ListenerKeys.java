package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.att.R;

/**
 * ListenerRegistry3 keys under which the broadcast receivers find their listeners.
 */
public final class ListenerKeys {
    /**
     * The id Application registers PackageReplacedHandler under.
     */
    public static final int PACKAGE_UPGRADE = R.id.app_upgrade_handler;

    /**
     * The id screens register their network listeners under.
     */
    public static final int NETWORK_CHANGED = R.id.network_changed_handler;

    /**
     * No resource id names battery listeners; any key apart from the resource ids serves.
     */
    public static final int BATTERY_CHANGED = 1;
}
