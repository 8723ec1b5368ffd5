/*
 * Keeps a task list and a set of TaskListeners, and turns status changes into listener events.
 * Construction seeds one pending task and starts a daemon TaskThread. Every five seconds that
 * thread passes the pending and active tasks to refreshTask, which moves the first task's status
 * along a count of calls kept in a static field. Each status change ends in fireTaskChanged, which
 * notifies listeners and then derives started, completed and cancelled events from each task's
 * status.
 */
package com.pelviza.config.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class TaskManager
{
   /**
    * Static, so refreshTask calls from every TaskManager in the JVM add to one shared count, not
    * one per instance.
    */
   private static int counter = 0;
   
   /**
    * addTask, removeTask and TaskThread's copy touch this list under the manager's lock, but
    * getTaskList returns the live list itself.
    */
   private ArrayList taskList;
   
   /**
    * TaskThread is the background thread used to periodically refresh the
    * tasks.
    */
    private TaskThread taskThread;
    
    /** the set of TaskListeners to be notified for task modifications */
    private transient HashSet taskListeners;

   public TaskManager()
   {
      this.initialize();
   }
   
   public void refresh()
   {
      this.refreshTaskList();
      // The whole live list is passed, so only its first task can change status.
      this.refreshTask(this.getTaskList());
   }
   
   public void refreshTaskList() 
   {      
   }

   public void refreshTask(Task task) 
   {      
      ArrayList taskList = new ArrayList();
      taskList.add(task);
      
      this.refreshTask(taskList);
   }

   public void refreshTask(ArrayList taskList)
   {      
      // Returns before the counter moves, so a null or empty list does not advance the status
      // sequence.
      if (taskList == null || taskList.isEmpty()) return;
      
      // Worked example, if only TaskThread calls this: its passes at 0, 5, 10, 15 and 20 seconds
      // are calls 1 to 5. Call 1 sets PENDING, call 3 sets ACTIVE and call 5 sets COMPLETED. Calls
      // 2 and 4, and any call after 5, only fire taskChanged.
      counter++;      
      // Later tasks in the list keep their status but are still reported in the event.
      Task task = (Task) taskList.get(0);
      
      if (counter == 1)
      {
         // The seeded task is already PENDING, but setting it again makes oldStatus PENDING too.
         // At call 3 the ACTIVE status then pairs with that oldStatus, so isStarted becomes true
         // and taskStarted fires.
         task.setStatus(Task.PENDING);
      }
      if (counter == 3)
      {
         task.setStatus(Task.ACTIVE);
      }
      if (counter == 5)
      {
         task.setStatus(Task.COMPLETED);
      }

      this.fireTaskChanged(new TaskEvent(taskList));
   }

   public ArrayList getTaskList()
   {
      return taskList;
   }

   public void addTask(Task task)
   {
      ArrayList taskList = new ArrayList();
      taskList.add(task);
      
      this.addTask(taskList);
   }

   /**
    * Each add takes the lock on its own, so TaskThread may copy the list with only some of the
    * tasks added. Listeners get one event afterwards, built on the caller's list.
    */
   public void addTask(ArrayList taskList) 
   {
      Task task;
      for (int i = 0; i < taskList.size(); i++)
      {
         task = (Task)taskList.get(i);
         synchronized (this)
         {
            this.taskList.add(task);
         }
      }
      this.fireTaskAdded(new TaskEvent(taskList));
   }

   public void removeTask(Task task)
   {
      ArrayList taskList = new ArrayList();
      taskList.add(task);

         this.removeTask(taskList);
   }

   /**
    * ArrayList.remove(Object) drops only the first matching entry. A task that is not in the list
    * is skipped, yet it is still named in the removed event.
    */
   public void removeTask(ArrayList taskList) 
   {
      for (int i = 0; i < taskList.size(); i++)
      {
         synchronized (this)
         {
            this.taskList.remove(taskList.get(i));
         }
      }
      this.fireTaskRemoved(new TaskEvent(taskList));
   }

   public void cancelTask(Task task) 
   {      
      ArrayList taskList = new ArrayList();
      taskList.add(task);
      this.cancelTask(taskList);
   }

   /**
    * Each task goes from CANCELLING to CANCELLED within this call, so listeners see two
    * taskChanged events. Only the second one also fires taskCancelled, because the status check
    * passes only then.
    */
   public void cancelTask(ArrayList taskList)
   {
      for (int i = 0; i < taskList.size(); i++)
         ((Task)taskList.get(i)).setStatus(Task.CANCELLING);
      this.fireTaskChanged(new TaskEvent(taskList));

      /**
       * This is to simulate an async task state change:
       * CANCELLING --> CANCELLED
       */
      
      int status = Task.CANCELLED;
      int wait  = 0;
            
      for (int i = 0; i < taskList.size(); i++)
      {
         ((Task)taskList.get(i)).setStatus(status);
      }      
      this.fireTaskChanged(new TaskEvent(taskList));
   }

   /**
    * A HashSet registers the same listener only once, and it gives no fixed order of notification.
    */
   public synchronized void addListener(TaskListener listener)
   {
      this.taskListeners.add(listener);
   }

   public synchronized void removeListener(TaskListener listener)
   {
      this.taskListeners.remove(listener);
   }
   
   /**
    * Listeners run on the caller's thread while the manager's lock is held. TaskThread's list copy
    * and locked adds or removes from other threads wait until the listeners return.
    */
   public synchronized void fireTaskAdded(TaskEvent taskEvent)
   {
      TaskListener taskListener;
      Iterator taskListenerIter = this.taskListeners.iterator();
      
      while (taskListenerIter.hasNext())
      {
         taskListener = (TaskListener) taskListenerIter.next();
         taskListener.taskAdded(taskEvent);
      }
   }

   public synchronized void fireTaskRemoved(TaskEvent taskEvent)
   {
      TaskListener taskListener;
      Iterator taskListenerIter = this.taskListeners.iterator();
      
      while (taskListenerIter.hasNext())
      {
         taskListener = (TaskListener) taskListenerIter.next();
         taskListener.taskRemoved(taskEvent);
      }
   }   

   /**
    * Listeners get taskChanged first. The same tasks are then sorted into started, completed and
    * cancelled events, fired in that order and only when a list is not empty.
    */
   public synchronized void fireTaskChanged(TaskEvent taskEvent)
   {
      TaskListener taskListener;
      Iterator taskListenerIter = this.taskListeners.iterator();
      
      while (taskListenerIter.hasNext())
      {
         taskListener = (TaskListener) taskListenerIter.next();
         taskListener.taskChanged(taskEvent);
      }
      
      ArrayList startedTaskList = new ArrayList();
      ArrayList completedTaskList = new ArrayList();
      ArrayList cancelledTaskList = new ArrayList();
      
      ArrayList taskList = taskEvent.getTaskList();
      
      Task task;
      for (int i = 0; i < taskList.size(); i++)
      {
         task = (Task) taskList.get(i);
         // isStarted compares the last two statuses, so it holds only for the change from PENDING
         // to ACTIVE. Completed and cancelled test just the current status.
         if (task.isStarted())
            startedTaskList.add(task);         
         if (task.isCompleted())
            completedTaskList.add(task);
         if (task.isCancelled())
            cancelledTaskList.add(task);
      }
      
      if (startedTaskList.size() > 0)
         this.fireTaskStarted(new TaskEvent(startedTaskList));
      if (completedTaskList.size() > 0)
         this.fireTaskCompleted(new TaskEvent(completedTaskList));
      if (cancelledTaskList.size() > 0)
         this.fireTaskCancelled(new TaskEvent(cancelledTaskList));
   }

   public synchronized void fireTaskStarted(TaskEvent taskEvent)
   {
      TaskListener taskListener;
      Iterator taskListenerIter = this.taskListeners.iterator();

      while (taskListenerIter.hasNext())
      {
         taskListener = (TaskListener) taskListenerIter.next();
         taskListener.taskStarted(taskEvent);
      }
   }
   
   public synchronized void fireTaskCancelled(TaskEvent taskEvent)
   {
      TaskListener taskListener;
      Iterator taskListenerIter = this.taskListeners.iterator();

      while (taskListenerIter.hasNext())
      {
         taskListener = (TaskListener) taskListenerIter.next();
         taskListener.taskCancelled(taskEvent);
      }
   }

   public synchronized void fireTaskCompleted(TaskEvent taskEvent)
   {
      TaskListener taskListener;
      Iterator taskListenerIter = this.taskListeners.iterator();

      while (taskListenerIter.hasNext())
      {
         taskListener = (TaskListener) taskListenerIter.next();
         taskListener.taskCompleted(taskEvent);
      }
   }

   /**
    * Seeds the list with one pending task and starts the refresh daemon thread, which runs until
    * it is interrupted.
    */
   protected void initialize()
   {
      // A seeded pending task gives the thread's first pass something to refresh.
      taskList = new ArrayList();
      Task fake1 = new Task("0001", "Saving Device Settings...");
      taskList.add(fake1);

      // This must exist before the thread starts, because the thread's first pass can fire
      // taskChanged right away.
      this.taskListeners = new HashSet();
      
      this.taskThread = new TaskThread(this);
      // A daemon thread does not keep the JVM running.
      this.taskThread.setDaemon(true);
      this.taskThread.start();
   }     
   
   /**
    * The Task thread is responsible for periodically refreshing the
    * pending and active tasks.
    */
   static class TaskThread extends Thread
   {
      /** the default time between task refreshes, in milliseconds */
      public static final int TASK_REFRESH_TIMEOUT = 5000;

      /** the handler back to the parent */
      private final TaskManager taskManager;
   
      /**
       * Creates a new taskThread with the given TaskManager.
       * 
       * @param taskManager the TaskManager to refresh tasks with
       */
      TaskThread(TaskManager taskManager)
      {
         // A strong reference, so the running thread keeps this manager reachable.
         this.taskManager = taskManager;
      }
   
      /**
       * The thread method, refreshing the pending and active tasks
       * every TASK_REFRESH_TIMEOUT milliseconds.
       */
      public void run()
      {
         ArrayList taskList;
         while (true)
         {
            taskList = new ArrayList();
            
            // Copies the manager's list under its lock, since add and remove may change it from
            // other threads.
            ArrayList currentTaskList;
            synchronized (this.taskManager)
            {
               currentTaskList = new ArrayList(this.taskManager.getTaskList());
            }

            Task task;
            for (int i = 0; i < currentTaskList.size(); i++)
            {
               task = (Task) currentTaskList.get(i);
               // Once every task has completed or been cancelled, nothing is passed on and the
               // counter stops moving.
               if (task.isActive() || task.isPending())
               {
                  taskList.add(task);
               }
            }
            
            if (!taskList.isEmpty())
            {
               // Periodic refreshes run on this thread, so their listener callbacks run here and
               // not on any caller's thread.
               this.taskManager.refreshTask(taskList);
            }

            try
            {
               // currentThread() here is this refresh thread, so sleep pauses only it; an
               // interrupt ends the thread.
               this.currentThread().sleep(TaskThread.TASK_REFRESH_TIMEOUT);
            }
            catch (InterruptedException ex)
            {
               return;
            }
            catch (Exception ex)
            {
            }
         }
      }
   }  
}
