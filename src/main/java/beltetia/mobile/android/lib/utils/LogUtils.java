package beltetia.mobile.android.lib.utils;

public class LogUtils {

    private static final String PREFIX = "BelteTia-";

    public static String getLogTag(Class<?> cls) {
        // For example, ImageLoader gets the tag "BelteTia-ImageLoader".
        return PREFIX + cls.getSimpleName();
    }
    
}
