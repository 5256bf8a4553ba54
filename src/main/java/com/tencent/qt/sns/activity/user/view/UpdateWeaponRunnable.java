package com.tencent.qt.sns.activity.user.view;

/**
 * The posted rebind of the warehouse page; once run, another one may be posted.
 */
class UpdateWeaponRunnable implements Runnable {
    private final WarehouseFragment fragment;

    UpdateWeaponRunnable(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshPosted = false;
        fragment.updateWeaponInfo();
    }
}
