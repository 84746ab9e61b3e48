/*
 * Gives the full bounds of the primary screen, which size the kitchen scene.
 */
package com.telvozo.pos.util;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

public class AppVarUtils {

    public static Rectangle2D getScreenDimension() {
        return Screen.getPrimary().getBounds();
    }
}
