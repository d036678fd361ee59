/*
 * Parses historical-record elements with a pull parser into ComponentTimeWeight objects. It then
 * posts to the model's handler, which merges them under model.lock, the same lock HistoryWriteTask
 * copies under. If the file cannot be read or parsed, nothing is merged or posted.
 */
package com.mivorio.dev315366.app300826;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the share history from its file, off the main thread; then, on the model's thread, puts it
 * before the choices made since, trims it and ranks the share targets by it.
 */
final class HistoryReadTask implements Runnable {
    final ActivityChooserModel model;

    HistoryReadTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public final void run() {
        // Records are gathered in a local list and touched by the model only after parsing, so a
        // parse error leaves the model's history unchanged.
        final List records = new ArrayList();
        try (FileInputStream in = model.context.openFileInput(model.historyFileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Other tags, including the historical-records root, are skipped. Attribute names
                // come from HistoryWriteTask's constants, so the two stay in step.
                if (type == XmlPullParser.START_TAG && HistoryWriteTask.TAG_RECORD.equals(parser.getName())) {
                    records.add(new ComponentTimeWeight(
                            parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_ACTIVITY),
                            Long.parseLong(parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_WEIGHT))));
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file ends the task silently, since there is no saved history to merge.
            return;
        } catch (IOException | XmlPullParserException e) {
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + model.historyFileName, e);
            return;
        }
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (model.lock) {
                    // Inserting at index 0 puts the file's older records before those added in
                    // memory while the file was being read.
                    model.historicalRecords.addAll(0, records);
                    ActivityChooserModel.markHistoryChanged(model);
                    model.trimHistory();
                }
                // Sorting and notifying happen after the lock is released.
                model.sortAndNotify();
            }
        });
    }
}
