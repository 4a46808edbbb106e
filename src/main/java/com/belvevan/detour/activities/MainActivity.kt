/*
 * Main screen that hosts LibraryFragment in the main_content container, adding it only when no
 * fragment with its tag exists yet. Each creation pops the whole back stack, so the library is
 * what shows. In debug builds, resuming the screen asks for external storage write permission if
 * it is not granted, with the request guarded by permissionRequested.
 */
package com.belvevan.detour.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import com.belvevan.detour.R
import com.belvevan.detour.activities.library.LibraryFragment
import com.belvevan.detour.core.SettingsController

/**
 * Main screen that contains the library
 */
class MainActivity : AppCompatActivity() {

    private val mainContent by lazy { findViewById(R.id.main_content) as FrameLayout }

    private var permissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // After recreation the fragment manager restores the library by tag, so adding it again
        // would stack two copies.
        if (supportFragmentManager.findFragmentByTag(LIBRARY_FRAGMENT_TAG) == null) {
            supportFragmentManager.beginTransaction()
                    .add(mainContent.id, LibraryFragment.newInstance(), LIBRARY_FRAGMENT_TAG)
                    .commit()
        }

        showLibrary()
    }

    override fun onResume() {
        super.onResume()
        // Debug builds only. This is asked at most once per screen instance, so a denial is asked
        // again only when the screen is created anew.
        if (SettingsController.isDebugBuild() && !permissionRequested && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        }
    }

    private fun showLibrary() {
        // Pops entries one at a time until none are left; with an empty back stack the loop does
        // nothing.
        while (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    companion object {

        private val LIBRARY_FRAGMENT_TAG = "LIBRARY_FRAGMENT_TAG"

        /**
         * The returned intent carries no extras or flags; the caller starts it.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }
}
