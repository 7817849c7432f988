/*
 * Three priority values as static ints, rising from LOW 0 to HIGH 1000.
 */
package com.milevex.app.job;

public class Priority {
    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;
}
