/*
 * Prints exceptions, using only their toString, and messages to standard output while the constant
 * isLogging is true, which it is.
 */
package com.torritix.savetheapple;

public class Logger {
    public static final boolean isLogging = true;

    public static void log(Exception e){
        if(isLogging){
            System.out.println(e.toString());
        }
    }

    public static void log(String s){
        if(isLogging){
            System.out.println(s);
        }
    }
}
