package com.zalbelio.l1formaticien.library.operation;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of work run once on an executor on behalf of its owner. Its end - done, failed or
 * cancelled - calls owner.operationComplete, then dispatches the work-done signal, then the
 * removed signal.
 */
public abstract class Operation<T> {
  private static final AtomicLong NEXT_ID = new AtomicLong();

  private final String _id = getClass().getSimpleName() + "-" + NEXT_ID.incrementAndGet();
  private final boolean _stateChanging;
  private final AtomicBoolean _started = new AtomicBoolean(false);
  private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<T>>();
  private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<Operation<T>>();
  private volatile boolean _cancelled = false;
  private volatile Throwable _throwable = null;
  private OperationOwner _owner = null;

  /** The owner's key for a state-changing operation, handed over when it registers. */
  protected volatile ModificationKey _key = null;

  protected Operation(final boolean stateChanging) {
    _stateChanging = stateChanging;
  }

  /**
   * Called by OperationFactory once the fields are injected and the inputs set. Subclasses finish
   * their setup here (for example choosing their owner).
   */
  public void postConstruct() {
  }

  public void setOwner(final OperationOwner owner) {
    _owner = owner;
  }

  /**
   * Registers with the owner, then runs doWork on the executor. An operation cancelled before it
   * runs skips doWork but still ends normally.
   */
  public void start(final Executor executor) throws DoubleStartException {
    if (_started.getAndSet(true)) {
      throw new DoubleStartException(_id);
    }
    if (_owner != null) {
      _owner.registerOperation(this);
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          if (!_cancelled) {
            doWork();
          }
        }
        catch (final Throwable throwable) {
          _throwable = throwable;
          DpsLog.w(DpsLogCategory.MODEL, throwable, "Operation %s failed", _id);
        }
        finally {
          end();
        }
      }
    });
  }

  private void end() {
    if (_owner != null) {
      _owner.operationComplete(this);
    }
    _workDoneSignal.dispatch(this);
    _removedSignal.dispatch(this);
  }

  protected abstract void doWork() throws Throwable;

  /** Asks the operation to stop; doWork checks isCancelled() at the points where it can stop. */
  public void cancel() {
    _cancelled = true;
  }

  protected boolean isCancelled() {
    return _cancelled;
  }

  public boolean isStateChanging() {
    return _stateChanging;
  }

  public String getId() {
    return _id;
  }

  public void provideKey(final ModificationKey key) {
    _key = key;
  }

  /** What doWork threw, or null. */
  public Throwable getThrowable() {
    return _throwable;
  }

  public Signal<Operation<T>> getWorkDoneSignal() {
    return _workDoneSignal;
  }

  public Signal<Operation<T>> getRemovedSignal() {
    return _removedSignal;
  }

  public static class DoubleStartException extends Exception {
    public DoubleStartException(final String operationId) {
      super("Operation " + operationId + " was already started");
    }
  }
}
