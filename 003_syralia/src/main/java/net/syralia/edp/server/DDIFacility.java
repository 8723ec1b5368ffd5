/*
 * Buffers incoming messages in a queue for a reader and sends written bytes out as messages.
 * processIncomingMessage queues each message and then tells the listener. read blocks on that
 * queue and returns a message's data. write wraps bytes in a MessageImpl and passes them to
 * sendOutgoingMessage.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.BlockingQueue;

public class DDIFacility extends AbstractIncomingMessageEnd
	implements Facility
{
	private FacilityMessageListener messageListener;
	private DeviceIdentifier deviceID;
	private BlockingQueue queue = new BlockingQueue();

	public DDIFacility()
	{
		this(null);
	}

	public DDIFacility(OutgoingMessageReceiver omr)
	{
		super(omr);
		// Passing null installs the no-op listener, so notifyMessageListener never meets a null
		// field.
		setMessageListener(null);
	}

	public FacilityMessageListener getMessageListener()
	{
		return messageListener;
	}

	public void setDeviceID(DeviceIdentifier deviceID)
	{
		this.deviceID = deviceID;
	}

	public DeviceIdentifier getDeviceID()
	{
		return deviceID;
	}

	public void setMessageListener(FacilityMessageListener listener)
	{
		// A null listener is replaced by one that ignores notifications
		if (listener != null)
			messageListener = listener;
		else
			messageListener = new FacilityMessageListener()
			{
				public void messageReceived(Facility facility) { return; }
			};

			// This check runs after either branch, so a newly set listener is told at once about
			// messages queued before it was set.
			if (messageAvailable())
				notifyMessageListener();
		}

	private void notifyMessageListener()
	{
		messageListener.messageReceived(this);
	}

	public synchronized void processIncomingMessage(Message message)
	{
		// The message is queued before notifying, so a listener that checks messageAvailable or
		// calls read finds it.
		queue.put(message);
		notifyMessageListener();
	}

	public boolean messageAvailable()
	{
		return queue.size() > 0;
	}

	public byte[] read()
	{
		// Blocks until a message is available; interrupts are ignored
		Message m = null;
		while (true)
		{
			try
			{
				m = (Message)queue.get(Long.MAX_VALUE);
				break;
			} catch (InterruptedException e)
			{
			}
		}
		return m.getData();
	}

	public synchronized void write(byte[] data)
	{
		sendOutgoingMessage(new MessageImpl(data));
	}

	public boolean isMPschema()
	{
		return false;
	}

}
