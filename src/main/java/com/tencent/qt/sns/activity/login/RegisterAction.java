/*
 * Registers a new user: it sends the profile update, uploads a default head picture chosen by
 * gender and read from the app's assets, and reports the outcome through one Callback. The chain
 * runs register, then readAssetBitmap, then the upload, and, on a zero upload code, a network
 * reload of the user through DataCenter. The callback fires once, at the end of whichever branch
 * is taken.
 */
package com.tencent.qt.sns.activity.login;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qt.alg.util.IOUtils;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.pic.CAbsImageUploader;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.utils.ImageUploadHelper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class RegisterAction {
    public Context mContext;
    /**
     * Receives the outcome; every branch of register checks it for null, so it may be null.
     */
    private Callback mCallback;

    public RegisterAction(Context context, Callback callback){
        this.mContext = context;
        this.mCallback = callback;
    }

    public interface Callback {
        public void onResult(boolean isSuccess);
    }

    public void register(User user) {
        AccountProfile accountProfile = new AccountProfile();
        user.isFirstLogin = false;

        // Gender 1 picks the male default picture; any other value picks the other one.
        int isMan = user.gender == 1 ? 1 : 0;
        String defaultPicPath = AccountProfile.defaultHeadPath(AccountProfile.findIndexWithFlag(isMan == 1));
        Bitmap defaultPic = readAssetBitmap(defaultPicPath);

        // The profile request is sent independently of the picture upload; nothing here waits for
        // its result.
        accountProfile.requestSetUserProfile(AuthorizeSession.getInstance().getUin(), user, null);

        if(defaultPic != null) {
            ImageUploadHelper.uploadBitmap(mContext, defaultPic, new CAbsImageUploader.Callback() {
                @Override
                public void onCompleted(int code, Object result) {
                    // Code 0 means the upload finished, and the user is then reloaded from the
                    // network; the error path, the state-change path and a nonzero code all report
                    // true.
                    if(code == 0) {
                        DataCenter.getInstance().getUser(user.uuid, new DataCenter.DataListener(){

                            @Override
                            public void onError(int errorCode) {
                                if (mCallback != null) {
                                    mCallback.onResult(true);
                                }
                            }

                            @Override
                            public void onDataStateChanged(BaseCacheData baseCacheData, BaseCacheData.DataState dataState) {
                                if (mCallback != null) {
                                    mCallback.onResult(true);
                                }
                            }
                        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
                    } else {
                        if (mCallback != null) {
                            mCallback.onResult(true);
                        }
                    }
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        } else {
            // Only a default picture that could not be read or decoded reports false.
            if (mCallback != null) {
                mCallback.onResult(false);
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; closeQuietly in finally releases
     * the stream even when open or decode throws.
     */
    private Bitmap readAssetBitmap(String path) {
        Bitmap defaultPic = null;
        AssetManager am = mContext.getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(path);
            defaultPic = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            // a missing or unreadable asset yields no bitmap
        } finally {
            IOUtils.closeQuietly((Closeable) is);
        }

        return defaultPic;
    }
}
