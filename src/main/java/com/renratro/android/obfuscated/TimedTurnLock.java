/*
 * Hands out turns one at a time. waitForTurn waits while the current ticket is live, then installs
 * a new ticket for its caller. expire releases a turn by zeroing currentTicket and signalling one
 * waiter. A shared daemon Timer calls expire after timeoutMillis if nothing else has released that
 * ticket.
 */
package com.renratro.android.obfuscated;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each caller waits until the previous turn is released through
 * {@link #expire()} or the timeout runs out. Used from a single thread,
 * a call blocks until the timeout.
 */
public class TimedTurnLock {
  /**
   * Starts at the current time in milliseconds, so tickets are nonzero. 0 is reserved to mark a
   * released turn.
   */
  public static long ticketCounter = System.currentTimeMillis();
  /**
   * 120 * 1000 ms is two minutes.
   */
  public long timeoutMillis = 120 * 1000;

  public long currentTicket;
  public final ReentrantLock lock = new ReentrantLock();
  public final Condition condition = lock.newCondition();
  private static final Timer SHARED_TIMER = new Timer(true);
  public final Timer timer = SHARED_TIMER;

  public TimedTurnLock() {
    this.currentTicket = ticketCounter;
  }

  public void waitForTurn() throws InterruptedException {
    try {
      lock.lock();

      long ticketToWaitFor = currentTicket;
      if (ticketToWaitFor != 0) {
        waitForTicket(ticketToWaitFor);
      }
    } finally {
      // Runs even when waitForTicket throws, so after a timeout the caller still receives a new
      // ticket.
      currentTicket = ticketCounter++;

      lock.unlock();
    }
  }

  public final void waitForTicket(final long ticket) throws InterruptedException {
    // A one-element array, so the anonymous TimerTask can set a flag that the enclosing method
    // reads.
    final boolean[] didTimeout = new boolean[1];

    final TimerTask task = new TimerTask() {
      @Override
      public void run() {
        lock.lock();
        try {
          // A turn that was already released or replaced is left alone.
          if (ticket != currentTicket) {
            return;
          }

          didTimeout[0] = true;
          expire();
        } finally {
          lock.unlock();
        }
      }
    };
    timer.schedule(task, timeoutMillis);

    try {
      while (ticket == currentTicket) {
        try {
          // await releases the lock while waiting. The loop rechecks the ticket after every
          // wakeup, and interrupts are swallowed.
          condition.await();
        } catch (InterruptedException ignored) {
        }
      }
    } finally {
      task.cancel();
    }

    if (didTimeout[0]) {
      // Reports that the timer, not an expire call, released the turn.
      throw new InterruptedException();
    }
  }

  public void expire() {
    lock.lock();

    currentTicket = 0;
    condition.signal();

    lock.unlock();
  }
}
