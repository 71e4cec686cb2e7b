/*
 * Launches SplashActivity through the AppHarness start helper and takes the activity that next
 * returns, then prints its simple class name and the texts helper's result.
 */
package com.branezo.geek;

import android.app.Activity;

import com.branezo.geek.ui.SplashActivity;

import org.junit.Test;

/** The README's start command: opens the app at its launcher and prints the screen it reaches. */
public class AppStart extends AppHarness {

    @Test
    public void start() {
        Activity screen = next(start(SplashActivity.class));
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + texts(screen));
    }
}
