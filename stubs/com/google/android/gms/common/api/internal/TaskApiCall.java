// Stand-in for Google Play services' TaskApiCall and its Builder: the features, whether missing
// features are resolved, the method key and the remote call.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;

public final class TaskApiCall {

  public Feature[] features;
  public boolean autoResolveMissingFeatures = true;
  public int methodKey;
  public Object remoteCall;

  public TaskApiCall() {
  }

  public TaskApiCall(TaskApiCall builder, Feature[] features, boolean autoResolve, int methodKey) {
    this.features = features;
    autoResolveMissingFeatures = autoResolve;
    this.methodKey = methodKey;
    remoteCall = builder.remoteCall;
  }
}
