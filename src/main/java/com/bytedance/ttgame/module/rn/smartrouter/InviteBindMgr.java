/*
 * Handles an invite route by copying the host player's identifiers from the Intent extras into
 * static fields of InviteBinder, then calling bind with the invitation code.
 */
package com.bytedance.ttgame.module.rn.smartrouter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;

import optional.rn.InviteBinder;

@Keep
public class InviteBindMgr implements InviteRouter.IInvite {
    @Override
    public void open(Context context, Intent intent) {
        // All statics are assigned before bind runs, and only the open id extra goes through
        // AesCbcUtils.decrypt.
        InviteBinder.hostOpenId = AesCbcUtils.decrypt(intent.getStringExtra("host_gsdk_open_id"));
        InviteBinder.hostServerId = intent.getStringExtra("host_server_id");
        InviteBinder.hostRoleId = intent.getStringExtra("host_role_id");
        InviteBinder.activityId = intent.getStringExtra("activity_id");
        InviteBinder.pageId = intent.getStringExtra("page_id");
        InviteBinder.bind(intent.getStringExtra("invitation_code"));
    }
}
