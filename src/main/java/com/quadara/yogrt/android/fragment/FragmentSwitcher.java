/*
 * Shows fragments in R.id.fragment_container and tags each one with its class name, so getFragment
 * can find an existing instance by class. replaceFragment reuses a tagged fragment or creates one
 * by reflection and replaces the container without a back-stack entry. addFragment adds on top
 * with a back-stack entry and hides currentFragment. If the manager holds no fragments,
 * addFragment replaces instead. Creation failures return null, and every commit allows state loss.
 */
package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quadara.yogrt.android.sdk.R;

import java.util.List;

public class FragmentSwitcher {

    public static <T> T getFragment(FragmentActivity activity, Class<T> tclass) {
        // Returns null when no fragment with this class-name tag is present. The cast is
        // unchecked.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tclass.getName());
    }

    public static <T> T replaceFragment(FragmentActivity activity, Class<T> tclass) {
        return replaceFragment(activity, tclass, null);
    }


    /**
     * An existing fragment is returned untouched: no transaction runs and arg is ignored. Calling
     * twice with the same class returns the first instance.
     */
    public static <T> T replaceFragment(FragmentActivity activity, Class<T> tclass, Bundle arg) {
        Fragment fragment = (Fragment) getFragment(activity, tclass);
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor. Any exception while creating
                // or committing gives null.
                fragment = (Fragment) tclass.newInstance();
                fragment.setArguments(arg);
                // commitAllowingStateLoss does not throw after the state is saved, but the
                // replacement can then be lost. The commit runs asynchronously.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tclass.getName()).commitAllowingStateLoss();
            } catch (Exception e) {
                fragment = null;
            }
        }
        return (T) fragment;
    }

    public static void popbackFragment(FragmentActivity activity) {
        // Pops the newest back-stack entry asynchronously, and only addFragment creates those
        // entries.
        activity.getSupportFragmentManager().popBackStack();
    }

    public static <T> T addFragment(FragmentActivity activity, Class<T> tclass, Fragment currentFragment) {
        return addFragment(activity, tclass, currentFragment, null);
    }

    public static <T> T addFragment(FragmentActivity activity, Class<T> tclass, Fragment currentFragment, Bundle arg) {
        T fragment = null;
        List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
        // A null or empty fragment list means nothing is shown yet, so the first fragment replaces
        // the container instead of going on the back stack.
        if (fragmentList == null || fragmentList.size() <= 0) {
            return replaceFragment(activity, tclass, arg);
        }
        fragment = getFragment(activity, tclass);
        if (fragment != null)
            return fragment;
        try {
            fragment = tclass.newInstance();
            ((Fragment) fragment).setArguments(arg);
            if (currentFragment != null) {
                // Hiding currentFragment rather than removing it lets a pop show it again.
                activity.getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.fragment_container, (Fragment) fragment, tclass.getName()).addToBackStack(null).commitAllowingStateLoss();
            } else {
                activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, (Fragment) fragment, tclass.getName()).addToBackStack(null).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            fragment = null;
        }


        return fragment;
    }

}
