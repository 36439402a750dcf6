package com.renratro.android.obfuscated;

import com.renratro.android.home.account.model.ProvisionResponse;

public interface ProvisionListener {
  void onProvisioned(ProvisionResponse response);

  void onProvisionFailed();

}
