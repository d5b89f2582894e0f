/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a bounded list of time-stamped, weighted choice records. getInstance creates or reuses the
 * model and queues a history read on a background thread. setIntent fills the activity list from
 * the package manager. chooseActivity and setDefaultActivity append records; each append prunes
 * the list, queues a persist and passes both lists to the listener before observers are notified.
 */
package com.garvario.aghanisaudi2016;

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

class ActivityHistoryModel
extends DataSetObservable {
	/**
	 * REGISTRY_LOCK guards sRegistry, which is keyed by the name exactly as passed, before ".xml"
	 * is appended, so "recent" and "recent.xml" get separate models.
	 */
	private static final Object REGISTRY_LOCK;
	private static final Map sRegistry;
	/**
	 * A single thread runs every read and persist task in the order they were submitted, so a
	 * persist queued after a read cannot overtake it.
	 */
	private static final Executor sExecutor;
	static final String TAG;
	private Intent historyIntent;
	private ChooserPolicy chooserPolicy;
	final Object lock;
	private final List activities;
	final List historicalRecords;
	private TrackListsListener modelListener;
	private int historySize;
	/**
	 * historyRead must be true before addHistoricalRecord runs. historyChanged marks records that
	 * have not yet been persisted. getInstance reads only while both historyReadPending and
	 * historyChanged are true.
	 */
	private boolean historyReadPending;
	private boolean historyRead;
	boolean historyChanged;
	final Context context;
	final String historyFileName;
	final Handler handler;
	static {
		TAG = ActivityHistoryModel.class.getSimpleName();
		REGISTRY_LOCK = new Object();
		sRegistry = new HashMap();
		sExecutor = Executors.newSingleThreadExecutor();
	}
	private ActivityHistoryModel(Context context, String historyFileName) {
		super();
		this.lock = new Object();
		this.activities = new ArrayList();
		this.historicalRecords = new ArrayList();
		this.modelListener = new PackageScoreSorter(this, (byte)0);
		this.historySize = 50;
		this.historyReadPending = true;
		this.historyRead = false;
		this.historyChanged = true;
		this.handler = new Handler();
		this.context = context.getApplicationContext();
		// A non-empty name without ".xml" gets it appended, so "share" becomes "share.xml". A null
		// or empty name is kept as it is, and then no read or persist is queued.
		if ((!TextUtils.isEmpty(historyFileName)) && (!historyFileName.endsWith(".xml"))) {
			this.historyFileName = new StringBuilder().append(historyFileName).append(".xml").toString();
		} else {
			this.historyFileName = historyFileName;
		}
	}
	public static ActivityHistoryModel getInstance(Context context, String historyFileName) {
		Object model;
		synchronized (ActivityHistoryModel.REGISTRY_LOCK) {
			model = ActivityHistoryModel.sRegistry.get(historyFileName);
			if (model == null) {
				model = new ActivityHistoryModel(context, historyFileName);
				ActivityHistoryModel.sRegistry.put(historyFileName, model);
			}
			synchronized (((ActivityHistoryModel)model).lock) {
				// Both flags start true, so the first call for a new model queues the read.
				// historyRead is set even when the name is empty.
				if ((!((ActivityHistoryModel)model).historyReadPending) || (!((ActivityHistoryModel)model).historyChanged)) {
				} else {
					((ActivityHistoryModel)model).historyReadPending = false;
					((ActivityHistoryModel)model).historyRead = true;
					if (!TextUtils.isEmpty(((ActivityHistoryModel)model).historyFileName)) {
						ActivityHistoryModel.sExecutor.execute(new ReadHistoryTask(((ActivityHistoryModel)model), (byte)0));
					}
				}
			}
		}
		return ((ActivityHistoryModel)model);
	}
	/**
	 * Throws IllegalStateException unless getInstance has set historyRead for this model. On
	 * success it prunes to historySize, queues a persist and reorders through updateModel.
	 */
	private boolean addHistoricalRecord(ComponentTimeWeight historicalRecord) {
		synchronized (this.lock) {
			if (this.historicalRecords.add(historicalRecord)) {
				this.historyChanged = true;
				this.pruneHistory();
				synchronized (this.lock) {
					if (!this.historyRead) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					} else {
						// After this, historyChanged is false, so getInstance will not read again
						// until something sets it, as access$2900 does.
						if (this.historyChanged) {
							this.historyChanged = false;
							this.historyReadPending = true;
							if (!TextUtils.isEmpty(this.historyFileName)) {
								ActivityHistoryModel.sExecutor.execute(new PersistHistoryTask(this, (byte)0));
							}
						}
						this.updateModel();
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Does nothing when there is no listener or the activity list is empty. In that case observers
	 * are not notified either.
	 */
	final void updateModel() {
		synchronized (this.lock) {
			if ((this.modelListener != null) && (!this.activities.isEmpty())) {
				this.modelListener.onListsChanged(this.activities, Collections.unmodifiableList(this.historicalRecords));
				this.notifyChanged();
			}
			return;
		}
	}
	/**
	 * Removes records from the front, where the oldest sit because records are appended; with 53
	 * records and historySize 50, the first 3 go. It takes no lock of its own.
	 */
	final void pruneHistory() {
		List historicalRecords = this.historicalRecords;
		int excess = historicalRecords.size() - this.historySize;
		if (excess > 0) {
			this.historyChanged = true;
			int i = 0;
			while (i < excess) {
				historicalRecords.remove(0);
				i++;
			}
		}
	}
	/**
	 * Marks the history as changed and always returns true.
	 */
	static boolean access$2900(ActivityHistoryModel model) {
		model.historyChanged = true;
		return true;
	}
	public final int getActivityCount() {
		int count;
		synchronized (this.lock) {
			count = this.activities.size();
		}
		return count;
	}
	/**
	 * Matches by identity (==), so only ResolveInfo objects taken from this model's list are
	 * found; any other object gives -1.
	 */
	public final int getActivityIndex(ResolveInfo activity) {
		List activities = this.activities;
		int count = activities.size();
		int i = 0;
		while (i < count) {
			if (((WeightedResolveInfo)activities.get(i)).resolveInfo == activity) {
				return i;
			}
			i++;
		}
		return -1;
	}
	public final ResolveInfo getActivity(int index) {
		ResolveInfo info;
		synchronized (this.lock) {
			info = ((WeightedResolveInfo)this.activities.get(index)).resolveInfo;
		}
		return info;
	}
	/**
	 * Passing the same intent object again does nothing. A null intent clears the list and
	 * notifies observers. Otherwise each result of queryIntentActivities with flags 0 is wrapped,
	 * then reordered and announced through updateModel.
	 */
	public final void setIntent(Intent intent) {
		synchronized (this.lock) {
			if (this.historyIntent == intent) {
			} else {
				this.historyIntent = intent;
				this.activities.clear();
				if (this.historyIntent == null) {
					this.notifyChanged();
				} else {
					List activities = this.context.getPackageManager().queryIntentActivities(this.historyIntent, 0);
					int count = activities.size();
					int i = 0;
					while (i < count) {
						ResolveInfo resolveInfo = (ResolveInfo)activities.get(i);
						this.activities.add(new WeightedResolveInfo(this, resolveInfo));
						i++;
					}
					this.updateModel();
				}
			}
		}
	}
	public final void setChooserPolicy(ChooserPolicy policy) {
		this.chooserPolicy = policy;
	}
	/**
	 * Returns a copy of the intent aimed at the chosen component. If the chooser policy intercepts
	 * the choice, it returns null and nothing is recorded; otherwise a record with weight 1 is
	 * added.
	 */
	public final Intent chooseActivity(int index) {
		WeightedResolveInfo chosenActivity = ((WeightedResolveInfo)this.activities.get(index));
		ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);
		Intent choiceIntent = new Intent(this.historyIntent);
		choiceIntent.setComponent(chosenName);
		if (this.chooserPolicy != null) {
			new Intent(choiceIntent);
			if (this.chooserPolicy.interceptsChoice()) {
				return null;
			}
		}
		this.addHistoricalRecord(new ComponentTimeWeight(chosenName, System.currentTimeMillis(), 1.0F));
		return choiceIntent;
	}
	public final ResolveInfo getDefaultActivity() {
		ResolveInfo info;
		synchronized (this.lock) {
			if (!this.activities.isEmpty()) {
				info = ((WeightedResolveInfo)this.activities.get(0)).resolveInfo;
			} else {
				info = null;
			}
		}
		return info;
	}
	/**
	 * The record's weight is the first entry's weight minus the chosen entry's weight, plus 5. For
	 * example, weights 3 and 1 give 7, and choosing the entry that is already first gives 5.
	 */
	public final void setDefaultActivity(int index) {
		float weight = 1.0F;
		WeightedResolveInfo newDefaultActivity = ((WeightedResolveInfo)this.activities.get(index));
		WeightedResolveInfo oldDefaultActivity = ((WeightedResolveInfo)this.activities.get(0));
		if (oldDefaultActivity != null) {
			weight = (oldDefaultActivity.weight - newDefaultActivity.weight) + 5.0F;
		}
		ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
		this.addHistoricalRecord(new ComponentTimeWeight(defaultName, System.currentTimeMillis(), weight));
	}
}
