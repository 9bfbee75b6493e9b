package app.ui.misc;

import android.content.Intent;

import java.util.ArrayList;

/**
 * One queued local broadcast: the intent and the receiver records (j0.b_2) it matched. The int is
 * the R8 tag of the merged holder; the broadcast manager's handler reads intent and receivers.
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
