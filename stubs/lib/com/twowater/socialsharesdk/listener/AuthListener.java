// Plain stand-in for socialsharesdk's AuthListener (sign-in service, not served by Maven
// Central): the answer to SocialApi.doOauthVerify.
package com.twowater.socialsharesdk.listener;

import com.twowater.socialsharesdk.PlatformType;

import java.util.Map;

public interface AuthListener {

    void onComplete(PlatformType platformType, Map<String, String> map);

    void onError(PlatformType platformType, String errorMsg);

    void onCancel(PlatformType platformType);
}
