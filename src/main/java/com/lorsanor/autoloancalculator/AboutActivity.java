package com.lorsanor.autoloancalculator;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the app's name and version, with the help screen's menu (rate, buy premium).
 */
public class AboutActivity extends HelpActivity {

    public static class AboutFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String version;
            try {
                version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package is always installed.
                throw new IllegalStateException(e);
            }
            TextView text = new TextView(requireContext());
            text.setPadding(32, 32, 32, 32);
            text.setText(getString(R.string.about_text, getString(R.string.app_name), version));
            return text;
        }
    }

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
