/*
 * Backs an expandable contacts list with four groups: game friends at position 0, teams at 1, app
 * friends at 2 and official accounts at 3. Each group has its own list, and setters replace it
 * with a copy. groupCount starts at 3, so the official accounts group appears only after
 * setGroupCount(4). getChildView hands each row to a builder that reuses recycled views through
 * holders kept in the view tag. The online-contact map is shared state: setOnlineContacts fills it
 * and re-sorts game friends online-first, and game friend rows read it to show their status.
 */
package com.tencent.sns.im.contact;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.qt.alg.util.HanziToPinyin;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.main.CommonExpandableListAdapter;
import com.tencent.qt.sns.activity.main.ContactsHeaderLayout;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactsAdapter extends CommonExpandableListAdapter {
    private Activity activity;
    private List<SNSContact> friends;//好友列表
    private List<Conversation> conversations;//聊天列表
    private List<CFMContact> gameFriends;//我的游戏好友
    private List<CFMContact> teams;//我的战队
    private List<LMContact> officialAccounts;// 官方账号
    private boolean selectMode;//是否多选模式
    /**
     * Checked against friend.userId in select mode; a listed id gets a disabled check box.
     */
    private List<String> disabledIds = new ArrayList<>();//多选模式下，不可选的ID
    /**
     * Decides the checked state of each enabled check box each time a friend row is bound.
     */
    private List<String> checkedIds = new ArrayList<>();//多选具体选中的人
    /**
     * Keyed by userId, so a repeated id keeps only the last contact; game friend rows and both
     * online-first sorts only test for the key.
     */
    private HashMap<String, CFMContact> onlineContacts = new HashMap<>();//我的在线的好友
    private ContactsAdapter.OnChildLongClickListener longClickListener;
    /**
     * Starts at 3, which hides group 3 (official accounts) even when that list has entries.
     */
    private int groupCount = 3;

    /**
     * The listener is called from friend rows only, and only when select mode is off.
     */
    public void setOnChildLongClickListener(ContactsAdapter.OnChildLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Every list starts empty and is later replaced only by copies, so the getters and row
     * builders can index them without null checks.
     */
    public ContactsAdapter(Activity activity) {
        this.activity = activity;
        friends = new ArrayList<>();
        conversations = new ArrayList<>();
        gameFriends = new ArrayList<>();
        teams = new ArrayList<>();
        officialAccounts = new ArrayList<>();
    }

    /**
     * Copies the argument, so later changes to the caller's list do not reach the adapter; the
     * list is refreshed at once.
     */
    public void setOfficialAccounts(List<LMContact> officialAccounts) {
        this.officialAccounts = new ArrayList<>(officialAccounts);
        notifyDataSetChanged();
    }

    /**
     * A null id is never disabled.
     */
    private boolean isDisabled(String id) {
        return id != null && this.disabledIds.contains(id);
    }

    /**
     * Does not refresh the list; sortFriendsByPinyin, or an explicit notifyDataSetChanged, has to
     * follow for the new friends to appear.
     */
    public void setFriends(List<SNSContact> friends) {
        this.friends = new ArrayList<>(friends);
    }

    /**
     * Removes only the first friend whose userId matches, and does not refresh the list.
     */
    public void removeFriend(String id) {
        if(id != null && this.friends != null) {
            for(int i = 0; i < this.friends.size(); ++i) {
                if(this.friends.get(i) != null && this.friends.get(i).userId != null && id.equals("" + this.friends.get(i).userId)) {
                    this.friends.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Sorts the caller's list in place before copying it, so the caller sees the new order too.
     * Collections.sort is stable, so each part keeps its incoming order. For example, [A offline,
     * B online, C offline, D online] becomes [B, D, A, C]. With no known online contacts the order
     * is kept as given. Like setFriends, this does not refresh the list.
     */
    public void setGameFriends(List<CFMContact> gameFriends) {
        try {
            if(this.onlineContacts.size() > 0) {
                // online contacts first
                Collections.sort(gameFriends, new Comparator(){
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareOnline((CFMContact)o1, (CFMContact)o2);
                    }

                    public int compareOnline(CFMContact f1, CFMContact f2) {
                        boolean online1 = ContactsAdapter.this.onlineContacts.containsKey(f1.userId);
                        boolean online2 = ContactsAdapter.this.onlineContacts.containsKey(f2.userId);
                        return online1 == online2 ? 0 : (online1 ? -1 : 1);
                    }
                });
            }

            this.gameFriends = new ArrayList<>(gameFriends);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null list clears the map without refreshing the list; callers in the fragment call
     * notifyDataSetChanged themselves.
     */
    public void setOnlineContacts(List<CFMContact> onlineContacts) {
        this.onlineContacts.clear();
        if(onlineContacts != null) {
            for (CFMContact cfmContact : onlineContacts) {
                this.onlineContacts.put(cfmContact.userId, cfmContact);
            }
        }

        // With an empty map the online-first sort would change nothing, so both the sort and the
        // refresh are skipped.
        if(this.onlineContacts.size() != 0) {
            try {
                ArrayList sortedList = new ArrayList(this.gameFriends);
                // online contacts first
                Collections.sort(sortedList, new Comparator(){
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareOnline((CFMContact)o1, (CFMContact)o2);
                    }

                    public int compareOnline(CFMContact f1, CFMContact f2) {
                        boolean online1 = ContactsAdapter.this.onlineContacts.containsKey(f1.userId);
                        boolean online2 = ContactsAdapter.this.onlineContacts.containsKey(f2.userId);
                        return online1 == online2 ? 0 : (online1 ? -1 : 1);
                    }
                });
                // Writes the sorted copy back into the same list object rather than replacing the
                // field, so gameFriends keeps its identity.
                if(sortedList.size() > 0 && this.gameFriends != null) {
                    this.gameFriends.clear();
                    this.gameFriends.addAll(sortedList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the sort threw, so the rows still redraw with the new online states.
            this.notifyDataSetChanged();
        }

    }

    public void clearGameFriends() {
        if(this.gameFriends != null) {
            this.gameFriends.clear();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Sorts a copy and writes it back, then always refreshes, so this also acts as the refresh
     * after setFriends. Names are compared by their pinyin with String.compareTo, which orders by
     * character code.
     */
    public void sortFriendsByPinyin() {
        try {
            ArrayList sortedList = new ArrayList(this.friends);
            Collections.sort(sortedList, new Comparator(){
                @Override
                public int compare(Object o1, Object o2) {
                    return comparePinyin((SNSContact)o1, (SNSContact)o2);
                }

                public int comparePinyin(SNSContact f1, SNSContact f2) {
                    String p1 = HanziToPinyin.toPinyin(f1.getShowName());
                    String p2 = HanziToPinyin.toPinyin(f2.getShowName());
                    // A null pinyin on either side compares as an empty string, which sorts it first.
                    if(p1 == null) {
                        p1 = "";
                    }
                    if(p2 == null) {
                        p2 = "";
                    }
                    return p1.compareTo(p2);
                }
            });
            if(sortedList.size() > 0 && this.friends != null) {
                this.friends.clear();
                this.friends.addAll(sortedList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.notifyDataSetChanged();
    }

    /**
     * groupPosition is ignored; childPosition always indexes the app friends list. An out-of-range
     * position throws, while a null entry or null userId gives an empty string.
     */
    public String getFriendId(int groupPosition, int childPosition) {
        SNSContact friend = this.friends.get(childPosition);
        return friend == null?"":friend.userId == null?"":"" + friend.userId;
    }

    /**
     * No bounds check, unlike getTeam and getOfficialAccount, which return null for a position
     * outside the list.
     */
    public CFMContact getGameFriend(int childPosition) {
        return this.gameFriends.get(childPosition);
    }

    public void setTeams(List<CFMContact> teams) {
        this.teams = new ArrayList<>(teams);
    }

    public CFMContact getTeam(int childPosition) {
        return childPosition >= 0 && childPosition < this.teams.size()?this.teams.get(childPosition):null;
    }

    public void clearTeams() {
        if(this.teams != null) {
            this.teams.clear();
        }

        this.notifyDataSetChanged();
    }

    public LMContact getOfficialAccount(int childPosition) {
        return childPosition >= 0 && childPosition < this.officialAccounts.size()?this.officialAccounts.get(childPosition):null;
    }

    /**
     * Setting 4 exposes the official accounts group; any position outside 0 to 3 gets a header
     * without a title and no children.
     */
    public void setGroupCount(int count) {
        this.groupCount = count;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.groupCount;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContactsHeaderLayout groupHeaderView = null;
        if(convertView != null && convertView instanceof ContactsHeaderLayout) {
            groupHeaderView = (ContactsHeaderLayout)convertView;
        } else {
            groupHeaderView = new ContactsHeaderLayout(this.activity);
        }

        if(groupPosition == 2) {
            if(this.friends != null && this.friends.size() != 0) {
                groupHeaderView.setTitle("掌火好友(" + this.friends.size() + ")");
            } else {
                groupHeaderView.setTitle("掌火好友(0)");
            }
        } else if(groupPosition == 0){
            if(this.gameFriends != null && this.gameFriends.size() != 0) {
                groupHeaderView.setTitle("游戏好友(" + this.gameFriends.size() + ")");
            } else {
                groupHeaderView.setTitle("游戏好友(0)");
            }
        } else if(groupPosition == 1) {
            groupHeaderView.setTitle("我的战队(" + this.teams.size() + ")");
        } else if(groupPosition == 3) {
            groupHeaderView.setTitle("官方账号(" + this.officialAccounts.size() + ")");
        }

        groupHeaderView.setAreaInfoVisible(false);
        groupHeaderView.setExpanded(isExpanded);
        return groupHeaderView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(groupPosition == 2) {
            return this.friends == null?0:this.friends.size();
        } else if(groupPosition == 0) {
            return this.gameFriends == null?0:this.gameFriends.size();
        } else if(groupPosition == 1) {
            return this.teams == null?0:this.teams.size();
        } else if(groupPosition == 3){
            return this.officialAccounts == null?0:this.officialAccounts.size();
        }

        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(groupPosition == 0) {
            return this.createGameFriendView(groupPosition, childPosition, isLastChild, convertView, parent);
        } else if(groupPosition == 1) {
            return this.createTeamView(childPosition, convertView, parent);
        } else {
            // Every position other than 0, 1 and 3 falls through to the app friend row, so
            // getChildrenCount must return 0 for any extra group.
            return groupPosition == 3 ? createOfficialAccountView(childPosition, convertView, parent) : this.createFriendView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }

    private View createFriendView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ContactsAdapter.FriendHolder holder;
        // A recycled view is reused only when its tag is a FriendHolder; a view recycled from
        // another row type is inflated afresh.
        if(convertView != null && convertView.getTag() instanceof ContactsAdapter.FriendHolder) {
            holder = (ContactsAdapter.FriendHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.listitem_friend, null);
            holder = new ContactsAdapter.FriendHolder();
            holder.headImage = (RoundedImageView)convertView.findViewById(R.id.iv_head_image);
            holder.nickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(com.tencent.mvc.R.id.checkbox);
            convertView.setTag(holder);
        }

        final int groupPos = groupPosition;
        final SNSContact friend = this.friends.get(childPosition);
        if(friend != null) {
            // Resets the image, name and grade icon before binding, because a recycled row still
            // shows the previous friend until the new images load.
            holder.headImage.setImageResource(R.drawable.image_default_icon);
            holder.nickName.setText("");
            holder.icon.setVisibility(View.INVISIBLE);
            String headUrl = friend.getHeadUrl(0);
            holder.nickName.setText(friend.getShowName());
            if(!TextUtils.isEmpty(headUrl)) {
                ImageLoader.getInstance().displayImage(headUrl, holder.headImage);
            }
            if (friend.getGradeIconUrl() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(friend.getGradeIconUrl(), holder.icon);
            }
            // In select mode the row and head image stop taking clicks, and the check box state
            // comes from disabledIds and then checkedIds.
            if (this.selectMode) {
                holder.headImage.setClickable(false);
                convertView.setClickable(false);
                holder.checkBox.setVisibility(View.VISIBLE);
                if (isDisabled(friend.userId)) {
                    holder.checkBox.setEnabled(false);
                } else {
                    if (this.checkedIds.contains(friend.userId)) {
                        holder.checkBox.setEnabled(true);
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setEnabled(true);
                        holder.checkBox.setChecked(false);
                    }
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.headImage.setClickable(true);
                convertView.setClickable(true);
                // Reports the group and child positions captured at bind time, so the listener
                // receives the position this row was last bound to.
                final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ContactsAdapter.this.longClickListener.onChildLongClick(groupPos, childPosition);
                        return true;
                    }
                };
                convertView.setOnLongClickListener(onLongClickListener);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsAdapter.this.openFriendChat(friend);
                    }
                });
                // Tapping the head image opens the friend's profile, while tapping the rest of the
                // row opens a chat through openFriendChat.
                holder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtils.isEmpty(friend.userId)) {
                            CommentGuestJumperHelp.jumpToGuestProfile(ContactsAdapter.this.activity, friend.userId, "contact");
                        }

                    }
                });
            }
        }
        return convertView;
    }

    /**
     * A null friend or an empty userId opens nothing.
     */
    private void openFriendChat(SNSContact friend) {
        if(friend != null && !TextUtils.isEmpty(friend.userId)) {
            IMSNSChatActivity.launchWithUuid(this.activity, friend.userId);
        }

    }

    /**
     * Reuses the game friend layout, hiding the nickname, online state, level and more icon and
     * showing the team name and member count instead. For a count of 12 the member text reads
     * "(12人)".
     */
    private View createTeamView(int childPosition, View convertView, ViewGroup parent) {
        ContactsAdapter.GameFriendHolder holder = null;
        if(convertView != null && convertView.getTag() instanceof ContactsAdapter.GameFriendHolder) {
            holder = (ContactsAdapter.GameFriendHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.listitem_game_friend, null);
            holder = new ContactsAdapter.GameFriendHolder();
            holder.headImage = (RoundedImageView)convertView.findViewById(R.id.iv_head_image);
            holder.nickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
            holder.onlineState = (TextView)convertView.findViewById(R.id.tv_online_state);
            holder.moreIcon = (ImageView)convertView.findViewById(R.id.iv_more);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            holder.desc = (TextView)convertView.findViewById(R.id.tv_desc);
            holder.teamName = (TextView)convertView.findViewById(R.id.tv_team_name);
            holder.teamMember = (TextView)convertView.findViewById(R.id.tv_team_member);
            convertView.setTag(holder);
        }

        CFMContact contact = this.teams.get(childPosition);
        holder.icon.setVisibility(View.INVISIBLE);
        holder.teamName.setVisibility(View.VISIBLE);
        holder.teamName.setText(contact.userName);
        holder.teamMember.setVisibility(View.VISIBLE);
        holder.teamMember.setText(String.format("(%d人)",
                new Object[]{Integer.valueOf(contact.getMemberCnt())}));
        holder.nickName.setVisibility(View.INVISIBLE);
        holder.moreIcon.setVisibility(View.INVISIBLE);
        holder.onlineState.setVisibility(View.INVISIBLE);
        holder.desc.setVisibility(View.INVISIBLE);
        holder.headImage.setImageResource(R.drawable.battle_team_icon);
        // Clears any head click listener left on a view recycled from a game friend row, which
        // uses the same holder type.
        holder.headImage.setOnClickListener(null);
        holder.headImage.setClickable(false);
        if(!TextUtils.isEmpty(contact.headUrl)) {
            TGPImageLoader.displayImage(contact.headUrl, holder.headImage, R.drawable.battle_team_icon);
        }
        return convertView;
    }

    /**
     * Shows the default icon first, then loads headUrl over it when one is set.
     */
    private View createOfficialAccountView(int childPosition, View convertView, ViewGroup parent) {
        ContactsAdapter.PublicAccountHolder holder = null;
        if(convertView != null && convertView.getTag() instanceof ContactsAdapter.PublicAccountHolder) {
            holder = (ContactsAdapter.PublicAccountHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.listitem_public_account, null);
            holder = new ContactsAdapter.PublicAccountHolder();
            holder.headImage = (RoundedImageView)convertView.findViewById(R.id.iv_head_image);
            holder.nickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
            convertView.setTag(holder);
        }

        LMContact lmContact = this.officialAccounts.get(childPosition);
        holder.nickName.setText(lmContact.userName);
        holder.headImage.setImageResource(R.drawable.image_default_icon);

        if(!TextUtils.isEmpty(lmContact.headUrl)) {
            TGPImageLoader.displayImage(lmContact.headUrl, holder.headImage, R.drawable.image_default_icon);
        }

        return convertView;
    }

    /**
     * Resets every field first, because the same holder type is shared with team rows. A null
     * contact leaves an empty name, hidden status and level, and a head image that ignores taps.
     */
    private View createGameFriendView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContactsAdapter.GameFriendHolder holder = null;
        if(convertView != null && convertView.getTag() instanceof ContactsAdapter.GameFriendHolder) {
            holder = (ContactsAdapter.GameFriendHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.listitem_game_friend, null);
            holder = new ContactsAdapter.GameFriendHolder();
            holder.headImage = (RoundedImageView)convertView.findViewById(R.id.iv_head_image);
            holder.nickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
            holder.onlineState = (TextView)convertView.findViewById(R.id.tv_online_state);
            holder.moreIcon = (ImageView)convertView.findViewById(R.id.iv_more);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            holder.desc = (TextView)convertView.findViewById(R.id.tv_desc);
            holder.teamName = (TextView)convertView.findViewById(R.id.tv_team_name);
            holder.teamMember = (TextView)convertView.findViewById(R.id.tv_team_member);
            convertView.setTag(holder);
        }
        String name = "";
        String headUrl = "";
        holder.desc.setText("");
        holder.onlineState.setVisibility(View.INVISIBLE);
        holder.icon.setVisibility(View.INVISIBLE);
        holder.moreIcon.setVisibility(View.INVISIBLE);
        holder.teamName.setVisibility(View.INVISIBLE);
        holder.teamMember.setVisibility(View.INVISIBLE);
        holder.nickName.setVisibility(View.VISIBLE);

        final CFMContact contact = this.gameFriends.get(childPosition);
        if(contact != null) {
            holder.onlineState.setVisibility(View.VISIBLE);
            name = contact.userName;
            holder.icon.setVisibility(View.VISIBLE);
            holder.desc.setText("");
            holder.icon.setImageResource(R.drawable.rank_level_default_icon);
            // The shown level adds 1 for contacts of type cfcSns. For example, grade 4 becomes
            // "Lv5", and the icon URL is looked up for 5.
            int grade = NumberUtils.getIntValue(Integer.valueOf(contact.getGrade()));
            if(contact.type == ContactMapType.cfcSns.ordinal()) {
                ++grade;
            }

            String iconUrl = MobileBattleUtils.getBigClassImageUrl(NumberUtils.getIntValue(Integer.valueOf(grade)));
            if(!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, holder.icon);
            }

            holder.desc.setText(String.format("Lv%d", new Object[]{Integer.valueOf(grade)}));
            Drawable drawable;
            // Online status depends only on whether the contact's userId is in onlineContacts:
            // green "在线" if present, grey "离线" otherwise. The status drawable goes at the left of
            // the text.
            if(this.onlineContacts.containsKey(contact.userId)) {
                holder.onlineState.setTextColor(this.activity.getResources().getColor(R.color.common_color_7));
                drawable = this.activity.getResources().getDrawable(R.drawable.green_round_bg);
                holder.onlineState.setText("在线");
            } else {
                drawable = this.activity.getResources().getDrawable(R.drawable.gray_round_bg);
                holder.onlineState.setTextColor(this.activity.getResources().getColor(R.color.hint_text_color));
                holder.onlineState.setText("离线");
            }

            holder.onlineState.setCompoundDrawablesWithIntrinsicBounds(drawable, (Drawable)null, (Drawable)null, (Drawable)null);
            headUrl = contact.headUrl;
        }

        holder.nickName.setText(name);
        holder.headImage.setImageResource(R.drawable.image_default_icon);
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contact == null) {
                    return;
                }
                // cfmSnsFriend contacts open the battle page by contact.id; other types open the
                // guest profile by userId.
                if(contact.type == ContactMapType.cfmSnsFriend.ordinal()) {
                    MobileUserBattleActivity.launchByContactId(ContactsAdapter.this.activity, contact.id, "通讯录");
                } else {
                    CommentGuestJumperHelp.jumpToGuestProfile(ContactsAdapter.this.activity, contact.userId, "通讯录");
                }
            }
        });
        if(!TextUtils.isEmpty(headUrl)) {
            ImageLoader.getInstance().displayImage(headUrl, holder.headImage);
        }
        return convertView;
    }

    /**
     * Caches the friend row's child views; it is stored as the view tag, and its type decides
     * whether a recycled view can be reused.
     */
    private static class FriendHolder {
        RoundedImageView headImage;
        TextView nickName;
        ImageView icon;
        CheckBox checkBox;

        private FriendHolder() {
        }
    }

    /**
     * Shared by game friend and team rows, which inflate the same layout and each set every
     * field's visibility when bound.
     */
    private static class GameFriendHolder {
        RoundedImageView headImage;
        TextView nickName;
        TextView onlineState;
        ImageView moreIcon;
        ImageView icon;
        TextView desc;
        TextView teamName;
        TextView teamMember;

        private GameFriendHolder() {
        }
    }

    private static class PublicAccountHolder {
        RoundedImageView headImage;
        TextView nickName;
    }

    /**
     * Gets the group and child positions of a long-pressed app friend row.
     */
    public interface OnChildLongClickListener {
        void onChildLongClick(int groupPosition, int childPosition);
    }
}
