package com.pelviza.config.core;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class Task
{
   /**
    * The different states of a Task. As a Task goes through the different
    * defined stages in its life-cycle, it will update its status to one 
    * of the numbers below.
    */
   static final int NONE = 0;
   /**
    * Status codes run from 0 to 5; the constructor always leaves a new task PENDING.
    */
   static final int PENDING = 1;
   static final int ACTIVE = 2;
   static final int COMPLETED = 3;
   static final int CANCELLING = 4;
   static final int CANCELLED = 5;
  
   private int status; //indicates the current status of the Task
   /**
    * Status before the last setStatus call, used only by isStarted to spot the move from pending
    * to active.
    */
   private int oldStatus;
   private String taskID; //a unique identifier for the Task
   private String message; //a description of what the Task is doing
   /**
    * Set once, to the time initialize ran, which is construction time.
    */
   private Date startDate;
   private RciCommand command; //the task itself
   
   public Task(String taskID)
   {
      this(taskID, null, null);
   }

   public Task(String taskID, String message)
   {
      this(taskID, null, message);
   }
   
   public Task(String taskID, RciCommand command)
   {
      this(taskID, command, null);
   }
   
   /**
    * initialize must run first, since it resets every field that the setters below then fill.
    */
   public Task(String taskID, RciCommand command, String message)
   {
      this.initialize();
      
      this.setTaskID(taskID);
      this.setCommand(command);
      this.setMessage(message);
      // Passing through setStatus leaves oldStatus as NONE and status as PENDING.
      this.setStatus(Task.PENDING);
   }

   /**
    * Gets the Task ID of this Task. The Task ID is a unique identifier for
    * the Task.
    *
    * @return The Task ID of this Task.
    */
   public String getTaskID()
   {
      return this.taskID;
   }
   
   /**
    * Sets the Task ID of this Task. The Task ID is a unique identifier for
    * the Task.
    * 
    * @param taskID The Task ID of this Task.
    */
   public void setTaskID(String taskID)
   {
      this.taskID = taskID;
   }

   /**
    * Gets the RciCommand associated with this Task, if applicable.
    * 
    * @return The RciCommand associated with this Task, or null if no 
    * RciCommand exists.
    */
   public RciCommand getCommand()
   {
      return this.command;
   }

   /**
    * Gets the results from the RciCommand associated with this Task, if an
    * RciCommand was associated with the Task.
    * 
    * @return The results from the RciCommand associated with this Task, or
    * null if no RciCommand was associated with the Task.
    */
   public RciCommandResult getResults()
   {
      // A task with no command has no results.
      if (this.command == null)
         return null;

      return this.command.getResult();
   }
   
   /**
    * Sets the RciCommand to be associated with this Task.
    * 
    * @param command The RciCommand to be associated with this Task.
    */
   public void setCommand(RciCommand command)
   {
      this.command = command;
   }

   public boolean hasErrors()
   {
      // Severity 1 is counted as an error and severity 0 as a warning; each check needs an exact
      // match.
      return this.hasErrors(1);
   }
   
   public boolean hasWarnings()
   {
      return this.hasErrors(0);
   }

   /**
    * Looks at the command's own errors first and then at its result's errors; it is true on the
    * first error with exactly this severity.
    */
   public boolean hasErrors(int severity)
   {
      if (this.command == null) return false;
      
      RciCommandError error;
      
      if (this.command.hasErrors())
      {
         Collection errors = this.command.getErrors();
         Iterator eIter = errors.iterator();
         while (eIter.hasNext())
         {
            error = (RciCommandError) eIter.next();
            if (error.getSeverity() == severity)
            {
               return true;
            }
         }
      }
      
      // A command with no result only has its own errors checked.
      if ((this.command.getResult() != null) && this.command.getResult().hasErrors())
      {
         Collection resultErrors = this.command.getResult().getErrors();
         Iterator reIter = resultErrors.iterator();
         while (reIter.hasNext())
         {
            error = (RciCommandError) reIter.next();
            if (error.getSeverity() == severity)
            {
               return true;
            }
         }
      }
      
      return false;
   }

   /**
    * Gets a message associated with this Task. The message gives some
    * indication as to what this Task is doing. If no message is
    * associated with this Task, a <code>null</code> value will be returned.
    * 
    * @return The message associated with this Task, or null if no message
    * has been associated with this Task.
    */
   public String getMessage()
   {
      return this.message;
   }
   
   /**
    * Sets a message associated with this Task.
    * 
    * @param message The new message for this Task
    */
   public void setMessage(String message)
   {
      this.message = message;
   }

   /**
    * Gets the current status id of this task.
    * 
    * @return the current status id of this task
    */
   public int getStatus()
   {
      return this.status;
   }
   
   /**
    * Indicates whether or not the status of this task is waiting 
    * to start.
    * 
    * @return true if the status of this task is waiting to start, 
    * false otherwise
    */
   public boolean isPending()
   {
      return this.getStatus() == Task.PENDING;
   }
   
   /**
    * Indicates whether or not the status of this task has changed
    * from pending to active.
    * 
    * @return true if the task has entered an active state, false otherwise
    */
   public boolean isStarted()
   {
      // True only right after the one setStatus call that moved the task from PENDING to ACTIVE;
      // any later setStatus, even to ACTIVE again, makes it false.
      return (this.oldStatus == Task.PENDING && this.getStatus() == Task.ACTIVE);
   }

   /**
    * Indicates whether or not the status of this task is active.
    * 
    * @return true if the status of this task is active, false otherwise
    */
   public boolean isActive()
   {
      return this.getStatus() == Task.ACTIVE;
   }
   
   /**
    * Indicates whether or not the status of this task is completed.
    * 
    * @return true if the status of this task is completed, false otherwise
    */
   public boolean isCompleted()
   {
      return this.getStatus() == Task.COMPLETED;
   }
   
   /**
    * Indicates whether or not the status of this task is cancelling.
    * 
    * @return true if the status of this task is cancelling, false otherwise
    */
   public boolean isCancelling()
   {
      return this.getStatus() == Task.CANCELLING;
   }

   /**
    * Indicates whether or not the status of this task is cancelled.
    * 
    * @return true if the status of this task is cancelled, false otherwise
    */
   public boolean isCancelled()
   {
      return this.getStatus() == Task.CANCELLED;
   }
   
   /**
    * Sets the status id of this task. 
    * 
    * @param status the status id of this task
    */
   public void setStatus(int status)
   {
      // oldStatus is updated on every call, even when the status does not change, so setting
      // ACTIVE twice loses the started transition.
      this.oldStatus = this.status;
      this.status = status;
   }
   
   /**
    * Retrieves the date that this task was created.
    * @return Date that this task was created
    */
   public Date getStartDate()
   {
      return this.startDate;
   }


   protected void initialize()
   {
      this.taskID = null;
      this.command = null;
      this.message = null;
      this.startDate = new Date();
      this.status = Task.NONE;
      this.oldStatus = Task.NONE;
   }
}
