package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;

/**
 * The common type of the tasks that fetch what the track info dialog shows.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
