package com.evrovia.allpointsrewards.view

import app.either.Either
import com.evrovia.eaglerewards.BuildConfig

// Returns the reason an emulator or root was detected in release builds, otherwise null.
object RootStatusProvider : () -> String? {
    override fun invoke(): String? {
        // Non-release builds skip every check, so they run on emulators and rooted devices.
        if (BuildConfig.BUILD_TYPE != "release") {
            return null
        }

        // Emulator checks run first. Root checks run only if no emulator is detected.
        val rootStatus =
            when (val emulatorStatus = checkEmulator()) {
                is Either.Left -> emulatorStatus
                is Either.Right -> getRootStatus()
            }

        return when (rootStatus) {
            is Either.Left -> rootStatus.value
            is Either.Right -> null
        }
    }
}
