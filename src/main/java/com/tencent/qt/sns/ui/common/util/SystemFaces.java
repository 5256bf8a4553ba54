package com.tencent.qt.sns.ui.common.util;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in chat faces. Face n of type 1 is the drawable named "smiley_n"; a face whose
 * drawable is missing has resource id 0, for which callers show smiley_0.
 */
public class SystemFaces {
    /**
     * Number of faces of the system set (type 1).
     */
    private static final int SYSTEM_FACE_COUNT = 69;

    private static final SparseArray<List<SFItem>> facesByType = new SparseArray<List<SFItem>>();

    public static class SFItem {
        public final int id;
        public final int resId;

        public SFItem(int id, int resId) {
            this.id = id;
            this.resId = resId;
        }
    }

    /**
     * Looks up the drawables of a face set once; later calls keep the loaded list.
     */
    public static synchronized void load(int type) {
        if (facesByType.get(type) != null) {
            return;
        }
        Context context = CFContext.getContext();
        List<SFItem> faces = new ArrayList<SFItem>();
        if (type == 1) {
            for (int i = 0; i < SYSTEM_FACE_COUNT; i++) {
                int resId = context.getResources().getIdentifier("smiley_" + i, "drawable", context.getPackageName());
                faces.add(new SFItem(i, resId));
            }
        }
        facesByType.put(type, faces);
    }

    public static synchronized List<SFItem> getFaces(int type) {
        load(type);
        return facesByType.get(type);
    }

    /**
     * The drawable of a system face, or 0 when the index is out of range or has no drawable.
     */
    public static int getFaceResId(int index) {
        List<SFItem> faces = getFaces(1);
        if (index < 0 || index >= faces.size()) {
            return 0;
        }
        return faces.get(index).resId;
    }
}
