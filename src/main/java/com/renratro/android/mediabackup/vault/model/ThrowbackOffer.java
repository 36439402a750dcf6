package com.renratro.android.mediabackup.vault.model;

import java.util.List;

/**
 * One throwback offer from the offers endpoint; value holds its throwbacks. Dates are epoch
 * milliseconds.
 */
public class ThrowbackOffer {
    public String photoCollectionId;
    public String photoCollectionCode;
    public long validFrom;
    public long validUntil;
    public List<ThrowbackItem> value;
}
