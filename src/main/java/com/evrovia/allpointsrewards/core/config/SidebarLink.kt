/*
 * Plain holder for one sidebar entry, filled by parsing the JSON that saveSidebarLinks stores.
 */
package com.evrovia.allpointsrewards.core.config

open class SidebarLink(val label: String = "",
                       val icon: String = "",
                       val target: String = "",
                       val url: String = "",
                       val cardType: String = "")
