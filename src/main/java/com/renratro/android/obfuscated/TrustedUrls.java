/*
 * Checks a URL against a list built from string resources plus two literal entries. isTrustedUrl
 * clears and refills the shared static list on every call, then accepts the URL if it begins with
 * any entry or if its parsed host equals one.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;

import com.renratro.android.mediabackup.vault.R;

import java.util.ArrayList;

public class TrustedUrls
{
    public static final ArrayList<String> trustedUrls = new ArrayList<>();

    public static boolean isTrustedUrl(Context context, String url)
    {
        trustedUrls.clear();
        trustedUrls.add(context.getString(R.string.base_url));
        trustedUrls.add(context.getString(R.string.app_scheme));
        trustedUrls.add("https");
        trustedUrls.add(context.getString(R.string.cta_collage_host));
        trustedUrls.add(context.getString(R.string.share_app_deep_linking_host));
        trustedUrls.add(context.getString(R.string.privacy_rights_url));
        trustedUrls.add("https://identifyme");
        trustedUrls.add(context.getString(R.string.url_cloud_backup_campaign_landing_page));
        trustedUrls.add(context.getString(R.string.cta_cloud_backup_documents_popup_campaign));
        for (String trustedUrl : trustedUrls)
        {
            // A host match covers entries given as bare host names, while a prefix match covers
            // full URLs and schemes.
            if (url.startsWith(trustedUrl) || trustedUrl.equals(Uri.parse(url).getHost()))
            {
                return true;
            }
        }
        return false;
    }
}
