package com.bytedance.ttgame.module.rn.smartrouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Target of the invite deep link: hands the intent to the invite handler and finishes at once.
 */
public class InviteRouter extends Activity {
    private static final String INVITE_CLASS = "com.bytedance.ttgame.module.rn.smartrouter.InviteBindMgr";

    public interface IInvite {
        void open(Context context, Intent intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created by name, so it is found when it is kept in the build.
        try {
            // The handler needs a no-arg constructor and must implement IInvite; a class of
            // another type throws ClassCastException, which is not caught here.
            IInvite invite = (IInvite) Class.forName(INVITE_CLASS).getDeclaredConstructor().newInstance();
            invite.open(this, getIntent());
        } catch (ReflectiveOperationException e) {
            Timber.tag("InviteRouter").e(e, "no invite handler");
        }
        // Runs even when no handler was found, so the router never stays on screen.
        finish();
    }
}
