/*
 * Puts a patch dex or apk at the front of the app class loader's dexElements array so its classes
 * are found before same-named originals. loadPatchDex checks that the file exists and uses the
 * private "dex" directory as the optimized output directory. It then dispatches by SDK level to
 * one of three nested injectors, and below 14 it does nothing. Each injector reads the loader's
 * pathList, builds elements for the patch file reflectively, and passes them to
 * combineDexElements, which prepends them. The V19 and V23 injectors rethrow any failure,
 * including the first suppressed IOException, through sneakyThrow without declaring it.
 */
package cn.dalderel.nuwa.ex.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.dalderel.nuwa.ex.PatchLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 将补丁dex加载到classLoader前端
 */


public class DexUtil {

    public static void loadPatchDex(Context context, String patchLibPath) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // A missing patch file is logged and ignored rather than thrown.
        if (!fileExists(patchLibPath)) {
            PatchLogger.error("DexUtil", "patchLibPath:" + patchLibPath + " does not exist");
            return;
        }

        ArrayList<File> additionalClassPathEntries = new ArrayList<>();
        additionalClassPathEntries.add(new File(patchLibPath));

        // getDir creates the app-private directory if absent; FileUtil.getPatchDexFile names its
        // patch file in this same directory.
        File optimizedDirectory = getDexDir(context);

