package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * Carries one or more tasks to a TaskListener; a single task is kept as a one-item list.
 */
public class TaskEvent
{
   private ArrayList taskList;
   
   public TaskEvent(Task task)
   {
      this.initialize();
      this.setTask(task);
   }
   
   public TaskEvent(ArrayList taskList)
   {
      this.initialize();
      this.setTaskList(taskList);
   }

   /**
    * Returns whether or not this TaskEvent event is an update of only
    * one task.
    * 
    * @return true if the event only returns one task
    */
   public boolean isSingleTask()
   {
      // False for an empty or null list, so an event is never both single and multiple.
      return (taskList != null && taskList.size() == 1);
   }
   
   /**
    * Returns whether or not this TaskEvent event is an update of multiple
    * tasks
    * 
    * @return true if the event returns more than one task
    */
   public boolean isMultipleTasks()
   {
      return (taskList!= null && taskList.size() > 1);
   }

   /**
    * Gets the first Task of the taskList.
    * 
    * @return The first Task of the taskList
    */
   public Task getTask()
   {
      // Returns null for a null or empty list, otherwise the first task.
      if (taskList == null || taskList.size() == 0)
         return null;
      
      return (Task) this.taskList.get(0);
   }
   
   /**
    * Sets the task for this taskList.
    * 
    * @param task the task to return.
    */
   public void setTask(Task task)
   {
      // A new one-item list is built each time, so the task can be null and still count as a
      // single task.
      ArrayList taskList = new ArrayList();
      taskList.add(task);
      this.setTaskList(taskList);
   }
   
   /**
    * Gets the list of tasks returned by this TaskEvent. The taskList may be 
    * a single item if there is only one Task returned. If multiple Tasks are 
    * returned, they will be returned as an ArrayList.
    * 
    * @return the list of Tasks
    */
   public ArrayList getTaskList()
   {
      // The live list is returned, not a copy, so changes made by a listener are seen by everyone
      // sharing it.
      return taskList;
   }   
   
   /**
    * Sets the list of tasks returned by this TaskEvent. 
    * 
    * @param taskList the list of Tasks
    */
   public void setTaskList(ArrayList taskList)
   {
      this.taskList = taskList;
   }

   protected void initialize()
   {
      this.taskList = null;
   }
}
