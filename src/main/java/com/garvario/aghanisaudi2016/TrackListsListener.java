/*
 * Callback interface that receives two lists in one onListsChanged call.
 */
package com.garvario.aghanisaudi2016;

import java.util.List;

public abstract interface TrackListsListener
{
  public abstract void onListsChanged(List paramList1, List paramList2);
}
