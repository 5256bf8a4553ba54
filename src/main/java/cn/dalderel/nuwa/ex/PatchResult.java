package cn.dalderel.nuwa.ex;

import java.io.Serializable;

/**
 * The outcome of installing a patch, passed to the result service in an intent.
 */
public class PatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isSuccess;
    public long costTime;
    public Throwable e;
    public PatchInfo patchInfo;

    @Override
    public String toString() {
        return "PatchResult{success=" + isSuccess + ", costTime=" + costTime + ", patchInfo=" + patchInfo
                + (e != null ? ", error=" + e : "") + "}";
    }
}
