/*
 * Checks Operation's life cycle using a test owner that logs each call and hands every registered
 * operation the same key. The work runs either on a direct executor or on a queue that the test
 * drains by hand. The expected order is register, work, complete, then the workDone and removed
 * signals. A thrown failure is kept while the sequence still finishes, a second start is refused,
 * and a cancel made before the queued task runs skips only the work.
 */
package com.zalbelio.l1formaticien.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationTest {
  private final List<String> _events = new ArrayList<String>();
  private final ModificationKey _ownerKey = new ModificationKey();
  private final Executor _direct = Runnable::run;

  private class Owner implements OperationOwner {
    @Override
    public void registerOperation(Operation<?> operation) {
      _events.add("register");
      // The owner supplies the key during registration, before the work runs. The test compares
      // the key seen inside doWork with this one.
      operation.provideKey(_ownerKey);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
      _events.add("complete");
    }
  }

  private class Work extends Operation<Void> {
    ModificationKey keyDuringWork;
    RuntimeException failure;

    Work() {
      super(true);
      // Owner and listeners are set in the constructor, so start always finds an owner and every
      // signal gets logged.
      setOwner(new Owner());
      getWorkDoneSignal().add(op -> _events.add("workDone"));
      getRemovedSignal().add(op -> _events.add("removed"));
    }

    @Override
    protected void doWork() {
      _events.add("work");
      keyDuringWork = _key;
      if (failure != null) {
        throw failure;
      }
    }
  }

  @Test
  public void runsBetweenRegistrationAndCompletionThenSignalsWorkDoneBeforeRemoved() throws Exception {
    Work work = new Work();
    work.start(_direct);

    assertEquals(List.of("register", "work", "complete", "workDone", "removed"), _events);
    assertSame(_ownerKey, work.keyDuringWork);
    assertNull(work.getThrowable());
  }

  @Test
  public void failureIsKeptAndTheOperationStillEnds() throws Exception {
    Work work = new Work();
    work.failure = new IllegalStateException("boom");
    work.start(_direct);

    assertSame(work.failure, work.getThrowable());
    assertEquals(List.of("register", "work", "complete", "workDone", "removed"), _events);
  }

  @Test
  public void secondStartIsRefused() throws Exception {
    Work work = new Work();
    work.start(_direct);
    try {
      work.start(_direct);
      fail("double start accepted");
    }
    catch (Operation.DoubleStartException expected) {
      // The second start throws before doing any work, so the log holds a single work entry.
      assertEquals(1, _events.stream().filter("work"::equals).count());
    }
  }

  @Test
  public void cancelledBeforeRunningSkipsWorkButCompletes() throws Exception {
    List<Runnable> queued = new ArrayList<Runnable>();
    Work work = new Work();
    // Queueing defers the task, so cancel takes effect before the task runs.
    work.start(queued::add);
    work.cancel();
    queued.forEach(Runnable::run);

    assertEquals(List.of("register", "complete", "workDone", "removed"), _events);
    // Each new operation gets a different id.
    assertNotEquals(work.getId(), new Work().getId());
  }
}
