/*
 * Finds .dex files in the app's private patch directory and splices their class entries in front
 * of the app class loader's own, so classes in a patch are found before the app's copies. It
 * reaches the loader's internals by reflection: the pathList field of BaseDexClassLoader, then the
 * dexElements array of DexPathList. For each patch, it reads both element arrays, concatenates
 * them with the patch first, and writes the merged array back into the app loader's path list. The
 * Context overload catches and prints every failure, while the overload taking a ready
 * DexClassLoader throws it to the caller.
 */
package com.dallerio.component.utils;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class DexPatcher {

    public static final String PATCH_DEX_PATH = "patch_dex";
    public static final String DEX_FILE_EXTENSION = ".dex";

    public static final String PATCH_DEX = "patch.dex";

    private static final String DEX_ELEMENTS = "dexElements";

    private static final String BASE_DEX_CLASSLOADER_CLASS = "dalvik.system.BaseDexClassLoader";
    private static final String PATH_LIST_CLASS = "dalvik.system.DexPathList";

    private static final String OPTIMIZED_PATH = "optimized";
    private static final String PATH_LIST = "pathList";

    public static void patch(Context context) {
        try {
            // getDir creates this directory when absent; patch files must sit directly in it, and
            // the optimized subdirectory holds DexClassLoader's optimized output.
            File patchDexFileDir = context.getDir(PATCH_DEX_PATH, Context.MODE_PRIVATE);
            File optimizedDirectory = new File(patchDexFileDir, OPTIMIZED_PATH);
            if (!optimizedDirectory.exists()) {
                optimizedDirectory.mkdirs();
            }
            // The listing also contains the optimized subdirectory, which the extension check
            // below skips.
            File[] dexFileList = patchDexFileDir.listFiles();
            for (File dexFile : dexFileList) {
                if (dexFile.getName().endsWith(DEX_FILE_EXTENSION)) {
                    // This loader serves only to parse the file into dex elements; its parent is
                    // the app loader.
                    DexClassLoader patchClassLoader = new DexClassLoader(dexFile.getAbsolutePath(), optimizedDirectory.getAbsolutePath(), null, context.getClassLoader());
                    // The app's array is reread on each pass, so patches stack: starting from [A],
                    // patch p1 gives [p1, A], then p2 gives [p2, p1, A].
                    Object oldDexElements = DexPatcher.getDexElements(context.getClassLoader());
                    Object newDexElements = DexPatcher.getDexElements(patchClassLoader);
                    Object mergeDexElements = DexPatcher.combineDexElements(oldDexElements, newDexElements);
                    Object pathList = DexPatcher.getPathList(context.getClassLoader());

                    // The whole field is replaced with a fresh array rather than the existing
                    // array being modified, since its length changes.
                    DexPatcher.setFieldValue(pathList, "dexElements", mergeDexElements);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void patch(DexClassLoader dexClassLoader, ClassLoader appClassLoader) throws Exception {
        Object mergeDexElements;
        Object oldDexElements = getDexElements(appClassLoader);
        Object newDexElements = getDexElements(dexClassLoader);
        mergeDexElements = combineDexElements(oldDexElements, newDexElements);

        Object pathList = getPathList(appClassLoader);
        Reflector.with(pathList).field(DEX_ELEMENTS).set(mergeDexElements);
    }

    // New elements go first so that patched classes are found before the original ones.
    private static Object combineDexElements(Object oldDexElements, Object newDexElements) {
        // The element type comes from the app's array, so the result matches the field's declared
        // array type.
        Class<?> componentType = oldDexElements.getClass().getComponentType();
        int newDexSize = Array.getLength(newDexElements);
        int oldDExInfoSize = Array.getLength(oldDexElements);
        int allDexLength = newDexSize + oldDExInfoSize;
        Object allDexInfoArray = Array.newInstance(componentType, allDexLength);

        // Example: one new and two old elements give length 3; index 0 takes new[0], indices 1 and
        // 2 take old[0] and old[1].
        for (int index = 0; index < allDexLength; index++) {
            if (index < newDexSize) {
                Array.set(allDexInfoArray, index, Array.get(newDexElements, index));
            } else {
                Array.set(allDexInfoArray, index, Array.get(oldDexElements, index - newDexSize));
            }
        }
        return allDexInfoArray;
    }

    private static Object getDexElements(Object classLoader) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Object pathList = getPathList(classLoader);
        // getDeclaredField only sees fields declared on that exact class, so the declaring class
        // is named rather than taken from the object.
        Class<?> pathListClass = Class.forName(PATH_LIST_CLASS);
        return getFieldValue(pathList, pathListClass, DEX_ELEMENTS);
    }

    private static Object getPathList(Object classLoader) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // The loader's runtime class is usually a subclass, which does not itself declare
        // pathList.
        Class<?> baseDexClassLoaderClass = Class.forName(BASE_DEX_CLASSLOADER_CLASS);
        return getFieldValue(classLoader, baseDexClassLoaderClass, PATH_LIST);
    }

    private static Object getFieldValue(Object object, Class<?> clazz, String key) throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(key);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void setFieldValue(Object object, String key, Object newValue) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(key);
        field.setAccessible(true);
        field.set(object, newValue);
    }

}
