package com.zalbelio.l1formaticien.library.operation;

/**
 * Tracks the operations working on it: an operation registers when it starts and reports its end.
 */
public interface OperationOwner {
  void registerOperation(Operation<?> operation);

  void operationComplete(Operation<?> operation);
}
