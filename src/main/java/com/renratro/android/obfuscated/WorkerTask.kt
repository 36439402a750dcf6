/*
 * A BaseTask subclass, marked @WorkerThread, that declares no members of its own.
 */
package com.renratro.android.obfuscated

import androidx.annotation.WorkerThread

@WorkerThread
class WorkerTask: BaseTask() {

}
