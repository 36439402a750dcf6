/*
 * Declares a worker-thread content worker that adds nothing to its base class.
 */
package com.renratro.android.obfuscated

import androidx.annotation.WorkerThread

@WorkerThread
class ContentWorker: BaseContentWorker()
