package com.tencent.qt.sns.activity.user.view;

/**
 * Starts the role list of a RoleEmbedLayout: a RoleListLayout anchored on the layout loads the
 * roles of ownerAccount for roleType (1 PC, 2 mobile, 3 web) and reports the chosen role through
 * the layout's own popup listener, which shows it in the header and passes it on to the
 * layout's OnRoleListListener.
 */
public final class RoleEmbedLoader {
    private RoleEmbedLoader() {
    }

    /**
     * ownedOnly keeps only roles of ownerAccount; autoRefresh reloads the roles each time the
     * popup opens.
     */
    public static RoleListLayout loadRoleList(RoleEmbedLayout layout, int roleType, String ownerAccount,
                                              boolean ownedOnly, boolean autoRefresh) {
        RoleListLayout roleListLayout = new RoleListLayout(layout.getContext(), layout, roleType,
                ownerAccount, ownedOnly, layout.popupListener);
        roleListLayout.setAutoRefresh(autoRefresh);
        return roleListLayout;
    }
}
