/*
 * Defines a bare Throwable subclass that carries no message or extra data.
 */
package com.evrovia.allpointsrewards.view.mixins

class DialogDismissException : Throwable()
