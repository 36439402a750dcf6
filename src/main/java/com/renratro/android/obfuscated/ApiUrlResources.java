package com.renratro.android.obfuscated;

/**
 * File sync endpoints; each takes the account id as its one format argument.
 */
public final class ApiUrlResources {
    public static final int FILES_URL = R.string.api_files_url;
    public static final int FILE_INFO_URL = R.string.api_file_info_url;
    public static final int STORAGE_INFO_URL = R.string.api_storage_info_url;

    private ApiUrlResources() {
    }
}
