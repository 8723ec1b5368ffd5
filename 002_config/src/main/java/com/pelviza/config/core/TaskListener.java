/*
 * Callbacks that TaskManager invokes with a TaskEvent when tasks are added, removed, changed,
 * started, completed or cancelled.
 */
package com.pelviza.config.core;

public interface TaskListener
{
   public void taskAdded(TaskEvent taskEvent);
   public void taskRemoved(TaskEvent taskEvent);
   public void taskChanged(TaskEvent taskEvent);
   public void taskStarted(TaskEvent taskEvent);
   public void taskCompleted(TaskEvent taskEvent);
   public void taskCancelled(TaskEvent taskEvent);
}
