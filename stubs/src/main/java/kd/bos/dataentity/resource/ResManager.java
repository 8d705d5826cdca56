/*
 * Stand-in for the host platform's ResManager: gives back the source text, with {0}, {1}... filled
 * from the arguments when any are given. Leaves out the translated resources of other languages.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        for (int index = 0; index < args.length; index++) {
            text = text.replace("{" + index + "}", String.valueOf(args[index]));
        }
        return text;
    }
}
