/*
 * Keeps a stack of fragments shown over a root fragment in one container of an activity, and
 * mirrors each push and pop with one FragmentManager back-stack entry. pushFragment adds the
 * fragment to the container and records an entry; popFragment removes the top one, makes the one
 * below current, or the root when the stack empties, and pops one entry. The root fragment is held
 * apart from the stack and shown by startRootFragment. Pushed fragments and the root get this
 * navigator so their back press can pop.
 */
package com.quavetor.android.androidlibrary.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.quavetor.android.androidlibrary.R;

import java.util.Stack;

public class FragmentNavigator {
    private Stack<BaseFragment> fragmentList;
    private BaseFragment rootFragment;
    private BaseFragment currentFragment;
    private int fragmentContentId;
    private Activity fragmentActivity;

    public FragmentNavigator(Activity activity, BaseFragment rootAndroidFragment, int fragmentContentId){
        if(rootAndroidFragment == null){
            throw new NullPointerException("RootFragment must not be null.");
        }

        if(fragmentList == null){
            fragmentList = new Stack<BaseFragment>();
        }

        this.rootFragment = rootAndroidFragment;
        this.fragmentActivity = activity;
        this.fragmentContentId = fragmentContentId;
        // The root gets this navigator so its back press reaches popFragment.
        rootAndroidFragment.setFragmentNavigator(this);
    }

    public void clearStack(){
        // Each pushed fragment goes with its back-stack entry; the last pop shows the root again.
        while(fragmentList.size() > 1){
            destroy(fragmentList.pop());
            fragmentActivity.getFragmentManager().popBackStack();
        }
        // When the stack is already empty this pop does nothing and returns false.
        popFragment();
    }

    public void pushFragment(BaseFragment fragment){
        if(currentFragment != null){
            // The outgoing fragment is paused by a direct call, matched by the direct onResume in
            // popFragment.
            currentFragment.onPause();
        }

        fragment.setFragmentNavigator(this);
        currentFragment = fragment;
        fragmentList.push(fragment);
        FragmentTransaction transaction = obtainFragmentTransaction(true);

        // An already added fragment is resumed rather than added twice; the back-stack entry is
        // recorded either way.
        if(fragment.isAdded()){
            fragment.onResume();
        }
        else {
            transaction.add(fragmentContentId, fragment);
        }

        // The entry is named after the fragment's class, one entry per push.
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * Shows the given fragment as current without touching the stack or recording a back-stack
     * entry.
     */
    public void startRootFragment(BaseFragment fragment, boolean animation){
        currentFragment = fragment;
        FragmentTransaction transaction = obtainFragmentTransaction(animation);

        if(fragment.isAdded()){
            fragment.onResume();
        }
        else {
            transaction.add(fragmentContentId, fragment);
        }

        transaction.show(fragment);
        transaction.commit();
    }

    public void startRootFragment(boolean animation){
        // Same as the other startRootFragment, using the root held since construction.
        currentFragment = rootFragment;
        FragmentTransaction transaction = obtainFragmentTransaction(animation);

        if(rootFragment.isAdded()){
            rootFragment.onResume();
        }
        else{
            transaction.add(fragmentContentId, rootFragment);
        }
        transaction.show(rootFragment);
        transaction.commit();
    }

    public boolean popFragment(){
        boolean result;
        // Returns false on an empty stack, which BaseFragment.onBackPressed passes on to the
        // caller.
        if(fragmentList.isEmpty()){
            result = false;
        }
        else {
            currentFragment = fragmentList.pop();
            destroy(currentFragment);

            if(fragmentList.isEmpty()) {
                currentFragment = rootFragment;
            }
            else{
                // The new top becomes current without being removed from the stack.
                currentFragment = fragmentList.get(fragmentList.size() - 1);
            }

            if (currentFragment.isAdded()) {
                currentFragment.onResume();
            }
            // One back-stack entry is popped for each fragment popped, matching the entry
            // pushFragment recorded.
            fragmentActivity.getFragmentManager().popBackStack();
            result = true;
        }

        return result;
    }

    public Fragment getCurrentFragment(){
        return currentFragment;
    }

    public void destroy(Fragment fragment){
        // Removal and detach go in one animated transaction; commit schedules it, so the change
        // happens later on the main thread.
        FragmentTransaction transaction = obtainFragmentTransaction(true);
        transaction.remove(fragment);
        transaction.detach(fragment);
        transaction.commit();
    }

    public void goBack(Fragment fragment){
        // Does the same as destroy and leaves the stack and the current fragment unchanged.
        FragmentTransaction transaction = obtainFragmentTransaction(true);
        transaction.remove(fragment);
        transaction.detach(fragment);
        transaction.commit();
    }

    public Activity getFragmentActivity() {
        return fragmentActivity;
    }

    private FragmentTransaction obtainFragmentTransaction(boolean animation){
        FragmentTransaction transaction = fragmentActivity.getFragmentManager().beginTransaction();
        if(animation){
            // The enter and exit slides apply to every add, remove and show in this transaction.
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_right);
        }

        return transaction;
    }
}
