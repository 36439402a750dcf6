/*
 * A ListResponse whose element class is fixed to ImageOptimizationInfo by the no-argument
 * constructor.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;

public class OptimizeImageListResponse extends ListResponse<ImageOptimizationInfo> {
    public OptimizeImageListResponse() {
        super(ImageOptimizationInfo.class);
    }
}
