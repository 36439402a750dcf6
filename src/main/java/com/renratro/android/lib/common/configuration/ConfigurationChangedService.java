/*
 * Receives a serialized map of configuration changes in an intent extra and hands every change to
 * each handler the registry returns for "ConfigurationChangedHandler". As an IntentService it runs
 * onHandleIntent on a worker thread, one intent at a time. Each map value is an array whose first
 * two elements are passed with the key.
 */
package com.renratro.android.lib.common.configuration;

import android.app.IntentService;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.MessageSender;
import com.renratro.android.obfuscated.TypedRegistry;

import java.util.List;
import java.util.Map;

public class ConfigurationChangedService extends IntentService {

    public final Logger logger = LoggerFactory.getLogger(ConfigurationChangedService.class);

    public ConfigurationChangedService() {
        super(ConfigurationChangedService.class.getSimpleName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onHandleIntent(Intent intent) {
        // The sender must put a Map<String, String[]> here; any other type fails this cast outside
        // the try block.
        Map<String, String[]> changes = (Map<String, String[]>) intent.getSerializableExtra("com.renratro.android.lib.common.intent.configuration.extra.Changes");
        if (changes == null || changes.isEmpty())
            return;

        // hand configuration changes to the registered handlers
        List<MessageSender> senders = TypedRegistry.getInstance().getSortedInstances("ConfigurationChangedHandler");
        // Without handlers nothing can consume the changes, so the loop is skipped.
        if (senders.isEmpty())
            return;

        for (Map.Entry<String, String[]> change : changes.entrySet()) {
            String key = change.getKey();
            String[] value = change.getValue();
            for (MessageSender sender : senders) {
                try {
                    // Each array needs at least two elements; a shorter one throws here, and the
                    // exception is caught and logged for that sender, so the other senders and
                    // later keys still run.
                    sender.send(this, key, value[0], value[1]);
                }
                catch (Exception e) {
                    logger.e("Unable to handle configuration change using %s", e, sender.getClass().getName());
                }
            }
        }
    }

}
