package com.zalvovan;

import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the platform SDK's Facebook front. There is no Facebook app here: it collects
 * the read permissions the game asks for and takes the activity results of Facebook's screens,
 * and logs both.
 */
public class Facebook {
    private static final String TAG = "Facebook";
    private static final Set<String> permissions = new LinkedHashSet<>();

    public interface PostStatusUpdateListener {
    }

    public static void addPermissions(List<String> list) {
        if (list != null) permissions.addAll(list);
        Log.d(TAG, "permissions " + permissions);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
