/*
 * Displays the app version and the server base URL in one formatted string. The version is stored
 * in a static field by initialize and read back in onCreateView, so initialize must run first for
 * the version to appear.
 */
package com.dorvetec.tigomoney.ui.home;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.ServerSettings;

/**
 * Support screen behind the PIN screen's logo: the app version and the server it talks to.
 */
public class HiddenOptionsFrag extends Fragment {

    /**
     * Static, so all instances share it for the life of the process; it is null before initialize
     * runs and after a failed package lookup.
     */
    private static String versionName;

    /**
     * Reads what the screen shows; called before the hidden options open.
     */
    public static void initialize(Activity activity) {
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hidden_options_frag, container, false);
        TextView text = view.findViewById(R.id.hidden_options_text);
        // The base URL is read when the view is created, not in initialize.
        text.setText(getString(R.string.hidden_options_text_fmt, versionName, ServerSettings.baseUrl()));
        return view;
    }
}
