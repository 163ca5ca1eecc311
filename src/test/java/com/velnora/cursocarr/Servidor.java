package com.velnora.cursocarr;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import school.SchoolServer;

/**
 * Starts the stand-in of the school's server for a test and points the app's cursocarr.server
 * setting at it. The app's AsyncTasks run at once, their results on the next idle of the main
 * looper.
 */
public class Servidor extends ExternalResource {

	SchoolServer server;

	@Override
	protected void before() throws Exception {
		server = new SchoolServer();
		System.setProperty("cursocarr.server", server.address());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("cursocarr.server");
	}
}
