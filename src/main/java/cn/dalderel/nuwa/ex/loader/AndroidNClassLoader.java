/*
 * Swaps an app's PathClassLoader for an instance of this subclass that takes over the original
 * loader's internal path list. migratePathList builds an instance with an empty dex path and
 * points the original DexPathList's definingContext at it. It then moves that path list into the
 * new loader and rebuilds dexElements from each element's DexFile path through makePathElements.
 * install then records the new loader as the thread context loader and as the loader held in the
 * context's mPackageInfo. The findClass and findLibrary overrides only delegate to the superclass.
 */
package cn.dalderel.nuwa.ex.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import cn.dalderel.nuwa.ex.util.PatchReflectUtil;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Workaround for Android N
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AndroidNClassLoader extends PathClassLoader {

    /**
     * Static and shared by every instance; each migratePathList call appends the DexFile of every
     * existing element, so repeated installs keep adding entries.
     */
    static ArrayList<DexFile> dexFiles = new ArrayList<>();

    /**
     * Holds the loader passed as parent, which in install is the app's original PathClassLoader.
     */
    ClassLoader parentLoader;

    public AndroidNClassLoader(String dexPath, ClassLoader parent) {
        super(dexPath, parent);
        this.parentLoader = parent;
    }

    private static AndroidNClassLoader migratePathList(PathClassLoader classLoader) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // The empty dex path means the new loader owns no dex files of its own until the original
        // path list is moved into it below.
        AndroidNClassLoader patchClassLoader = new AndroidNClassLoader("", classLoader);
        Field pathListField = PatchReflectUtil.findField(PathClassLoader.class, "pathList");
        Object pathList = pathListField.get(classLoader);
        Field definingContextField = PatchReflectUtil.findField(pathList.getClass(), "definingContext");
        // Makes the path list name the new loader as its defining context before the list is
        // handed over.
        definingContextField.set(pathList, patchClassLoader);
        // pathList is declared on an ancestor of PathClassLoader and findField walks superclasses,
        // so the same field is found from this subclass; after the set, both loaders reference one
        // path list object.
        Field pathListFiled = PatchReflectUtil.findField(AndroidNClassLoader.class, "pathList");
        pathListFiled.set(patchClassLoader, pathList);
        List<File> files = new ArrayList<>();

        Field dexElementsField = PatchReflectUtil.findField(pathList.getClass(), "dexElements");
        Object[] ndex = (Object[]) dexElementsField.get(pathList);

        // Gathers the file behind each element's DexFile; this expects every element to carry a
        // non-null dexFile field.
        for (Object o : ndex) {
            Field dexFileField = PatchReflectUtil.findField(o.getClass(), "dexFile");
            DexFile dexFile = (DexFile) dexFileField.get(o);
            File f = new File(dexFile.getName());
            files.add(f);
            dexFiles.add(dexFile);
        }
        Method makePathsMethod = PatchReflectUtil.findMethod(pathList.getClass(), "makePathElements", List.class, File.class, List.class);
        // Called with a null optimized directory and a fresh suppressed-exceptions list that is
        // never read afterwards; the returned array replaces dexElements.
        Object[] array = (Object[]) makePathsMethod.invoke(pathList, files, null, new ArrayList<>());
        dexElementsField.set(pathList, array);
        return patchClassLoader;
    }

    /**
     * mPackageInfo is looked up from the concrete context class upward, so a context whose
     * hierarchy lacks it ends in NoSuchFieldException.
     */
    private static void setPackageClassLoader(Context context, ClassLoader cl) throws IllegalAccessException, NoSuchFieldException {
        Field mPackageInfoField = PatchReflectUtil.findField(context.getClass(), "mPackageInfo");
        Object mPackageInfo = mPackageInfoField.get(context);

        Field mClassLoaderField = PatchReflectUtil.findField(mPackageInfo.getClass(), "mClassLoader");
        Thread.currentThread().setContextClassLoader(cl);
        mClassLoaderField.set(mPackageInfo, cl);
    }


    /**
     * The path list must be migrated first because setPackageClassLoader only publishes the loader
     * that migratePathList returns.
     */
    public static AndroidNClassLoader install(PathClassLoader classLoader, Context context) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        AndroidNClassLoader patchClassLoader = migratePathList(classLoader);
        setPackageClassLoader(context, patchClassLoader);
        return patchClassLoader;
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }

    @Override
    public String findLibrary(String name) {
        return super.findLibrary(name);
    }

}
