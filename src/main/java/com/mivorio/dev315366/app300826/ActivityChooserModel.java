/*
 * Keeps one shared model per history file name: the activities that can handle an intent, ranked
 * by a sorter against a list of past choices. It tells registered observers when that ranking
 * changes. getInstance creates or reuses the model and queues a history read on a background
 * executor. setIntent queries the package manager and sorts the result. chooseActivity and
 * setDefaultActivity append weighted records; each added record trims the history, queues a write
 * and re-sorts. The lock field guards the activity list, the history list and the flags these
 * paths share.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
  static final String TAG = ActivityChooserModel.class.getSimpleName();
  /**
   * Holds either an empty or null name, or one ending in ".xml"; when it is empty, no read or
   * write task is ever queued.
   */
  final String historyFileName;
  private final List activities;
  final Object lock = new Object();
  final List historicalRecords;
  final Context context;
  private Intent intent;
  private ActivitySorter activitySorter;
  /**
   * Upper bound on historicalRecords that trimHistory enforces.
   */
  private int historyMaxSize;
  /**
   * canReadHistory and historyChanged must both be true for getInstance to queue a read.
   * historyRead must already be true before addHistoricalRecord can persist a record, otherwise it
   * throws.
   */
  private boolean canReadHistory;
  private boolean historyRead;
  boolean historyChanged;
  private ActivityChooserListener listener;
  /**
   * Maps a history file name to its model and is guarded by LOCK, so every getInstance call with
   * the same name returns the same object.
   */
  private static final Map sDataModels;
  final Handler handler;
  private static final Object LOCK;
  private static final Executor sExecutor;

  private ActivityChooserModel(Context context, String fileName) {
    super();
    activities = new ArrayList();
    historicalRecords = new ArrayList();
    activitySorter = new ActivityRanker(this, (byte) 0);
    historyMaxSize = 50;
    canReadHistory = true;
    historyRead = false;
    historyChanged = true;
    handler = new Handler();
    this.context = context.getApplicationContext();
    // A name without the suffix gets it appended, so "share" becomes "share.xml"; an empty or null
    // name is stored unchanged.
    if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
      historyFileName = fileName + ".xml";
    } else {
      historyFileName = fileName;
    }
  }

  public static ActivityChooserModel getInstance(Context context, String fileName) {
    synchronized (LOCK) {
      ActivityChooserModel dataModel = (ActivityChooserModel) sDataModels.get(fileName);
      if (dataModel == null) {
        dataModel = new ActivityChooserModel(context, fileName);
        sDataModels.put(fileName, dataModel);
      }
      // The flags are claimed before the read is queued, so later getInstance calls queue no
      // further read until a write sets canReadHistory again.
      synchronized (dataModel.lock) {
        if (dataModel.canReadHistory && dataModel.historyChanged) {
          dataModel.canReadHistory = false;
          dataModel.historyRead = true;
          if (!TextUtils.isEmpty(dataModel.historyFileName)) {
            sExecutor.execute(new HistoryReadTask(dataModel, (byte) 0));
          }
        }
        return dataModel;
      }
    }
  }

  private boolean addHistoricalRecord(ComponentTimeWeight record) {
    synchronized (lock) {
      boolean added = historicalRecords.add(record);
      if (added) {
        historyChanged = true;
        trimHistory();
        // The same lock is already held here; Java monitors are reentrant, so this nested block
        // does not wait.
        synchronized (lock) {
          // A model that never went through getInstance has historyRead false and fails here.
          if (!historyRead) {
            throw new IllegalStateException("No preceding call to #readHistoricalData");
          } else if (historyChanged) {
            historyChanged = false;
            canReadHistory = true;
            if (!TextUtils.isEmpty(historyFileName)) {
              sExecutor.execute(new HistoryWriteTask(this, (byte) 0));
            }
          } 
        }
        sortAndNotify();
      }
      return added;
    }
  }

  final void sortAndNotify() {
    synchronized (lock) {
      // With no sorter or an empty activity list, nothing is sorted and observers get no
      // notification. The sorter receives only a read-only view of the history.
      if (activitySorter != null && !activities.isEmpty()) {
        activitySorter.sort(activities, Collections.unmodifiableList(historicalRecords));
        notifyChanged();
     }
    }
  }

  final void trimHistory() {
    List _history = historicalRecords;
    // The oldest records sit at index 0, so 53 records against a limit of 50 removes the first
    // three. Callers must hold lock.
    int outOfCount = _history.size() - historyMaxSize;
    if (outOfCount <= 0) {
      return;
    } else {
      historyChanged = true;
      for (int i = 0; i < outOfCount; ++i) {
        _history.remove(0);
      }
      return;
    }
  }

  /**
   * Always returns true.
   */
  static boolean markHistoryChanged(ActivityChooserModel model) {
    model.historyChanged = true;
    return true;
  }

  public final int getActivityCount() {
    synchronized (lock) {
      return activities.size();
    }
  }

  /**
   * Matches by reference, not by equals, and returns -1 when the ResolveInfo is not in the current
   * list; it reads the list without taking lock.
   */
  public final int getActivityIndex(ResolveInfo activity) {
    int count = activities.size();
    int i = 0;
    while (i < count) {
      WeightedResolveInfo currentActivity = (WeightedResolveInfo) activities.get(i);
      if (currentActivity.resolveInfo == activity) {
        return i;
      }
      ++i;
    }
    return -1;
  }

  public final ResolveInfo getActivity(int index) {
    synchronized (lock) {
      return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
    }
  }

  public final void setIntent(Intent _intent) {
    synchronized (lock) {
      // Passing the same Intent object again does nothing. A different one rebuilds the list from
      // the package manager with query flags 0.
      if (intent != _intent) {
        intent = _intent;
        activities.clear();
        if (intent != null) {
          List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
          int count = queryIntentActivities.size();
          for (int i = 0; i < count; ++i) {
            ResolveInfo resolveInfo = queryIntentActivities.get(i);
            activities.add(new WeightedResolveInfo(this, resolveInfo));
          }
          sortAndNotify();
        } else {
          // sortAndNotify skips notification for an empty list, so clearing to null notifies
          // observers directly.
          notifyChanged();
        }
      }
    }
  }

  public final void setOnChooseActivityListener(ActivityChooserListener listener) {
    this.listener = listener;
  }

  public final Intent chooseActivity(int index) {
    WeightedResolveInfo chosenActivity = (WeightedResolveInfo) activities.get(index);
    ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);
    // The returned intent is a copy of the current intent, aimed at the chosen component.
    Intent choiceIntent = new Intent(intent);
    choiceIntent.setComponent(chosenName);
    // A listener that returns true consumes the choice: null is returned and no history record is
    // added.
    if (listener != null) {
      if (listener.onChooseActivity()) {
          return null;
      }
    }
    // Each ordinary choice is recorded with weight 1, stamped with the current time.
    addHistoricalRecord(new ComponentTimeWeight(chosenName, System.currentTimeMillis(), (float) 1));
    return choiceIntent;
  }

  public final ResolveInfo getDefaultActivity() {
    synchronized (lock) {
      if (!activities.isEmpty()) {
        return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
        } else {
        return null;
       }
    }
  }

  public final void setDefaultActivity(int index) {
    WeightedResolveInfo defaultActivity = (WeightedResolveInfo) activities.get(index);
    WeightedResolveInfo lastActivity = (WeightedResolveInfo) activities.get(0);
    // The weight is the gap to the top entry plus 5: a top weight of 3 and a chosen weight of 1
    // give 3 - 1 + 5 = 7.
    float weight = lastActivity != null ? lastActivity.weight - defaultActivity.weight + (float) 5 : (float) 1;
    ComponentName defaultName = new ComponentName(defaultActivity.resolveInfo.activityInfo.packageName, defaultActivity.resolveInfo.activityInfo.name);
    addHistoricalRecord(new ComponentTimeWeight(defaultName, System.currentTimeMillis(), weight));
  }

  static {
    LOCK = new Object();
    sDataModels = new HashMap();
    // A single thread runs every queued history read and write, one after another, in the order
    // they were submitted.
    sExecutor = Executors.newSingleThreadExecutor();
  }
}
