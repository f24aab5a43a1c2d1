/*
 * Roles for a user instance; CLIENT is the only value.
 */
package com.brivaro.icvss.core.iface;

public enum ICVSSRoleType {
    CLIENT
}
