/*
 * Stand-in for the consent SDK's task runner (the SDK is not served here). The stand-in does no
 * network, so its executor runs each task on the main thread's queue.
 */
package tasks;

import java.util.concurrent.Executor;

import consent.ConsentSdk;

public final class TaskRunner {

    public final Executor executor = ConsentSdk.mainHandler::post;
}
