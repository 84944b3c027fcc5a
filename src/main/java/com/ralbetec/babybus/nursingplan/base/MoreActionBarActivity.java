/*
 * Activity base that swaps fragments into one container and keeps the one shown in
 * currentFragment; the previous fragment is detached rather than removed, so it can later be
 * reattached with its state.
 */
package com.ralbetec.babybus.nursingplan.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.babaybus.android.fw.helper.Helper;
import com.ralbetec.babybus.nursingplan.R;

public abstract class MoreActionBarActivity extends AppActionBarActivity {


    public Fragment currentFragment;

    public void loadFragment(Fragment fragment) {
        if (Helper.isNotNull(fragment)) {
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            // Choosing the fragment already shown commits an empty transaction; a detached
            // fragment is reattached, any other is added to R.id.fl_fragment.
            if (fragment != currentFragment) {

                if (fragment.isDetached()) {
                    mTransaction.attach(fragment);
                } else {
                    mTransaction.add(R.id.fl_fragment, fragment);
                }
                if (Helper.isNotNull(currentFragment)) {
                    mTransaction.detach(currentFragment);
                }
                currentFragment = fragment;
            }
            mTransaction.commit();


        }
    }

}
