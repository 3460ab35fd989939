// Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask: Fabric's copy of the
// platform AsyncTask, here handing everything on to android.os.AsyncTask (doInBackground on a worker
// thread, onPostExecute on the main thread, started with execute()).
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
