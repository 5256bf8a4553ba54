/*
 * Groups statistics event names into nested interfaces by feature area, such as sessions, friends,
 * login, news, instant messaging, video, mobile features and many others. Every nested interface
 * shown declares no members, so each acts only as a namespace that other code can refer to by a
 * qualified name, for example MtaContant.Mobile.WeaponWiki. Some areas nest a further level for
 * sub-features.
 */
package com.tencent.qt.sns.mta;

public interface MtaContant {
    interface Session {
    }

    interface Friends {
    }

    interface Startup {
    }

    interface Login {
    }

    interface UserInfo {
    }

    interface Setting {
    }

    interface LOUDOU_LOGIN_AND_REGISTER {
    }

    interface LOUDOU_LOGOUT{
    }

    interface LOUDOU_COMMON {
    }

    interface LOUDOU_FRIEND_SUGGEST {
    }

    interface NEW_LOGIN {
    }

    interface FeedBack{
    }

    /**
     * The news area has one sub-group, for short video.
     */
    interface NEWS{
        interface SHORT_VIDEO {
        }
    }

    interface NEWS_COMMENT{
    }

    /**
     * Instant messaging is split into four sub-groups, one of which covers conversations and
     * another contacts.
     */
    interface IM{
        interface XIAOYUE{
        }
        interface Menu{
        }
        interface Conversation {
        }
        interface Contact{
        }
    }

    interface BAIKE{
    }

    interface USER{
    }

    interface CF_MAP{
    }

    interface PROMOTION_POP{
    }

    interface COMPETITION{
    }

    interface HERO_TIME{
    }

    interface GUESS{
    }

    interface GUN_RANK{
    }

    interface VIP{
    }

    interface CFTEAM{
    }

    interface COMMUNITY_EVENT{
    }

    interface BATTLE{
    }

    interface MISSION{
    }

    interface HONOUR{
    }

    /**
     * A top-level group distinct from IM.Contact; because of nesting, the two names do not
     * collide.
     */
    interface CONTACT{
    }

    interface PUBLIC_ACCOUNT{
    }

    interface BIG_LOGO {
    }

    interface BASECAMP_EVENT{
    }

    interface CF_HELPER_EVENT{
    }

    interface MESSAGE_EVENT{
    }

    interface WEB_EVENT{
    }

    interface Voucher{
    }

    interface DAILY_WORK{
    }

    interface ARMY_STORE{
    }

    interface CRAZYZONE_EVENT{
    }
    interface GRABZONE{
    }
    interface FREEZEID{
    }

    interface NEAR_CHAT_EVENT{
    }

    interface Growth{
    }

    interface LuckyMoney{
    }

    interface NewsEvent {
    }

    interface AccountManage{
    }

    interface Lottery {
    }

    interface NewsSearch {
    }

    interface NewsCollect {
    }

    /**
     * Mobile features are grouped into battle, warehouse, weapon wiki and collector sub-groups.
     */
    interface Mobile {
        interface Battle {
        }

        interface WareHouse {
        }

        interface WeaponWiki {
        }

        interface Collector {
        }
    }

    interface ChatRoom {
    }

    interface VIDIEO{

    }
    interface VIDEO_DOWNLOAD{

    }

    interface MINE{

    }

    interface Play{
    }
}
