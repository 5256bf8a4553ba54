/*
 * One shop item with name, label, count and an image. getImageUrl picks the image folder and file
 * extension from category.
 */
package com.tencent.qt.sns.cfvoucher;

import android.text.TextUtils;

public class VoucherWeapon {
    public String description;
    public String imageName;
    public String label;
    public String category;  // daojv, juese, wuqi
    public String weaponName;
    public int count;

    /**
     * Each of the three known categories maps to its own folder, and props use a jpg extension
     * while the others use png. An empty or unrecognized category returns an empty string. For
     * example, category wuqi with imageName ak gives ak.png in the weapon folder.
     */
    public String getImageUrl() {
        String url = "";
        if(TextUtils.isEmpty(category)) return "";
        switch (category) {
            case "wuqi":
                url = String.format("http://img.example/images/cf_weapon/%s.png", imageName);
                break;
            case "juese":
                url = String.format("http://img.example/images/cf_role/%s.png", imageName);
                break;
            case "daojv":
                url = String.format("http://img.example/images/cf_prop/%s.jpg", imageName);
        }
        return url;
    }
}
