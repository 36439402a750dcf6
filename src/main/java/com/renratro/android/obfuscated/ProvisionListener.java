/*
 * Callback pair: success carries no data, failure carries the provisioning response.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.account.model.ProvisionResponse;

public interface ProvisionListener {
  void onProvisionSuccess();

  void onProvisionFailed(ProvisionResponse response);

}