        ClassLoader classLoader = context.getClassLoader();
        // SDK 23 and up uses makePathElements, 19 to 22 the makeDexElements variant with a
        // suppressed-exceptions list, and 14 to 18 the two-argument makeDexElements.
        if (Build.VERSION.SDK_INT >= 23) {
            PathInjectorV23.injectDexElements(classLoader, additionalClassPathEntries, optimizedDirectory);
        } else if (Build.VERSION.SDK_INT >= 19) {
            DexInjectorV19.injectDexElements(classLoader, additionalClassPathEntries, optimizedDirectory);
        } else if (Build.VERSION.SDK_INT >= 14) {
            DexInjectorV14.injectDexElements(classLoader, additionalClassPathEntries, optimizedDirectory);
        }

    }

    private static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static File getDexDir(Context context) {
        return context.getDir("dex", Context.MODE_PRIVATE);
    }


    /**
     * 反射得到字段，沿父类向上查找，反射比较耗时
     *
     * @throws NoSuchFieldException
     */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        // The search starts at the instance's runtime class and walks up, so fields declared on a
        // base class are still found, and the declaration closest to the concrete class wins.
        Class clazz = instance.getClass();

        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }

            clazz = clazz.getSuperclass();
        }

        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }


    /**
     * 更新数组，将数组2添加到数组1前端
     *
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    public static void combineDexElements(Object instance, String fieldName, Object[] patchElements) throws IllegalAccessException, NoSuchFieldException {
        // Example: with 3 original elements and 1 patch element the new array has length 4, with
        // the patch at index 0 and the originals at 1 to 3. Calling this again prepends again, so
        // entries pile up.
        Field jlrField = findField(instance, fieldName);
        Object[] originalElements = (Object[]) jlrField.get(instance);

        // The array is built with the original's component type so the field accepts it on set.
        Object[] combined = (Object[]) Array.newInstance(originalElements.getClass().getComponentType(), originalElements.length + patchElements.length);
        System.arraycopy(patchElements, 0, combined, 0, patchElements.length);
        System.arraycopy(originalElements, 0, combined, patchElements.length, originalElements.length);

        jlrField.set(instance, combined);
        Log.d("DexUtil", "combineArray size:" + combined.length + ", patchDexElements:" + patchElements.length);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions pass through;
        // the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }


    /**
     * Uses the two-argument makeDexElements(ArrayList, File), and reflective exceptions propagate
     * as declared.
     */
    private static final class DexInjectorV14 {
        private static void injectDexElements(ClassLoader classLoader, List<File> additionalClassPathEntries, File optimizedDirectory) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Field pathListField = PatchReflectUtil.findField(classLoader.getClass(), "pathList");
            Object dexPathList = pathListField.get(classLoader);

            // Copied into an ArrayList because the reflected signature expects ArrayList exactly.
            ArrayList<File> legacyDexFileList = new ArrayList<>(additionalClassPathEntries);
            Object[] patchDexElements = makeDexElements(dexPathList, legacyDexFileList, optimizedDirectory);

            DexUtil.combineDexElements(dexPathList, "dexElements", patchDexElements);
        }


        private static Object[] makeDexElements(Object dexPathList, ArrayList<File> files, File optimizedDirectory) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Method makeDexElementsMethod = PatchReflectUtil.findMethod(dexPathList.getClass(), "makeDexElements", ArrayList.class, File.class);

            return (Object[]) makeDexElementsMethod.invoke(dexPathList, files, optimizedDirectory);
        }
    }


    /**
     * 将dex补丁文件置于ClassLoader内dexElements数组的前排
     */
    private static final class DexInjectorV19 {
        private static void injectDexElements(ClassLoader baseDexClassLoader, List<File> additionalClassPathEntries, File optimizedDirectory) {
            try {
                Field pathListField = PatchReflectUtil.findField(baseDexClassLoader.getClass(), "pathList");
                Object dexPathList = pathListField.get(baseDexClassLoader);

                ArrayList<File> legacyDexFileList = new ArrayList<>(additionalClassPathEntries);

                // The runtime method records IOExceptions here instead of throwing; they are
                // checked only after combining, so the patch elements are already prepended when
                // one is rethrown.
                ArrayList<IOException> suppressedExceptions = new ArrayList<>();
                Object[] patchDexElements = makeDexElements(dexPathList, legacyDexFileList, optimizedDirectory, suppressedExceptions);

                //通过字段反射的方式，加载patch
                DexUtil.combineDexElements(dexPathList, "dexElements", patchDexElements);

                if (suppressedExceptions.size() > 0) {
                    // Only the first suppressed exception is logged, because its throw leaves the
                    // loop and the catch below rethrows it.
                    for (IOException e : suppressedExceptions) {
                        Log.w("DexUtil", "Exception in makeDexElement", e);
                        throw e;
                    }
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }

        }


        /**
         * 辅助函数：通过反射调用DexPathList的makeDexElements
         *
         * @throws IllegalAccessException
         * @throws NoSuchMethodException
         * @throws InvocationTargetException
         */
        private static Object[] makeDexElements(Object dexPathList,ArrayList<File> files/*传进去的文件*/,
                                               File optimizedDirectory, ArrayList<IOException> suppressedExceptions) throws IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {

            Method makeDexElementsMethod;
            try {
                // Tries (ArrayList, File, ArrayList) and then (List, File, List), because
                // findMethod matches parameter types exactly.
                makeDexElementsMethod = PatchReflectUtil.findMethod(dexPathList.getClass(), "makeDexElements",
                        ArrayList.class, File.class, ArrayList.class);
            } catch (NoSuchMethodException e) {
                Log.e("DexUtil", "NoSuchMethodException: makeDexElements(ArrayList,File,ArrayList) failure");
                try {
                    makeDexElementsMethod = PatchReflectUtil.findMethod(dexPathList.getClass(), "makeDexElements",
                            List.class, File.class, List.class);
                } catch (NoSuchMethodException e1) {
                    Log.e("DexUtil", "NoSuchMethodException: makeDexElements(List,File,List) failure");
                    throw e1;
                }
            }

            return (Object[]) makeDexElementsMethod.invoke(dexPathList, files, optimizedDirectory, suppressedExceptions);
        }
    }


    /**
     * 将dex补丁文件置于ClassLoader前段
     */
    private static final class PathInjectorV23 {
        private static void injectDexElements(ClassLoader loader, List<File> files, File optimizedDirectory)  {
            try {
                Field pathListField = PatchReflectUtil.findField(loader.getClass(), "pathList");

                Object dexPathList = pathListField.get(loader);

                ArrayList<IOException> suppressedExceptions = new ArrayList<>();
                // files is copied into a new ArrayList so either reflected signature shape accepts
                // it.
                Object[] patchDexElements = makePathElements(dexPathList, new ArrayList<>(files), optimizedDirectory, suppressedExceptions);

                /**
                 * elements，这个成员变量是dexPathList的成员变量
                 */
                DexUtil.combineDexElements(dexPathList, "dexElements", patchDexElements);

                // As in the V19 injector, the elements are already prepended before the first
                // suppressed exception is thrown.
                if (suppressedExceptions.size() > 0) {
                    for (IOException e : suppressedExceptions) {
                        Log.w("DexUtil", "Exception in makePathElement", e);
                        throw e;
                    }
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }

        }

        /**
         * Fallback chain: makePathElements(List,File,List), then (ArrayList,File,ArrayList), then
         * the V19 makeDexElements lookup with both of its shapes; NoSuchMethodException escapes
         * only when all four fail.
         */
        private static Object[/*Element[]*/] makePathElements(Object dexPathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

            Method makeDexElementsMethod;
            try {
                makeDexElementsMethod = PatchReflectUtil.findMethod(dexPathList.getClass(), "makePathElements",
                        List.class, File.class, List.class);
            } catch (NoSuchMethodException e) {
                Log.e("DexUtil", "NoSuchMethodException: makePathElements(List,File,List) failure");
                try {
                    makeDexElementsMethod = PatchReflectUtil.findMethod(dexPathList.getClass(), "makePathElements",
                            ArrayList.class, File.class, ArrayList.class);
                } catch (NoSuchMethodException e1) {
                    Log.e("DexUtil", "NoSuchMethodException: makeDexElements(ArrayList,File,ArrayList) failure");
                    try {
                        Log.e("DexUtil", "NoSuchMethodException: try use v19 instead");
                        return DexUtil.DexInjectorV19.makeDexElements(dexPathList, files, optimizedDirectory, suppressedExceptions);
                    } catch (NoSuchMethodException e2) {
                        Log.e("DexUtil", "NoSuchMethodException: makeDexElements(List,File,List) failure");
                        throw e2;
                    }
                }
            }

            return (Object[]) makeDexElementsMethod.invoke(dexPathList, files, optimizedDirectory, suppressedExceptions);
        }
    }


}
