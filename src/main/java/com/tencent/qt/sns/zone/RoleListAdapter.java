/*
 * Feeds an animated expandable list in which each group is one account and its children are that
 * account's game roles, taken from three lists joined end to end. setRoles and appendRoles fill
 * the shared accountRoles list. getGroupView and getRealChildView read that list through getRole
 * and getProfile, which map a flat child position onto the three lists using the static getItemAt,
 * containsFirstItem and countItems helpers. The boolean flags set by the setters are read only
 * while binding, so they take effect on the next redraw. Header delete taps go to the registered
 * OnItemViewClickListener.
 */
package com.tencent.qt.sns.zone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.views.AnimatedExpandableListView;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RoleListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Receives the platform profile of the header whose delete button was tapped; that button is
     * shown only while editable is on.
     */
    public static interface OnItemViewClickListener {
        void onDeleteClick(AccountRole.PlatProfile platProfile);
    }

    /**
     * Kept as the header view's tag so a recycled header skips the findViewById lookups.
     */
    public static class HeaderViewHolder {
        TextView userName;
        RoundedImageView userIcon;
        RoundedImageView platIcon;
        ImageView deleteButton;
        ImageView headerDivider;
    }

    /**
     * Serves both row layouts; for mini rows roleName, zoneName and midEmpty stay null because
     * they are never looked up, and only bindMiniChild touches such holders.
     */
    public static class ChildViewHolder {
        ImageView rolePic;
        TextView areaName;
        TextView roleName;
        ImageView checkPic;

        TextView zoneName;
        ImageView divider;
        View topEmpty;
        View midEmpty;
        ImageView titleDivider;
    }

    private OnItemViewClickListener itemClickListener;
    /**
     * Groups in display order, so group position n is index n; created here and only cleared or
     * appended to, so it is never null.
     */
    private List<AccountRole> accountRoles = new ArrayList<AccountRole>();
    private boolean editable;
    private boolean showSelected;
    private boolean hideHeader;
    private boolean hideZone;

    /**
     * Chooses the row layout at inflation time; recycled rows keep the layout they were inflated
     * with, so set it before children are first drawn.
     */
    private boolean miniMode;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getProfile(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getRole(groupPosition);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * Clears first and lets appendRoles add and notify; on null or empty input it notifies
     * directly so the list redraws with no groups.
     */
    public void setRoles(List<AccountRole> roles) {
        accountRoles.clear();
        if (roles != null && roles.size() != 0){
            appendRoles(roles);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input changes nothing and sends no notification; otherwise the given roles are
     * added after the current ones.
     */
    public void appendRoles(List<AccountRole> roles) {
        if (roles != null && roles.size() != 0) {
            accountRoles.addAll(roles);
            notifyDataSetChanged();
        }
    }

    /**
     * This and the following flag setters do not notify the list, so callers refresh it to see the
     * change.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
    }

    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
    }

    public void setHideZone(boolean hideZone) {
        this.hideZone = hideZone;
    }

    public void setMiniMode(boolean miniMode) {
        this.miniMode = miniMode;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // profile is null for an out-of-range position; the row is then returned without binding.
        AccountRole.GameProfile profile = getProfile(groupPosition, childPosition);
        ChildViewHolder holder = null;
        // A new row is inflated with the layout miniMode selects, and its holder is stored as the
        // tag that the reuse branch reads back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (miniMode) {
                convertView = inflater.inflate(R.layout.layout_role_item_mini, null);
                holder = new ChildViewHolder();
                holder.rolePic = (ImageView) convertView.findViewById(R.id.iv_role_pic);
                holder.areaName = (TextView) convertView.findViewById(R.id.tv_area_name);
                holder.checkPic = (ImageView) convertView.findViewById(R.id.iv_check_pic);
                holder.divider = (ImageView) convertView.findViewById(R.id.divider);
                holder.topEmpty = convertView.findViewById(R.id.top_empty);
                holder.titleDivider = (ImageView) convertView.findViewById(R.id.title_divider);
            } else {
                convertView = inflater.inflate(R.layout.layout_role_item, null);
                holder = new ChildViewHolder();
                holder.rolePic = (ImageView) convertView.findViewById(R.id.iv_role_pic);
                holder.areaName = (TextView) convertView.findViewById(R.id.tv_area_name);
                holder.roleName = (TextView) convertView.findViewById(R.id.tv_zone_role_name);
                holder.checkPic = (ImageView) convertView.findViewById(R.id.iv_check_pic);

                holder.zoneName = (TextView) convertView.findViewById(R.id.tv_zone);
                holder.divider = (ImageView) convertView.findViewById(R.id.divider);
                holder.titleDivider = (ImageView) convertView.findViewById(R.id.title_divider);
                holder.topEmpty = convertView.findViewById(R.id.top_empty);
                holder.midEmpty = convertView.findViewById(R.id.mid_empty);
            }

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder)convertView.getTag();
        }
        // First and last are worked out from the three role lists rather than from the isLastChild
        // flag passed in.
        if (profile != null && holder != null) {
            if (miniMode) {
                bindMiniChild(profile, holder, isFirstChild(groupPosition, childPosition), isLastChild(groupPosition, childPosition));
            }else {

                bindChild(profile, holder, isFirstChild(groupPosition, childPosition), isLastChild(groupPosition, childPosition));
            }
        }
        return convertView;
    }

    private void bindChild(AccountRole.GameProfile profile, ChildViewHolder holder, boolean isfirst, boolean isLast) {

        // Only the first role of each of the three lists shows a section label and the gap below
        // it, so the label marks where a new list starts.
        if (isfirst) {
            if (!hideZone) {

                holder.zoneName.setVisibility(View.VISIBLE);
                String zoneName = "";
                // The label depends on the game type; any type other than 1, 2 or 3 leaves the
                // label empty while its view stays visible.
                switch (profile.getGameType()) {
                    case 1:
                        zoneName = "端游角色";
                        break;
                    case 2:
                        zoneName = "手游角色";
                        break;
                    case 3:
                        zoneName = "微端角色";
                        break;
                    default:
                        break;
                }
                holder.zoneName.setText(zoneName);
                holder.midEmpty.setVisibility(View.VISIBLE);
            } else {
                holder.zoneName.setVisibility(View.GONE);
                holder.midEmpty.setVisibility(View.GONE);
            }

        } else {
            holder.zoneName.setVisibility(View.GONE);
            holder.midEmpty.setVisibility(View.GONE);
        }
        // The group's last child hides its row divider, shows titleDivider and drops topEmpty,
        // which closes the group visually.
        if (isLast) {
            holder.divider.setVisibility(View.INVISIBLE);
            holder.titleDivider.setVisibility(View.VISIBLE);
            holder.topEmpty.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.titleDivider.setVisibility(View.INVISIBLE);
            holder.topEmpty.setVisibility(View.VISIBLE);
        }

        holder.roleName.setText(profile.getRoleNickName());
        TGPImageLoader.displayImage(profile.getRankUrl(), holder.rolePic);
        holder.areaName.setText(profile.getShowGameAreaName());
        // Full rows remove the check mark with GONE, while mini rows use INVISIBLE and keep its
        // space.
        if (showSelected && profile.isSelect()) {
            holder.checkPic.setVisibility(View.VISIBLE);
        } else {
            holder.checkPic.setVisibility(View.GONE);
        }
    }
    /**
     * Mini rows show no role name or section label, and their area text comes from getRankRoleArea
     * instead of getShowGameAreaName.
     */
    private void bindMiniChild(AccountRole.GameProfile profile, ChildViewHolder holder, boolean isfirst, boolean isLast) {

        // The gap above the first child is removed only when a header is drawn above it; with
        // hidden headers every row keeps the gap.
        if (isfirst && !hideHeader) {
            holder.topEmpty.setVisibility(View.GONE);
        } else {
            holder.topEmpty.setVisibility(View.VISIBLE);
        }
        if (isLast) {
            holder.divider.setVisibility(View.INVISIBLE);
            holder.titleDivider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.titleDivider.setVisibility(View.INVISIBLE);
        }

        TGPImageLoader.displayImage(profile.getRankUrl(), holder.rolePic);
        holder.areaName.setText(profile.getRankRoleArea());
        if (showSelected && profile.isSelect()) {
            holder.checkPic.setVisibility(View.VISIBLE);
        } else {
            holder.checkPic.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        AccountRole role = getRole(groupPosition);
        if (role != null) {
            return countItems(role.pcRoleList,role.mcfRoleList,role.wcfRoleList);
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        return accountRoles != null ? accountRoles.size() : 0;
    }

    /**
     * Returns null for any index outside 0 to size-1, so callers test for a missing group instead
     * of catching an exception.
     */
    public AccountRole getRole(int groupID){
        if (accountRoles != null && accountRoles.size() > groupID && groupID >= 0) {
            return accountRoles.get(groupID);
        }
        return null;
    }
    /**
     * The lists go in the order pc, mcf, wcf here, in getRealChildrenCount and in isFirstChild;
     * the order must match in all three or positions point at the wrong role.
     */
    public AccountRole.GameProfile getProfile(int groupID,int pos){
        AccountRole role = getRole(groupID);
        if (role != null) {
            return getItemAt(pos,role.pcRoleList,role.mcfRoleList,role.wcfRoleList);
        }
        return null;
    }

    private boolean isFirstChild(int groupID, int child) {
        AccountRole role = getRole(groupID);
        if (role != null) {
            return containsFirstItem(child,role.pcRoleList,role.mcfRoleList,role.wcfRoleList);
        }
        return false;
    }
    /**
     * True only for the final position across all three lists together, not for the last entry of
     * each list.
     */
    private boolean isLastChild(int groupID, int child) {
        return getRealChildrenCount(groupID) - 1 == child;
    }

    /**
     * 获取MultiList里面的某一项
     */
    public static <T> T getItemAt(int index, List<T>... listArray) {
        if (listArray == null) {
            return null;
        }

        // offset is the number of items in the lists already passed. With list sizes 2, 3 and 1,
        // index 4 misses the first list (offset becomes 2) and returns element 2 of the second
        // list; index 6 or higher returns null.
        int offset = 0;
        for (int i = 0; i < listArray.length; i++) {
            List<T> list = listArray[i];

            // A null list is skipped without moving the offset, so it behaves like an empty list.
            if (list == null) {
                continue;
            }

            int pos = index - offset;

            if (pos >= 0 && pos < list.size()) {
                return list.get(pos);
            }

            offset += list.size();
        }

        return null;
    }
    /**
     * 判断某一项是否在某一个列表的第一项
     */
    public static <T> boolean containsFirstItem(int index, List<T>... listArray) {

        if (listArray == null) {
            return false;
        }

        // Walks the lists the same way as getItemAt, but is true only when the index lands on
        // position 0 of a non-empty list; with sizes 2, 3 and 1, indices 0, 2 and 5 are first.
        int offset = 0;
        for (int i = 0; i < listArray.length; i++) {
            List<T> list = listArray[i];

            if (list == null) {
                continue;
            }

            int pos = index - offset;

            if (pos >= 0 && pos < list.size() && pos == 0) {
                return true;
            }

            offset += list.size();
        }

        return false;
    }

    /**
     * 计算多个队列联合的大小
     */
    public static <T> int countItems(List<T>... listArray) {
        // Null arrays and null lists add nothing, so with no lists the count is 0.
        int count = 0;

        if (listArray == null) {
            return count;
        }

        for (int i = 0; i < listArray.length; i++) {
            List<T> list = listArray[i];

            if (list == null) {
                continue;
            }

            count += list.size();
        }

        return count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AccountRole role = getRole(groupPosition);
        // With hideHeader set, each call returns a new empty FrameLayout and ignores convertView,
        // so no header content shows.
        if (hideHeader) {
            convertView = new FrameLayout(parent.getContext());
            return convertView;
        }
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing parent with false takes layout params from the parent without attaching the
            // view; the list adds it itself.
            convertView = inflater.inflate(R.layout.layout_role_title_item, parent, false);
            holder.userIcon = (RoundedImageView) convertView.findViewById(R.id.iv_user_icon);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.platIcon = (RoundedImageView) convertView.findViewById(R.id.iv_plat_icon);
            holder.deleteButton = (ImageView)convertView.findViewById(R.id.iv_delete);
            holder.headerDivider = (ImageView) convertView.findViewById(R.id.title_divider);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder)convertView.getTag();
        }
        if (holder != null && role != null) {
            // isEmpty is true when the group has no roles, which keeps the header divider visible
            // when not editing.
            bindHeader(role,holder, (getRealChildrenCount(groupPosition) == 0));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void bindHeader(AccountRole role, HeaderViewHolder holder, boolean isEmpty) {
        // With a null platProfile none of the header views are rebound.
        final AccountRole.PlatProfile platProfile = role.platProfile;
        if (platProfile != null) {
            holder.userName.setText(platProfile.getAccountShowName());
            // A null or empty headUrl falls back to the default icon.
            if (!TextUtils.isEmpty(platProfile.headUrl)) {
                TGPImageLoader.displayImage(platProfile.headUrl, holder.userIcon);
            } else {
                holder.userIcon.setImageResource(R.drawable.image_default_icon);
            }
            // Only the QQ account type gets the QQ badge; every other value gets the other badge.
            if (platProfile.accountType == AccountType.AccountType_QQ.getValue()) {
                holder.platIcon.setImageResource(R.drawable.login_type_qq);
            } else {
                holder.platIcon.setImageResource(R.drawable.login_type_wx);
            }
            if (editable) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // A new listener is set on every bind and captures this group's profile, so a
                // recycled header reports the profile it currently shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) itemClickListener.onDeleteClick(platProfile);
                    }
                });
                // While editing, the divider always shows; otherwise it shows only under a group
                // with no children.
                holder.headerDivider.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                if (isEmpty) {
                    holder.headerDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.headerDivider.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
