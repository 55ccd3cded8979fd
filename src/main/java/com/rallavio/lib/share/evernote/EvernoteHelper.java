package com.rallavio.lib.share.evernote;

import android.content.Context;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.InvalidAuthenticationException;
import com.rallavio.lib.log.AppLog;

/**
 * Owns the app's Evernote session. One instance serves the whole app, bound to the application
 * context.
 */
public class EvernoteHelper {

	private static EvernoteHelper instance = null;

	private final Context context;
	private final EvernoteSession session;

	private EvernoteHelper(Context context) {
		this.context = context;
		this.session = EvernoteSession.getInstance(context);
	}

	public static synchronized EvernoteHelper getInstance(Context context) {
		if (instance == null) {
			instance = new EvernoteHelper(context.getApplicationContext());
		}
		return instance;
	}

	public EvernoteSession getSession() {
		return session;
	}

	public void login() {
		AppLog.info("EvernoteHelper", "Evernote: login");
		session.authenticate(context);
	}

	/**
	 * Throws InvalidAuthenticationException when no user is logged in.
	 */
	public void logout() throws InvalidAuthenticationException {
		AppLog.info("EvernoteHelper", "Evernote: logout");
		session.logOut(context);
	}
}
