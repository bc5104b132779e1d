/*
 * An empty interface, so implementing it adds a type and no members.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

interface PayMarker
