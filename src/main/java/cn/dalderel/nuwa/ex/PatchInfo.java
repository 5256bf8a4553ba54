package cn.dalderel.nuwa.ex;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A patch: the app version it is for and its own revision, where it came from and where it lies.
 * Stored by SharePrefUtil and passed between services in intents.
 */
public class PatchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The app version code the patch is for. */
    public int version;
    /** The patch's own revision for that version. */
    public int reversion;
    public String uinRange;
    public String md5;
    public String localPath;
    public String patchUrl;
    public String desc;
    public String appInnerPath;
    public String installedDexBase64Sha1;
    public boolean isEnable;

    /** No patch: no file inside the app's storage. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(appInnerPath);
    }

    /** "version.reversion", e.g. "9716.2". */
    public String getPatchVersion() {
        return version + "." + reversion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PatchInfo)) {
            return false;
        }
        PatchInfo other = (PatchInfo) o;
        return version == other.version && reversion == other.reversion
                && TextUtils.equals(md5, other.md5) && TextUtils.equals(appInnerPath, other.appInnerPath);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * version + reversion) + (md5 == null ? 0 : md5.hashCode());
    }

    @Override
    public String toString() {
        return "PatchInfo{version=" + version + ", reversion=" + reversion + ", md5=" + md5
                + ", appInnerPath=" + appInnerPath + ", enable=" + isEnable + "}";
    }
}
