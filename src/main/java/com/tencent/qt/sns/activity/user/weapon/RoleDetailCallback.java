/*
 * Handles a role's detail load started from a StorehouseFragment. It closes the fragment's
 * progress dialog, then opens the picture gallery when the detail has feature pictures, or the
 * storehouse detail screen otherwise.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.support.v4.app.FragmentActivity;

import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;

import java.util.List;

/**
 * Ends the progress shown while a role's detail loads, then opens its pictures when it has any,
 * otherwise the storehouse detail.
 */
class RoleDetailCallback implements StoreItemProfile.StoreItemDetailResult
{
    private final StorehouseFragment fragment;
    private final StoreItem item;

    RoleDetailCallback(StorehouseFragment fragment, StoreItem item)
    {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onDetailLoaded(StoreItemDetail detail)
    {
        // Dismissed first, so the dialog closes even when the fragment is detached and nothing
        // opens.
        this.fragment.dismissProgressDialog();
        FragmentActivity activity = this.fragment.getActivity();
        if (activity == null)
            return;
        // A null detail falls through to the storehouse detail screen.
        if (detail != null)
        {
            List<String> pictures = detail.getFeatuerPictureUrl();
            if (pictures != null && pictures.size() > 0)
            {
                // The gallery is opened with the detail's id, while the fallback below uses the
                // item's id.
                WeaponImgGalleryActivity.start(activity, detail.id);
                return;
            }
        }
        // The role wealth type tells the detail screen what kind of item the id names.
        StorehouseDetailActivity.start(activity, this.item.id, wealth_types.WEALTH_TYPE_D_JUESE.getValue());
    }
}
