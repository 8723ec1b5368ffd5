package net.syralia.edp.common;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.edp.common.security.Security;
import net.syralia.util.TestUtil;
import net.syralia.util.log.Log;

/**
 * Simple test of the Security componenent.
 * This test just pukes the EDP data through
 * at the security component and checks
 * that every message that comes out is 
 * correct.
 *
 */
public class TestSecurity
  implements OutgoingMessageReceiver,
             IncomingMessageReceiver {

    private static final int TEST_0 = 0;
    private static final int TEST_1 = 1;
    private static final int TEST_MANY = 2;
    /**
     * Shared with the receiver callbacks, so it must be set before each call to the Security
     * component, which delivers its output synchronously into this object.
     */
    private static int test;

  private static byte[] d0, d0e;
  private static byte[] d1, d1e;
  private static byte[] dMany,dManye;

    public static void main(String[] args)
        {
      TestSecurity receiver = new TestSecurity();
            Security security = new Security();
      security.setOutgoingMessageReceiver(receiver);
      security.setIncomingMessageReceiver(receiver);

      // Message with data 0 bytes long.
      d0 = new byte[0];
      MessageImpl mImp0 = new MessageImpl(d0);
      // Message with data 0 bytes long, security=0 (plaintext).
      d0e = new byte[1];
      // Leading byte 0 marks plaintext; the expected encoded form is the payload with this one
      // byte prefixed.
      d0e[0] = 0;
      MessageImpl mISec0 = new MessageImpl(d0e);

      // Message with data 1 bytes long.
      d1 = new byte[1];
      d1[0] = 13;
      MessageImpl mImp1 = new MessageImpl(d1);
      // Message with data 1 byte long, security=0 (plaintext).
      d1e = new byte[2];
      d1e[0] = 0;
      d1e[1] = 13;
      MessageImpl mISec1 = new MessageImpl(d1e);

      // Message with data many bytes long.
      // These tests are crappy because I assume implementation
      // details of Security internals, but oh well.
      dMany = new byte[7];
      // Put some values in d so that you can check that
      // they get send through properly. 
      for(int i=0; i<dMany.length; i++) {dMany[i]=(byte)(14+i);}
      MessageImpl mImpMany = new MessageImpl(dMany);
      // Message with data many bytes long, security=0 (plaintext) in
      // the first byte (i=0).
      dManye = new byte[8];
      // Index 0 stays 0 from array initialisation, so bytes 1..7 hold 14..20, matching dMany
      // shifted by one.
      for(int i=1; i<dManye.length; i++) {dManye[i]=(byte)(14+i-1);}
      MessageImpl mISecMany = new MessageImpl(dManye);

      // Now the actual (simple) testing.

      test = TEST_0;
      security.receiveOutgoingMessage(mImp0);
      test = TEST_1;
      security.receiveOutgoingMessage(mImp1);
      test = TEST_MANY;
      security.receiveOutgoingMessage(mImpMany);

      test = TEST_0; // But Incoming Message.
      security.receiveIncomingMessage(mISec0);
      test = TEST_1;
      security.receiveIncomingMessage(mISec1);
      test = TEST_MANY;
      security.receiveIncomingMessage(mISecMany);


        }

  // Receive Outgoing Message (after) Security done with it.
  public void receiveOutgoingMessage(Message message)
  {
    byte[] msgData= message.getData();
    // Every outgoing message carries at least the one-byte security header, so index 0 exists even
    // for an empty payload.
    if(msgData[0]!=0)
      {fail("Expected security type zero (plaintext).");}

    switch(test)
      {
      case TEST_0:
        if(msgData.length!=1)
          {fail("Expected length 1 for encrypted outgoing message 0");}
        break;

      case TEST_1:
        if(msgData.length!=2)
          {fail("Expected length 1 for encrypted outgoing message 0");}
        if(msgData[1]!=13)
          {fail("Expected value 13 for outgoing message 1");}
        break;

      case TEST_MANY:
        if(msgData.length!=8)
          {fail("Expected length 1 for encrypted outgoing message 0");}
        // Payload byte i must sit at i+1, after the header; for example, the value 14 sits at
        // index 1.
        for(int i=0; i<7; i++)
          {
          if(msgData[i+1]!=(14+i))
            {fail("Expected value "+(14+i)+" for outgoing message many, "+
                  "spot "+i);}
          }
        break;

      default:
        fail("Unknown test "+test);
      }
  }

  // Received an Encrypted (?) message at the 'other end' of the wire.
  public void receiveIncomingMessage(Message message)
  {
    byte[] msgData= message.getData();
    switch(test)
      {
      case TEST_0:
        // Incoming messages must come back with the header stripped, equal to the original
        // unencoded data.
        if(!TestUtil.byteArraysEqual(msgData,d0))
          {fail(TestUtil.generateComparison(msgData,d0));}
        break;
      case TEST_1:
        if(!TestUtil.byteArraysEqual(msgData,d1))
          {fail(TestUtil.generateComparison(msgData,d1));}
        break;
      case TEST_MANY:
        if(!TestUtil.byteArraysEqual(msgData,dMany))
          {fail(TestUtil.generateComparison(msgData,dMany));}
        break;

      default:
        fail("Unknown test "+test);
      }
  }


    public void start() {}

    public void stop() {}

    public void apply(ReceiverVisitor visitor) {}

    private static void fail(String message)
        {
        Log.log(null,message,8,16900);
        // Any failure ends the whole process, so later cases don't run after the first mismatch.
        System.exit(-1);
        }

}
