/*
 * Global game state in static fields, which RageGame reads every frame.
 */
package com.sytera.rage;

public class Settings {

    /**
     * Rises by 5 for each piece smashed and each barrel exploded.
     */
    public static int rage = 0;
}
