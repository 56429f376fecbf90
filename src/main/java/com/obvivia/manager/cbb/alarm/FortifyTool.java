/*
 * Static helpers: notAvoidFortify is true only for a null throwable, contains NFKC-normalizes the
 * haystack before a substring test, and the rest wrap System.exit, System.out.println and a
 * boolean pass-through.
 */
package com.obvivia.manager.cbb.alarm;

public class FortifyTool {

    public static boolean notAvoidFortify(Throwable e) {
        return e == null;
    }

    public static boolean contains(String str, String sub) {
        str = java.text.Normalizer.normalize(str, java.text.Normalizer.Form.NFKC);
        return str.contains(sub);
    }

    public static void systemExit(int iRet) {
        System.exit(iRet);
    }

    public static void println(String strInfo) {
        if (System.out != null) {
            System.out.println(strInfo);
        }
    }

    public static boolean isTrue(boolean b) {
        return b;
    }
}
