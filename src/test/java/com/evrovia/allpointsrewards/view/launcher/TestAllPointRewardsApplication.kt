package com.evrovia.allpointsrewards.view.launcher

import stubs.keystore.FakeAndroidKeyStore

/** Robolectric's test Application (found by its name): the device keystore stand-in before the app's first session load. */
class TestAllPointRewardsApplication : AllPointRewardsApplication() {
    override fun onCreate() {
        // Order matters: super.onCreate reads the keystore, so it must already be installed.
        FakeAndroidKeyStore.install()
        super.onCreate()
    }
}
