/*
 * Keeps the game's resource paths as public static strings that are not final, so any caller can
 * read or reassign them. It also has one helper that opens the rename resource through
 * MapData.openStream and reads its lines. The lines read are discarded: the helper only advances
 * the reader and closes it, and any failure is reported by printing its stack trace.
 */
package com.game.core;

import com.a.game.MapData;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;

public final class GamePaths {
    public static String splitDir = "/bin/split/";
    public static String scriptDir = "/bin/Script/";
    public static int counter = 0;
    public static String animationFile = "/bin/ani/animation.bin";
    public static String choiceFile = "/bin/ani/choice.bin";
    public static String configFile = "/bin/ani/config.bin";
    public static String cssFile = "/bin/ani/CSS.bin";
    public static String flyerFile = "/bin/ani/flyer.bin";
    public static String gameDataFile = "/bin/ani/gameData.bin";

    public static String keyArrayFile = "/bin/ani/keyArray.bin";
    public static String mapFile = "/bin/ani/map.bin";
    public static String questVarFile = "/bin/ani/questvar.bin";
    public static String resFile = "/bin/ani/res.bin";
    public static String scenesFile = "/bin/ani/scenes.bin";
    public static String scriptFile = "/bin/ani/script.bin";
    public static String stringFile = "/bin/ani/string.bin";
    public static String uiFormFile = "/bin/ani/uiform.bin";
    public static String uiResFile = "/bin/ani/uires.bin";

    // Reads the rename resource line by line until an HTML closing tag or the end of input.
    public static void skipHtmlLines() {
        try {
            DataInputStream stream = MapData.openStream("/bin/ani/reName");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            String line;
            do {
                line = reader.readLine();
            } while (line != null && line.indexOf("</HTML>") == -1 && line.indexOf("</html>") == -1);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
