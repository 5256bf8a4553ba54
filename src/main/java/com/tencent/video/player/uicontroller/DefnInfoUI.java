/*
 * Holds one definition option's display name, code, level and VIP flag. Level and vip have setters
 * only, so this class never reads them back.
 */
package com.tencent.video.player.uicontroller;

public class DefnInfoUI {
    // 清晰度名字
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    // 清晰度code
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // 比特率
    public void setLevel(int level) {
        this.level = level;
    }
    private int level;

    // 是否会员清晰度
    public void setVip(int vip) {
        this.vip = vip;
    }
    private int vip;

    private String name;
    private String code;
}
