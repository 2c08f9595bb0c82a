/*
 * Stand-in for the CustomAdapt interface of the AndroidAutoSize library, which no registry here
 * serves: a screen's own scaling settings. Nothing here scales screens.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
