/*
 * mobilePayVersion persists these codes; 0 (Default) stands for no choice and is read as V1.
 */
package com.evrovia.allpointsrewards.core.config

enum class MobilePayVersion(val code: Int) {
    V1(1),
    V2(2),
    Default(0)
}
