package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

// throwable that carries a block to run
class Action(val block: () -> Unit) : Throwable("")
