package net.syralia.util.log;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import net.syralia.util.BlockingQueue;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * Pulls entries off the Log queue and sends them to all defined destinations. 
 * @see org.quartz.Job
 */
public class LogQueueJob implements Job, StatefulJob
{
   /**
    * Sends log entries to destinations.
    * @param context The context in which this application runs.
    * @throws JobExecutionException
    */
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
       // Records the draining thread's name on Log while entries are written; cleared in the
       // finally block.
       Log log = Log.getInstance();
       log.loggingThread = Thread.currentThread().getName();
        
       BlockingQueue queue = log.getQueue();

       // The destination list is fetched once and iterated over without locking.
       List destinations = null;
        
       // Drains until the queue is empty or logging stops; the destinations list is read once per
       // run.
       while (!Log.isStopped() && !queue.isEmpty())
       {
          try
          {
             if (destinations == null)
                destinations = log.getLogDestinationsList();
 
             LogEntry le=null;

             try
             {
                // A zero timeout; an interrupt or timeout just retries the loop test.
                le = (LogEntry)queue.get(0L);
            }
            catch (InterruptedException e)
            {
               continue;
            }
            catch (BlockingQueue.TimeoutException e)
            {
               continue;
            }

            try
            {
                for (Iterator i = destinations.iterator(); i.hasNext(); ) {
                  Log.Destination d = (Log.Destination)i.next();
               
                  LogFilter lf = d.filter;
                  LogDestination ld = d.destination;
               
                  // Every destination gets the entry that its own filter accepts.
                  if (lf.entryAccepted(le))
                     ld.write(le);
                }
            }
            catch (ConcurrentModificationException e)
            {
            	// the list changed since we read it
               return;
            }
            catch(Exception e)
            {
               // false tells Quartz not to refire the job at once.
               throw new JobExecutionException(e,false);
            }
         }
         finally
         {
          	// Runs after each entry, so loggingThread is null from the end of the first entry
          	// onward.
          	log.loggingThread = null;
         }
      }
    }
}
