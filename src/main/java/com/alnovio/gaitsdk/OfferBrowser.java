/*
 * Hosts the offer wall: it builds a full-screen FrameLayout container in code, adds the offer wall
 * fragment to it under the tag "offerwall", and on each resume starts a SessionThread that
 * broadcasts the launch key to that fragment. Fragments call back through BrowserCallback to push
 * download fragments onto the back stack, pop back to the wall, record the current fragment or
 * close the activity. Back navigation depends on currentFragment: while it is null, Back finishes
 * the activity; otherwise everything above the wall is popped.
 */
package com.alnovio.gaitsdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.alnovio.gaitsdk.net.Broadcaster;
import com.alnovio.gaitsdk.fragment.AppDownloadFragment;
import com.alnovio.gaitsdk.fragment.OfferWallFragment;
import com.alnovio.gaitsdk.myInterface.BrowserCallback;

import java.util.ArrayList;
import java.util.List;

public class OfferBrowser extends FragmentActivity implements BrowserCallback {
    private OfferWallFragment homeFragment;
    private AppDownloadFragment offerFragment;
    private FragmentManager fragmentManager;
    /**
     * Holds the download fragments added by switchFragment; it is recreated empty on each
     * onCreate.
     */
    private List fragmentStack;
    private Context appContext;
    /**
     * View id given to the container built in onCreate; every transaction adds its fragments into
     * it.
     */
    private int containerId = 1001;
    private Fragment currentFragment;

    @Override
    public final void showOfferFragment() {
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        this.offerFragment = new AppDownloadFragment();
        fragmentTransaction.add(containerId, this.offerFragment);
        // The entry is named after the home fragment's class, which is the name popFragment pops
        // back to.
        fragmentTransaction.addToBackStack(this.homeFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public final void switchFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.remove(fragment);
        AppDownloadFragment downloadFragment = new AppDownloadFragment();
        this.fragmentStack.add(downloadFragment);
        fragmentTransaction.add(containerId, downloadFragment);
        // Needs showOfferFragment to have run first, because the back stack name is read from
        // offerFragment.
        fragmentTransaction.addToBackStack(this.offerFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public final void finishBrowser() {
        finish();
    }

    @Override
    public final void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public final void popFragment() {
        // Clearing it makes the next Back press finish the activity instead of popping.
        this.currentFragment=null;
        // The entry named after the home fragment and
        // everything above it are popped, leaving the fragment added in onCreate.
        this.fragmentManager.popBackStack(this.homeFragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        // It is null after onCreate or popFragment, so Back closes the wall; once a fragment has
        // set it through setCurrentFragment, Back first returns to the wall.
        if (currentFragment == null) {
            finish();
            return;
        }
        popFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.appContext = this.getApplicationContext();
        this.fragmentManager = this.getSupportFragmentManager();
        FrameLayout frameLayout = new FrameLayout(this.appContext);
        // The id lets the fragment transactions here and in the other methods find this container.
        frameLayout.setId(containerId);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        setContentView(frameLayout);
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        // A recreated activity gets its offerwall fragment back from the fragment manager.
        this.homeFragment = (OfferWallFragment) this.fragmentManager.findFragmentByTag("offerwall");
        if (this.homeFragment == null) {//缓存 offerwall
            this.homeFragment = new OfferWallFragment();
            fragmentTransaction.add(containerId, this.homeFragment, "offerwall");
        }
        fragmentTransaction.commit();
        this.fragmentStack = new ArrayList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The wall has no menu items.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.homeFragment != null) {
            Broadcaster broadcaster = Broadcaster.create(this.appContext);
            Bundle bundle = new Bundle();
            String key= "";
            try{
                // getStringExtra returns null when the extra is absent, so the bundle may carry
                // null.
                key = getIntent().getStringExtra("key");
            }catch (Exception e){}
            bundle.putString("key", key);
            // Started on every resume, so each return to the activity sends the key to the wall
            // again.
            new SessionThread(this, broadcaster, bundle).start();
        }
    }

}
