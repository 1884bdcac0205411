/*
 * Answers ExoPlayer's DRM provisioning and key requests without any network exchange: both methods
 * ignore the scheme UUID and the request and return a newly allocated eight-byte array. MediaDrm
 * exists only from API 18, hence the target.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.annotation.TargetApi;
import android.media.MediaDrm;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.UUID;

/**
 * A {@link MediaDrmCallback} for smooth streaming test content.
 */
@TargetApi(18)
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request)
            throws IOException {
        return new byte[8];
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        return new byte[8];
    }

}
