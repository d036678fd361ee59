/*
 * Copies the model's records under model.lock, then serializes the copy without holding the lock.
 * The output is historical-records wrapping one historical-record per entry, and HistoryReadTask
 * reads it back through these same constants. An IOException is logged and ends the write.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the share history to its file, off the main thread: one historical-record (activity, time,
 * weight) per choice, oldest first.
 */
final class HistoryWriteTask implements Runnable {
    /**
     * Shared with HistoryReadTask; changing a name here changes what the reader looks for in
     * existing files.
     */
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    final ActivityChooserModel model;

    HistoryWriteTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.lock) {
            // The copy lets records change during the slow file write without holding the lock or
            // disturbing the iteration.
            records = new ArrayList(model.historicalRecords);
        }
        // MODE_PRIVATE replaces any earlier file rather than appending to it.
        try (FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_RECORDS);
            for (int i = 0; i < records.size(); i++) {
                ComponentTimeWeight record = (ComponentTimeWeight) records.get(i);
                serializer.startTag(null, TAG_RECORD);
                // Time and weight are written with String.valueOf, for example a weight of 1.0f
                // becomes "1.0", which HistoryReadTask reads back with Float.parseFloat.
                serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_RECORD);
            }
            serializer.endTag(null, TAG_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + model.historyFileName, e);
        }
    }
}
