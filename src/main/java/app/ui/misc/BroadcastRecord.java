/*
 * A holder created for each queued broadcast. The fields are final, but the receivers list is
 * stored by reference, so later changes to that list show here.
 */
package app.ui.misc;

import android.content.Intent;

import java.util.ArrayList;

/**
 * One queued local broadcast: the intent and the receiver records (ReceiverFilter) it matched,
 * which the broadcast manager's handler reads. The int is not read.
 */
public final class BroadcastRecord {
   public final Intent intent;
   public final int variant;
   public final ArrayList receivers;

   public BroadcastRecord(Intent intent, int variant, ArrayList receivers) {
      this.intent = intent;
      this.variant = variant;
      this.receivers = receivers;
   }
}
