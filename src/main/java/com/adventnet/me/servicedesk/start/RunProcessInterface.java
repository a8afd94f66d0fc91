/*
 * SDPStarter calls initialized and then start on its main thread once the port is bound, and calls
 * shutDown from a JVM shutdown hook.
 */
package com.adventnet.me.servicedesk.start;

/**
 * A process that the server runs alongside itself: initialized() and start() once the server is up,
 * shutDown() when it stops.
 */
public interface RunProcessInterface
{
	public void initialized();

	public void start();

	public void shutDown();
}
