/*
 * Wrapper that saveSidebarLinks and sidebarLinks convert to and from JSON as a single unit.
 */
package com.evrovia.allpointsrewards.core.config

open class SidebarLinkList(val links: List<SidebarLink>)
