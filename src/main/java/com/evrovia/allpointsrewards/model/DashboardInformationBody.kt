package com.evrovia.allpointsrewards.model

/**
 * Request body shared by several calls; requestUrl and responseClassName travel in the payload
 * itself, alongside the device and app fields.
 */
data class DashboardInformationBody(
        val LoginId: String?,
        val OSResolutionType: String,
        val requestUrl: String,
        val responseClassName: String,
        val AppRetailerId: String?,
        val AppVersion: String,
        val DeviceId: String,
        val Miles: String,
        val ModelNumber: String,
        val OSVersion: String,
        val OSType: String
)
