/*
 * Listens, for the activity given to its constructor, for the ringtone service's success and error
 * broadcasts; onReceive tells the two actions apart and takes no further step for either.
 */
package com.garvario.aghanisaudi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69763$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio69763 activity;

  public Audio69763$SetRingtoneReceiver(Audio69763 activity) {
    this.activity = activity; }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
    }
    else if ("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
