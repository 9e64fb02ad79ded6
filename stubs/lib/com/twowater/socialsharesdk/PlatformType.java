// Plain stand-in for socialsharesdk's PlatformType (sign-in service, not served by Maven
// Central): the sign-in platforms.
package com.twowater.socialsharesdk;

public enum PlatformType {
    QQ,
    WEIXIN
}
