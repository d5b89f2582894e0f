/*
 * Ranks chooser activities by how often and how recently their package appears in the history
 * records. Each call resets every weight to zero and indexes the activities by package name. It
 * then adds each matching record's weight scaled by a running factor, and sorts the list by the
 * items' natural order.
 */
package com.garvario.aghanisaudi2016;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreSorter implements TrackListsListener
{

	@Override
	public final void onListsChanged(final List activities, final List historicalRecords)
	{
        scoresByPackage.clear();
		final int activitySize = activities.size();
	    for (int i = 0; i < activitySize; i++)
	    {
	    	final WeightedResolveInfo weighted = (WeightedResolveInfo) activities.get(i);
	    	weighted.weight = 0.0F;
	    	scoresByPackage.put(weighted.resolveInfo.activityInfo.packageName, weighted);
	    }
	    // newest records first; each older matching record counts 5% less
	    float currentScore = 1.0F;
	    int historySize = historicalRecords.size();
	    // Example: three matching records of weight 1 give 1 + 0.95 + 0.9025 = 2.8525. A record
	    // whose package is not in the list leaves the factor unchanged.
	    for (int i = historySize - 1; i >= 0; i--)
	    {
	    	final ComponentTimeWeight componentWeight = (ComponentTimeWeight) historicalRecords.get(i);
	    	final WeightedResolveInfo weighted = (WeightedResolveInfo) scoresByPackage.get(componentWeight.activity.getPackageName());
	        if (weighted != null)
	        {
	        	weighted.weight += componentWeight.weight * currentScore;
	        	currentScore *= 0.95F;
	        }
	    }
	    // The order comes from WeightedResolveInfo's compareTo, applied after every weight is
	    // final.
	    Collections.sort(activities);
	}

	private PackageScoreSorter(final ActivityChooserModel model)
	{
		source = model;
		scoresByPackage = new HashMap<String, WeightedResolveInfo>();
	}

	PackageScoreSorter(final ActivityChooserModel model, final byte marker)
	{
		this(model);
	}

	private final Map<String, WeightedResolveInfo> scoresByPackage;
	@SuppressWarnings("unused")
	final ActivityChooserModel source;

}
