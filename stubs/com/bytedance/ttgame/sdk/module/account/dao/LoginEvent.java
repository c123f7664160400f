// Stand-in for the SDK host's LoginEvent: posted on EventBus after a login.
package com.bytedance.ttgame.sdk.module.account.dao;

public class LoginEvent {
    public String uniqueId;

    public LoginEvent(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
