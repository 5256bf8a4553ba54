/*
 * Holds a conversation page and a contacts page as child fragments in R.id.rl_content and shows
 * one at a time, opening tab 0 when the content is set up. Each switch hides the current fragment
 * and then either shows the target fragment again or creates it. The target is looked up by its
 * class simple name, so existing fragments are reused instead of being recreated.
 */
package com.tencent.qt.sns.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.ContactsFragment;
import com.tencent.qt.sns.activity.main.ConversationFragment;

/**
 * 消息Fragment
 */
public class MessageFragment extends CFFragment {
    /**
     * The array position is the tab index: 0 is conversations and 1 is contacts.
     */
    @SuppressWarnings("unchecked")
    private static final Class<?>[] pageClasses = new Class[] {
            ConversationFragment.class,
            ContactsFragment.class,
    };

    /**
     * Starts at -1 so that the first switchTab(0) is not skipped as a repeat.
     */
    private int currentIndex = -1;
    private Fragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.message_fragment_layout;
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        switchTab(0);
    }

    /**
     * A request for the tab already shown does nothing. The index must be 0 or 1 to fall inside
     * pageClasses.
     */
    public void switchTab(int index){
        if (currentIndex != index) {
            currentIndex = index;
            showFragment(pageClasses[index]);
        }
    }

    private void showFragment(Class<?> clazz){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (currentFragment != null)
            ft.hide(currentFragment);
        // The tag is, for example, "ConversationFragment". It lets findFragmentByTag return a
        // fragment that was added on an earlier switch.
        String tag = clazz.getSimpleName();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            ft.show(fragment);
        } else {
            try {
                // Creates the fragment by reflection, which needs a public no-argument
                // constructor.
                fragment = (Fragment) clazz.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            ft.add(R.id.rl_content, fragment, tag);
        }
        currentFragment = fragment;
        // A commit after the host state is saved throws. Only that exact message is swallowed,
        // either directly or as the cause of a RuntimeException, which drops that one switch. Any
        // other error is rethrown.
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            if (!e.getMessage().equals("Can not perform this action after onSaveInstanceState"))
                throw e;
        } catch (RuntimeException e) {
            if (!e.getCause().getMessage().equals("Can not perform this action after onSaveInstanceState"))
                throw e;
        }
    }
}
