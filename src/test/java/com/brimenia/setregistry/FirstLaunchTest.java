package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class FirstLaunchTest extends AppTest {
    @Test
    public void firstLaunchReachesOnboarding() {
        Activity splash = launch();
        assertEquals(SplashScreenActivity.class, splash.getClass());
        assertEquals(OnboardingActivity.class, next(splash).getClass());
    }
}
