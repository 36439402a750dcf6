/*
 * Reads battery information from the sticky battery-changed broadcast. getBatteryLevel turns an
 * intent's level and scale extras into a percentage and logs it. isCharging fetches the current
 * sticky intent itself and reports whether its status is one of two values.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

public class BatteryUtils {
   public static final Logger LOG;

   /**
    * Integer math truncates, so level 45 with scale 50 gives 45 * 100 / 50 = 90. A null intent
    * yields 0, which is still logged.
    */
   public static int getBatteryLevel(Intent intent) {
      int level = 0;
      if(intent != null) {
         int rawLevel = intent.getIntExtra("level", 0);
         int scale = intent.getIntExtra("scale", 100);
         level = rawLevel * 100 / scale;
      }

      Logger logger = LOG;
      String message = "Current Battery Level is " + String.valueOf(level);
      logger.info(message);
      return level;
   }

   public static boolean isCharging(Context context) {
      Intent intent;
      if(ReceiverCompat.needsExportFlag(context)) {
         // Registering a null receiver only returns the current sticky intent. The flags argument
         // is passed only when ReceiverCompat.needsExportFlag asks for it.
         intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
      } else {
         intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      }

      int status = -1;
      if(intent == null) {
         // With no sticky intent, status 1 falls into the not-charging branch.
         status = 1;
      } else {
         status = intent.getIntExtra("status", -1);
      }

      // 2 = charging, 5 = full
      boolean charging;
      if(status != 2 && status != 5) {
         charging = false;
      } else {
         charging = true;
      }

      return charging;
   }

   static {
      LOG = LoggerFactory.getLogger(BatteryUtils.class);
   }
}
