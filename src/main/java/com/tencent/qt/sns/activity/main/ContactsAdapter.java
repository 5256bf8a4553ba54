/*
 * Backs an expandable contacts list with three fixed groups: group 0 shows conversations, group 1
 * shows friends, and group 2 shows game friends, where an entry flagged isTeam is kept at index 0
 * and drawn as a team row. The list setters copy the incoming lists and do not redraw, so callers
 * follow them with refresh. The constructor starts a game-area load through a callback, and when
 * areas arrive, onGameAreasLoaded picks one and passes it to selectArea. selectArea stores the
 * area, redraws the list and posts a GameFriendAreaChangeEvent. The game-friend header shows the
 * selected area's name, and clicking it opens a popup whose choice also goes through selectArea.
 */
package com.tencent.qt.sns.activity.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.main.contacts.GameFriendAreaChangeEvent;
import com.tencent.qt.sns.activity.main.contacts.GameFriendInfo;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.activity.user.score.CommonGameAreaPopupWindow;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends CommonExpandableListAdapter {
    /**
     * Child rows of group 1, where a child position is used directly as an index into this list.
     */
    private List<User> friends;
    private List<Conversation> conversations;
    private List<GameFriendInfo> gameFriends;
    /**
     * Area shown in the game-friend header, which stays null until an area is selected; while
     * null, the header shows a placeholder text and gets no click listener.
     */
    private GameAreaEx selectedArea;
    /**
     * Areas from the last successful load, which stay null before that and are handed to the area
     * popup.
     */
    private List<GameAreaEx> gameAreas = null;

    private Activity activity;
    /**
     * Called from every friend row's long click without a null check, so it must be set before
     * friend rows can be long-clicked.
     */
    private ContactsAdapter.OnChildLongClickListener longClickListener;

    public void setOnChildLongClickListener(OnChildLongClickListener mChildLongClickListener) {
        this.longClickListener = mChildLongClickListener;
    }

    public ContactsAdapter(Activity activity) {
        this.activity = activity;
        this.friends = new ArrayList<User>();
        this.conversations = new ArrayList<Conversation>();
        this.gameFriends = new ArrayList<GameFriendInfo>();
        // The load uses the session uuid read at construction time.
        loadGameAreas();
    }

    public void setFriends(List<User> list) {
        // Copies the list, so later changes to the caller's list are not seen here; a null list
        // throws from the ArrayList copy constructor.
        this.friends = new ArrayList<User>(list);
    }

    /**
     * Removes only the first friend whose uuid, as a string, equals the given one, and does not
     * redraw the list.
     */
    public void removeFriend(String uuid){
        if(uuid==null||friends==null){
            return;
        }
        for(int i=0;i<friends.size();i++){
            if(friends.get(i)==null){
                continue;
            }
            if(friends.get(i).uuid==null){
                continue;
            }
            if(uuid.equals(friends.get(i).uuid+"")){
                friends.remove(i);
                return;
            }
        }
    }

    public void setConversations(List<Conversation> list) {
        this.conversations = new ArrayList<Conversation>(list);
    }

    public void setGameFriends(List<GameFriendInfo> gameFriends) {
        // Carries a leading team entry from the current list over to the front of the new one,
        // e.g. current [team, a] and new [b, c] give [team, b, c].
        List<GameFriendInfo> newGameFriends = new ArrayList<GameFriendInfo>(gameFriends);
        // Keep the current team entry at the top of the new list
        if (this.gameFriends != null && this.gameFriends.size() > 0 && this.gameFriends.get(0).isTeam) {
            newGameFriends.add(0, this.gameFriends.get(0));
        }
        this.gameFriends = newGameFriends;
    }

    public void clearGameFriends() {
        if (this.gameFriends != null) {
            this.gameFriends.clear();
        }
        this.notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Uses only childPosition, and returns an empty string when the user or its uuid is null.
     */
    public String getFriendUuid(int groupPosition, int childPosition) {
        User mUser = this.friends.get(childPosition);
        if (mUser == null)
            return "";
        if (mUser.uuid == null)
            return "";
        else
            return "" + mUser.uuid ;
    }

    public Conversation getConversation(int childPosition) {
        return this.conversations.get(childPosition);
    }

    public GameFriendInfo getGameFriend(int childPosition) {
        return this.gameFriends.get(childPosition);
    }

    /**
     * A team entry replaces any team already at index 0, and other entries are appended, e.g.
     * [team1, a] plus team2 gives [team2, a] and plus b gives [team1, a, b]; the list is not
     * redrawn.
     */
    public void addGameFriend(GameFriendInfo gameFriend) {
        if (gameFriend != null) {
            boolean notifyNeeded = gameFriend.isTeam;
            if (this.gameFriends == null) {
                this.gameFriends = new ArrayList<GameFriendInfo>();
            } else if (notifyNeeded && this.gameFriends.size() > 0 && this.gameFriends.get(0).isTeam) {
                this.gameFriends.remove(0);
            }

            if (gameFriend.isTeam)
                this.gameFriends.add(0, gameFriend);
            else
                this.gameFriends.add(gameFriend);
        }
    }

    @Override
    public int getGroupCount() {
        // The group count is fixed, and the group positions 0, 1 and 2 are mapped to data in
        // getGroupView, getChildrenCount and getChildView.
        return 3;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContactsHeaderLayout header = null;
        // A recycled view is reused only if it is a header, so a row of another type is never
        // rebound as a header.
        if (convertView != null && (convertView instanceof ContactsHeaderLayout)) {
            header = (ContactsHeaderLayout) convertView;
        } else {
            header = new ContactsHeaderLayout(activity, false);
        }
        boolean isAreaInfoVisible = false;
        if (groupPosition == 1) {
            if (friends == null || friends.size() == 0)
                header.setTitle("掌火好友(0)");
            else
                header.setTitle("掌火好友(" + friends.size() + ")");
        } else if (groupPosition == 0) {
            if (conversations == null || conversations.size() == 0)
                header.setTitle("我的群组(0)");
            else
                header.setTitle("我的群组(" + conversations.size() + ")");
        } else if (groupPosition == 2) {
            isAreaInfoVisible = true;
            if (gameFriends == null || gameFriends.size() == 0) {
                header.setTitle("游戏好友(0)");
            } else {
                // For example, [team, a, b] gives a title count of 2.
                int actualSize = 0;

                // A leading team entry is not counted as a friend
                if (gameFriends.get(0).isTeam)
                    actualSize = gameFriends.size() - 1;
                else
                    actualSize = gameFriends.size();
                header.setTitle("游戏好友(" + actualSize + ")");
            }
        }
        // Only group 2 shows the area label, and the other groups hide it explicitly, because
        // headers are recycled between groups.
        header.setAreaInfoVisible(isAreaInfoVisible);
        if (isAreaInfoVisible) {
            if (this.selectedArea != null) {
                header.setAreaInfo(CFUserUtil.getAreaName(selectedArea.areaId));
                // The popup is only reachable once an area is selected, and at that point the
                // loaded area list is already present.
                header.areaInfoView.setOnClickListener(areaClickListener);
            } else {
                header.setAreaInfo("暂无大区信息");
            }
        }
        // Sets the arrow from the list's current expanded state on every bind.
        header.setExpanded(isExpanded);
        return header;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any position other than 0 or 1 falls through to the game-friend list, matching the else
        // branch of getChildView.
        if (groupPosition == 1) {
            if (this.friends != null)
                return this.friends.size();

        } else if (groupPosition == 0) {
            if (this.conversations != null)
                return this.conversations.size();
        } else {
            if (this.gameFriends != null)
                return this.gameFriends.size();
        }

        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (groupPosition == 2)
            return getGameFriendView(childPosition, isLastChild, convertView, parent, groupPosition);
        else if (groupPosition == 0)
            return getConversationView(childPosition, isLastChild, convertView, parent, groupPosition);
        else
            return getFriendView(childPosition, isLastChild, convertView, parent, groupPosition);
    }

    private View getFriendView(final int childPosition, boolean isLastChild, View convertView, ViewGroup parent, final int groupPosition) {
        final ContactsAdapter.FriendViewHolder holder;
        // A recycled row is reused only when its tag is a friend holder; otherwise a fresh row is
        // inflated and its holder is stored as the tag.
        if (convertView != null && convertView.getTag() instanceof ContactsAdapter.FriendViewHolder)
            holder = (ContactsAdapter.FriendViewHolder) convertView.getTag();
        else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_friend, null);
            holder = new ContactsAdapter.FriendViewHolder();
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.iv_head_image);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }

        final User user = this.friends.get(childPosition);
        // Resets the avatar, name and grade icon first, so a reused row does not keep the previous
        // friend's data when the user is null or has no avatar.
        holder.headImage.setImageResource(R.drawable.image_default_icon);
        holder.nickName.setText("");
        holder.icon.setVisibility(View.INVISIBLE);
        if (user != null) {
            String headUrl = user.getHeadUrl(0);
            holder.nickName.setText(user.getShowName());
            if (!TextUtils.isEmpty(headUrl)) {
                ImageLoader.getInstance().displayImage(headUrl, holder.headImage);
            }
            // A non-null grade URL shows the icon even when it is empty; a null URL leaves the
            // icon invisible.
            if (user.getGradeIconUrl() != null){
                holder.icon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(user.getGradeIconUrl(), holder.icon);
            }

        }

        // The listeners are set again on every bind, so that a reused row reports its current
        // positions and user.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onChildLongClick(groupPosition, childPosition);
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(user);
            }
        });
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the profile with the source value "contact" only when the user and its uuid
               // are present.
               if (user != null && !TextUtils.isEmpty(user.uuid))
                    UserInfoActivity.startUserInfoByUuidAndSource(activity, user.uuid, "contact");
            }
        });
        return convertView;
    }

    private void openChat(User user) {
        // Does nothing when the user is null or has an empty uuid, so a click on such a row has no
        // effect.
        if (user != null && !TextUtils.isEmpty(user.uuid))
            ChatActivity.startFromUser(activity, user.uuid, user.getShowName(), true);
    }

    private View getConversationView(int childPosition, boolean isLastChild, View convertView, ViewGroup parent, final int groupPosition) {
        final ContactsAdapter.GroupViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ContactsAdapter.GroupViewHolder)
            holder = (ContactsAdapter.GroupViewHolder) convertView.getTag();
        else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_group, null);
            holder = new ContactsAdapter.GroupViewHolder();
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.iv_head_image);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            convertView.setTag(holder);
        }
        // Conversation rows only show a name and an avatar, and get no click or long-click
        // listeners here.
        Conversation conversation = this.conversations.get(childPosition);
        holder.headImage.setImageResource(R.drawable.image_default_icon);
        holder.nickName.setText("");
        if (conversation != null) {
            String headUrl = conversation.headUrl;
            holder.nickName.setText(conversation.getSessionName());
            if (!TextUtils.isEmpty(headUrl))
                ImageLoader.getInstance().displayImage(headUrl, holder.headImage);
        }
        return convertView;
    }

    private View getGameFriendView(int childPosition, boolean isLastChild, View convertView, ViewGroup parent, final int groupPosition) {

        final ContactsAdapter.GameFriendViewHolder holder;
        // A recycled row is reused only when its tag is a game-friend holder, which keeps the
        // three row layouts separate.
        if (convertView != null && convertView.getTag() instanceof ContactsAdapter.GameFriendViewHolder)
            holder = (ContactsAdapter.GameFriendViewHolder) convertView.getTag();
        else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_game_friend, null);
            holder = new ContactsAdapter.GameFriendViewHolder();
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.iv_head_image);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.onlineState = (TextView) convertView.findViewById(R.id.tv_online_state);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.teamName = (TextView) convertView.findViewById(R.id.tv_team_name);
            convertView.setTag(holder);
        }
        // Hides every optional part, so that each branch below only turns on what its row type
        // uses.
        holder.desc.setText("");
        holder.onlineState.setVisibility(View.INVISIBLE);
        holder.icon.setVisibility(View.INVISIBLE);
        holder.moreIcon.setVisibility(View.INVISIBLE);
        holder.teamName.setVisibility(View.INVISIBLE);
        holder.nickName.setVisibility(View.VISIBLE);

        GameFriendInfo info = this.gameFriends.get(childPosition);
        String nickName = "";
        String headUrl = "";
        if (info != null) {
            nickName = info.name;
            headUrl = info.headUrl;
            // A team row shows the prefixed name in teamName and the more icon, and hides the
            // plain name view.
            if (info.isTeam) {
                holder.teamName.setVisibility(View.VISIBLE);
                nickName = String.format("战队:%s", info.name);
                holder.teamName.setText(nickName);
                holder.nickName.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.onlineState.setVisibility(View.VISIBLE);
                nickName = info.name;
                holder.icon.setVisibility(View.VISIBLE);
                holder.desc.setText("");
                holder.icon.setImageResource(R.drawable.rank_level_default_icon);
                // The level goes through NumberUtils.getIntValue, and the same number gives both
                // the icon URL and the "Lv" text.
                String levelUrl = MobileBattleUtils.getBigClassImageUrl(NumberUtils.getIntValue(info.level));
                if (!TextUtils.isEmpty(levelUrl))
                    ImageLoader.getInstance().displayImage(levelUrl, holder.icon);

                holder.desc.setText(String.format("Lv%d", NumberUtils.getIntValue(info.level)));

                Drawable drawable = null;

                // An onlineState of 1 shows the online style, and any other value shows the
                // offline style.
                if (info.onlineState == 1) {
                    holder.onlineState.setTextColor(activity.getResources().getColor(R.color.common_color_7));
                    drawable = activity.getResources().getDrawable(R.drawable.green_round_bg);
                    holder.onlineState.setText("在线");
                } else {
                    drawable = activity.getResources().getDrawable(R.drawable.gray_round_bg);
                    holder.onlineState.setTextColor(activity.getResources().getColor(R.color.hint_text_color));
                    holder.onlineState.setText("离线");
                }
                // Puts the state dot to the left of the state text, sized to the drawable's own
                // bounds.
                holder.onlineState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
        holder.nickName.setText(nickName);
        // The default avatar is set before loading, so it stays when the URL is empty or while the
        // image loads.
        holder.headImage.setImageResource(R.drawable.image_default_icon);
        if (!TextUtils.isEmpty(headUrl))
            ImageLoader.getInstance().displayImage(headUrl, holder.headImage);

        return convertView;
    }

    /**
     * Views of a friend row, kept in the row's tag so that recycling avoids repeated findViewById
     * calls.
     */
    private static class FriendViewHolder {
        RoundedImageView headImage;
        TextView nickName;
        ImageView icon;

    }

    private static class GroupViewHolder {
        RoundedImageView headImage;
        TextView nickName;
    }

    /**
     * Views of a game-friend row, used both for team rows and for single friend rows.
     */
    private static class GameFriendViewHolder {
        RoundedImageView headImage;
        TextView nickName;
        TextView onlineState;
        ImageView moreIcon;
        ImageView icon;
        TextView desc;
        TextView teamName;
    }

    /**
     * Builds a new popup on each click, listing the loaded areas for the current session uuid.
     */
    View.OnClickListener areaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonGameAreaPopupWindow w = new CommonGameAreaPopupWindow(activity);
            w.setAreaList(AuthorizeSession.getInstance().getUuid(), gameAreas);
            w.setOnSelectedListener(new CommonGameAreaPopupWindow.OnSelectedListener() {
                @Override
                public void onAreaSelected(boolean selected, GameAreaEx area) {
                    // A dismissal without a choice leaves the current area unchanged.
                    if (selected)
                        selectArea(area);
                }
            });
            // Preselects the current area's id, or nothing when no area is selected.
            w.showWithSelection(v,
                    selectedArea != null ? selectedArea.areaId : null);
        }
    };
    /**
     * Only a successful result with a non-null list is applied; loading-state changes and timeouts
     * are ignored, so selectedArea can stay null.
     */
    private void loadGameAreas() {
        GameAreaLoadManager loader = new GameAreaLoadManager(AuthorizeSession.getInstance().getUuid());
        loader.loadAreas(new GameAreaLoadManager.LoaderCallback() {

            @Override
            public void onResult(boolean success, List<GameAreaEx> areas) {
                if (success && areas != null)
                    onGameAreasLoaded(areas);
            }

            @Override
            public void onLoading(boolean bLoading) {
            }

            @Override
            public void onTimeout() {
            }
        });

    }

    /**
     * Keeps an existing selection, or else chooses the saved area for the session uuid, or else
     * the first area; e.g. saved id 5 among areas [3, 5] picks 5, and saved id 7 picks 3.
     */
    public void onGameAreasLoaded(List<GameAreaEx> areas) {
        if (areas == null)
            return;

        gameAreas = areas;
        GameAreaEx target = selectedArea;
        // Without a current selection, prefer the saved area, else the first one
        if (target == null && gameAreas != null && gameAreas.size() > 0) {
            // The -1 default is passed for the case where no area is saved.
            int areaId = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getUuid(), -1);
            for (GameAreaEx area : gameAreas) {
                if (area.areaId == areaId) {
                    target = area;
                    break;
                }
            }

            if (target == null)
                target = gameAreas.get(0);
        }
        // The target is only null when nothing was selected before and the area list is empty; an
        // existing selection is selected again, which redraws and posts the event again.
        if (target != null) {
            selectArea(target);
        }
    }

    /**
     * The area must not be null, because its areaId is read; the header is redrawn before the
     * event is posted.
     */
    private void selectArea(GameAreaEx area) {
        selectedArea = area;
        notifyDataSetChanged();
        GameFriendAreaChangeEvent event = new GameFriendAreaChangeEvent();
        event.areaId = area.areaId;
        NotificationCenter.getInstance().postEvent(event);
    }
    /**
     * Receives group and child positions of a long-clicked friend row; other row types do not
     * report long clicks.
     */
    public interface OnChildLongClickListener {
        void onChildLongClick(int groupPos, int childPos);
    }
}
