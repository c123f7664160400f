// Stand-in for the SDK host's SdkConfig: the init configuration handed to modules.
package com.bytedance.ttgame.core;

public class SdkConfig {
    public String appId;
}
