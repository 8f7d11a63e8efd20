package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Stand-in for the platform SDK's plug-in interface: the session calls its plug-ins (here the
 * billing library's IAP) at these points.
 */
public interface IRequest {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int type);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration configuration);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
