/*
 * An OnCancelListener with an empty onCancel, so canceling the dialog does no extra work.
 */
package app.ui;

import android.content.DialogInterface;

// 對話框取消時不做任何事的 callback。
public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
  @Override
  public void onCancel(DialogInterface dialog) {
  }
}
