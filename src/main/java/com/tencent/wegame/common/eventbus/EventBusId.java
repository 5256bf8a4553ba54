/*
 * Groups the string keys for topics and payload parameters by feature area, along with a
 * ShareSource enum.
 */
package com.tencent.wegame.common.eventbus;

public interface EventBusId {

  /**
   * These strings can be passed as topics to WGEventBus.post, which matches handlers by string
   * equality, so two constants with equal values would reach the same subscribers.
   */
  interface Login {

    String ID_LOGIN_QQ_STATUS_CHANGED = "id_login_qq_status_changed";
    String PARAM_IS_LOGINED = "param_is_logined";
  }

  /**
   * Map download topics: the name and rate parameters go with the rate topic, and start, finish
   * and delete are separate topics.
   */
  interface Map {

    String ID_MAP_DOWNLOAD_RATE = "map_download_rate";
    String PARAM_DOWNLOAD_NAME = "param_download_name";
    String PARAM_DWONLOAD_RATE = "param_download_rate";

    String ID_MAP_DOWNLOAD_START = "map_download_start";
    String ID_MAP_DOWNLOAD_FINISH = "map_download_finish";
    String ID_MAP_DWONLOAD_DELETE = "map_download_delete";
  }

  interface Hall {

    String TOPIC_HALL_PREPARED = "Topic_Hall_Prepared";
    String TOPIC_PUSH_SWITCH_CHANGED = "Topic_Push_Switch_Changed";
  }

  interface Setting {

    String SETTING_LANGUAGE_CHANGED = "Setting_Language_Changed";// 语言设置改变
  }

  interface Share {

    String SHARE_RESULT_SUCCESS = "Share_Result_Success"; // 分享成功

    /**
     * Distinguishes where a share came from; SHARE_SOURCE_NULL stands for no source.
     */
    enum ShareSource {
      SHARE_SOURCE_NULL,
      SHARE_SOURCE_INFO,
      SHARE_SOURCE_VIDEO, // video
      SHARE_SOURCE_BATTLE // 对战信息
    }
  }

  interface Account_Bind {

    String ACCOUNT_BIND_STEAM_ACCOUNT = "Account_Bind_Steam_Account";

    String ACCOUNT_BIND_GAME_ROLE = "Account_Bind_Game_Role";

    String ACCOUNT_BIND_DELETE_BIND = "Account_Bind_Delete_Bind";

  }

  interface Comment {

    String COMMENT_LIST_CHANGE = "comment_list_change";

    String COMMENT_FAVOR_SWITCH = "news_favor_switch";

    String COMMENT_FAVOR_CHANGE = "news_favor_change";

    /**
     * Parameter keys that travel with the comment topics.
     */
    String PARAM_TOPIC_ID = "topic_id";

    String PARAM_IS_FAVOR = "is_favor";
  }

  interface NotifyMessage {

    String PARAM_MESSAGE_COUNT = "message_count";

    String NOTIFY_NEW_MESSAGE = "notify_new_message";

    String LOAD_NEW_MESSAGE = "load_new_message";

    String SWITCH_MAIN_TAB_INDEX = "switch_main_tab_index";
  }

  interface GameSelect {
    /**
     * Keys for game selection payloads; the three entries after them are topics.
     */
    String PARAM_BUIZ = "buiz";
    String PARAM_APP_ID = "app_id";

    String GAME_SELECT_NEW_GANME_NOTIFY = "game_select_new_ganme_notify";
    String GAME_SELECT_CHANGED_NOTIFY = "game_select_changed_notify";
    String GAME_SELECT_TAB_CHANGED_NOTIFY = "game_select_tab_changed_notify";
  }

  interface LiteAv {
    String VIDEO_RECORD_SUCCESS = "videoRecordSuccess";
  }

}
