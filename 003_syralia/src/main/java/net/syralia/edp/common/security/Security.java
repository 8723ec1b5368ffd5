/*
 * Sits between an incoming and an outgoing message receiver, wraps each outgoing message and
 * unwraps each incoming one according to a leading security byte, and runs an authentication
 * handshake that settles the keys for that wrapping. Incoming traffic enters through
 * receiveIncomingMessage, which drives a state machine built by the factory;
 * processIncomingMessage handles the verify-and-forward step for data messages. The send and check
 * methods build and validate the handshake messages: form, device ID and URL, a challenge and
 * response built on RNa and RNb, a final response, a URL verifier and then a session key. These
 * steps share the nonces, derived keys, two cipher objects and a single MD5 instance kept in
 * fields, so each step depends on the fields set by the ones before it. Registered listeners hear
 * about the device ID, the destination, success and failure, and failure is reported at most once
 * per verification run.
 */
package net.syralia.edp.common.security;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import net.syralia.edp.common.SecurityListener;
import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageBridge;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.security.Random;
import net.syralia.util.PropertiesManager;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.log.Log;
import net.syralia.util.security.EncrKey;
import net.syralia.util.security.Encryption;
import net.syralia.util.security.IDevKEK;
import net.syralia.util.security.IEncrypt;

public class Security implements MessageBridge {
  private static final SecurityConstants SC = new SecurityConstants();

  // Set from PropertiesManager at construction.
  private int maxAllowableKeySize = 0;

  /**
   * Current handshake state; machine is built lazily on the first incoming message or by
   * startIdVerification, and state is replaced on every transition.
   */
  private State state;
  private StateMachine machine;
  private StateMachineFactory factory;
  /**
   * Debug logging is on only when the property is exactly the string "true"; any other value,
   * including other casing, leaves it off.
   */
  private boolean debugEnabled =
      "true".equals(
          PropertiesManager.getInstance().getProperty("server.debug.messages"));

  private IncomingMessageReceiver imr;
  private OutgoingMessageReceiver omr;

  private boolean started;

  /**
   * Separate cipher objects for each direction: every key setter gives encrObjIn a decryption key
   * and encrObjOut an encryption key and switches both to the same mode.
   */
  IEncrypt encrObjIn = null;
  IEncrypt encrObjOut = null;

  /**
   * Scheme byte read from the last Form message; checkForm compares it with authenticationScheme
   * to decide whether the state machine must be rebuilt.
   */
  private byte reqAuthentication;
  private net.syralia.protocol.common.DeviceID deviceID;
  private IDevKEK devKEK = null;

  /**
   * 32-byte random values exchanged during challenge and response; their first keySize bytes XORed
   * together give _verifyURLKey.
   */
  private byte[] RNa = null;
  private byte[] RNb = null;
  /**
   * Key installed after the final response, computed identically on both sides from RNa and RNb.
   */
  private byte[] _verifyURLKey = null;
  private byte[] sessKey = null;
  /**
   * Starts at maxAllowableKeySize and is replaced by the size requested in a scheme-1 Form; the
   * XOR loops index 32-byte arrays with it, so it must not exceed 32.
   */
  private int keySize = 0;
  /**
   * Last 16 bytes of the URL verifier message, kept by both the sender and the receiver as the
   * salt for createSessionKey.
   */
  private byte[] _urlVerifyLast16 = null;

  /**
   * One MD5 instance reused for signing, verifying and key derivation; each use calls reset first
   * so leftover input never leaks into the next digest.
   */
  private MessageDigest md = null;
  private int mdLength;

  private SecuritySchemeSettings securitySettings = null;
  /**
   * Starts from the configured default, is replaced by setSecuritySettings, and is switched by
   * checkForm when a peer asks for a different scheme.
   */
  private int authenticationScheme = getDefaultAuthentication();

  /**
   * Swapped for nullNotifier after the first failure report and restored by startIdVerification,
   * so listeners hear securityFailure once per run.
   */
  private Security.Notifier failureNotifier = new Security.FailureNotifier();
  private Security.Notifier nullNotifier = new Security.NullNotifier();

  /**
   * Guarded by its own monitor in both addSecurityListener and notifyListeners.
   */
  ArrayList listeners = new ArrayList();

  private boolean _aicFlag = false;
  private int _version;

  private String _destURL = null;

  private URL _destination = null;
  private ProtocolContext _context;

  /**
   * A property value that does not parse as an integer leaves the scheme 0, since the
   * NumberFormatException is swallowed.
   */
  private static int getDefaultAuthentication() {
    int scheme = 0;

    try {
      scheme =
          Integer.parseInt(
              PropertiesManager.getInstance()
                  .getProperty("devproto.security.authentication"));
    } catch (NumberFormatException ex) {
    }

    return scheme;
  }

  public Security() {
    this(null, null);
  }

  public Security(IncomingMessageReceiver imr) {
    this(imr, null);
  }

  public Security(OutgoingMessageReceiver omr) {
    this(null, omr);
  }

  public Security(IncomingMessageReceiver imr, OutgoingMessageReceiver omr) {
    this(imr, omr, new ServerStateMachineFactory());
  }

  /**
   * The other constructors delegate here, passing ServerStateMachineFactory when no factory is
   * given; either receiver may be null until start is called.
   */
  public Security(
      IncomingMessageReceiver imr,
      OutgoingMessageReceiver omr,
      StateMachineFactory factory) {
    this.imr = imr;
    this.omr = omr;
    started = false;

    this.factory = factory;

    RNa = null;
    RNb = null;
    try {
      // MD5 is mandatory: without it construction fails, because every signature and key
      // derivation below needs it; mdLength becomes 16.
      md = MessageDigest.getInstance("MD5");

    } catch (NoSuchAlgorithmException e) {
      Log.log(
          this,
          "Error: Digest MD5 not supported - " + e.toString(),
          8,
          8708);
      throw new RuntimeException("Error: Digest MD5 not supported - " + e.toString());
    }
    mdLength = md.getDigestLength();

    encrObjIn = Encryption.getEncryption();
    encrObjOut = Encryption.getEncryption();

    maxAllowableKeySize =
        PropertiesManager.getInstance().getNumericProperty(
            "license.maxkeysize",
            0);

    // If the value couldn't be obtained, then use the default
    if (maxAllowableKeySize == 0)
      maxAllowableKeySize = 16;
    // keySize is defined from construction, so a handshake without a scheme-1 Form uses the
    // configured maximum.
    keySize = maxAllowableKeySize;
    debug(
        "Security created with maxAllowableKeySize = "
            + maxAllowableKeySize);
  }

  public void debug(String message) {
    if (debugEnabled)
      Log.log(this, message, 1, 8708);
  }

  public void setContext(ProtocolContext c) {
    _context = c;
  }

  public void setAICFlag(boolean flag) {
    this._aicFlag = flag;
  }

  public boolean isAICEnabled() {
    return _aicFlag;
  }

  public void setDestinationURL(String s) {
    _destURL = s;
  }

  public String getDestinationURL() {
    return _destURL;
  }

  /**
   * Returns the key size negotiated during the handshake.
   */
  public int getKeySize() {
    return keySize;
  }

  /**
   * Clears only the destination and device ID; keys, nonces and the state machine are kept.
   */
  public void reset() {
    _destURL = null;
    deviceID = null;
  }

  public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr) {
    this.omr = omr;
  }

  public void setIncomingMessageReceiver(IncomingMessageReceiver imr) {
    this.imr = imr;
  }

  // Synchronized: the out cipher is a stream, so the senders encrypt and hand on one message at a time.
  public synchronized void receiveOutgoingMessage(Message msg) {
    // A message flagged secViolation is never sent; instead the handshake fails and an Improper
    // message goes out.
    Boolean violation = (Boolean) msg.getParameter("secViolation");
    if (violation != null && violation.booleanValue()) {
      this.violation(false);
      return;
    }
    msg.getLength();
    byte[] data = null;
    data = msg.getData();
    byte[] work = null;
    byte[] signature = null;
    Byte iSecure = null;
    byte secure = 0;

    iSecure = (Byte) msg.getParameter("secure");
    if (iSecure != null) {
      secure = iSecure.byteValue();
    }

    // With no outgoing cipher object, the secure byte is forced to none so the data goes out
    // unchanged.
    if (encrObjOut == null) {
      secure = 0;
    }
    switch (secure) {
    case SecurityConstants.SECURITY_ENCR_NONE :
      work = data;
      break;

    case SecurityConstants.SECURITY_ENCR_AESMD5 :
      // Sign the data, then encrypt data and digest together.
      byte[] digest;
      // the digest is shared with the receiving thread (signatureOK)
      synchronized (md) {
        md.reset();
        md.update(data);
        digest = md.digest();
      }

      // For example, 10 data bytes plus the 16-byte digest give a 26-byte block, which is then
      // passed through encrObjOut as a whole.
      work = new byte[data.length + digest.length];
      System.arraycopy(data, 0, work, 0, data.length);
      System.arraycopy(digest, 0, work, data.length, digest.length);

      work = encrObjOut.process(work);
      break;

    // Here the data travels unprocessed; only its digest goes through encrObjOut and is appended
    // after the data.
    case SecurityConstants.SECURITY_ENCR_MD5 :
      synchronized (md) {
        md.reset();
        md.update(data);
        signature = md.digest();
      }
      signature = encrObjOut.process(signature);
      work = new byte[data.length + signature.length];
      System.arraycopy(data, 0, work, 0, data.length);
      System.arraycopy(signature, 0, work, data.length, signature.length);
      break;
    default :
      throw new RuntimeException(
          "Attempt to use an unsupported encryption method: " + secure);
    }

    // The wire form is always the secure byte followed by the body, so the receiver can choose the
    // matching unwrapping in processIncomingMessage.
    byte[] result = new byte[work.length + 1];
    result[0] = secure;
    System.arraycopy(work, 0, result, 1, work.length);

    Message toBeSent = new MessageImpl(result);
    // Only appEnforced is carried over; other parameters of the original message are dropped.
    toBeSent.setParameter(
        "appEnforced",
        msg.getParameter("appEnforced"));
    omr.receiveOutgoingMessage(toBeSent);
  }

  private void setupStateMachine() {
    // Each call builds a fresh machine and discards the old one, and state is set to its first
    // state.
    machine = factory.create(this);
    machine.start();

    state = machine.next();
    debug("State machine: " + machine);
    debug("Initial state set to: " + state);
  }

  public void freezeStateMachine() {
    machine.freeze();

  }

  public void receiveIncomingMessage(Message msg) {
    processState(msg);

  }

  /**
   * The same msg is given to every state executed in one call: the loop keeps going while the
   * current state's process() returns true, so several states can run for one message.
   */
  private void processState(Message msg) {
    if (machine == null)
      setupStateMachine();
    try {
      boolean done = true;
      do {
        debug("Executing state: " + state);

        state.execute(msg);

        if (machine.hasNext()) {
          // The state advances right after execute, so the process() check below applies to the
          // new state when one exists.
          setState(machine.next());
        }

        done = state.process();
      } while (done);
    } catch (Exception ex) {
      debug(
          "Exception while processing.\n"
              + ex.toString()
              + "\n"
              + ThrowableUtil.getStackTrace(ex));
      setFailedState();
    }
  }

  public void processIncomingMessage(Message msg) {
    // A peer failure opcode throws here, before any unwrapping.
    checkForFailureCode(msg);
    byte[] data = msg.getData();
    int secure = getCode(msg);
    // Drops the secure byte; the remaining bytes are the body laid out as in
    // receiveOutgoingMessage.
    byte rcvData[] = new byte[data.length - 1];
    Message decryptedMsg = null;
    System.arraycopy(data, 1, rcvData, 0, rcvData.length);
    byte[] work = null;
    boolean unsupported = false;
    boolean fault = false;
    switch (secure) {
    case SecurityConstants.SECURITY_ENCR_NONE :
      decryptedMsg = new MessageImpl(rcvData);
      break;

    // If the signature check fails, a corrupted response is sent.
    case SecurityConstants.SECURITY_ENCR_AESMD5 :
      work = encrObjIn.process(rcvData);

      // The decrypted block ends with the digest: for a 42-byte block, bytes 0..25 are data and
      // bytes 26..41 are checked against MD5 of those 26 bytes.
      int signatureOffset = work.length - mdLength;
      int dataLength = work.length - mdLength;

      if (!signatureOK(
          work,
          signatureOffset,
          work,
          work.length - mdLength)) {
        fault = true;
      }
      byte[] valid = new byte[dataLength];
      System.arraycopy(work, 0, valid, 0, dataLength);
      decryptedMsg = new MessageImpl(valid);
      // The receiving side learns which protection was used and the key size in effect through
      // these parameters.
      decryptedMsg.setParameter("secure", new Byte(SecurityConstants.SECURITY_ENCR_AESMD5));
      decryptedMsg.setParameter("keySize", new Byte((byte) keySize));

      break;

    case SecurityConstants.SECURITY_ENCR_MD5 :
      // The trailing mdLength + 16 bytes are taken as the processed signature: with a 100-byte
      // body, bytes 0..67 are data and bytes 68..99 are passed through encrObjIn and their first
      // 16 bytes compared with MD5 of the data.
      byte[] encrSig = new byte[mdLength + 16];

      int signatureLength = rcvData.length - encrSig.length;
      int sigLength = rcvData.length - signatureLength;

      System.arraycopy(
          rcvData,
          signatureLength,
          encrSig,
          0,
          encrSig.length);
      encrSig = encrObjIn.process(encrSig);
      byte[] ourSig = new byte[signatureLength];
      System.arraycopy(rcvData, 0, ourSig, 0, signatureLength);
      work = ourSig;

      if (!signatureOK(ourSig, ourSig.length, encrSig, 0)) {

        fault = true;
      }
      byte[] decrypted = new byte[rcvData.length - sigLength];
      System.arraycopy(ourSig, 0, decrypted, 0, decrypted.length);

      decryptedMsg = new MessageImpl(decrypted);
      decryptedMsg.setParameter(
          "secure",
          new Byte(SecurityConstants.SECURITY_ENCR_MD5));
      decryptedMsg.setParameter("keySize", new Byte((byte) keySize));
      break;

    default :
      unsupported = true;
    }
    // Only a supported and verified message reaches imr; otherwise the peer gets a one-byte
    // Corrupt or Unsupported message and listeners are told of the failure.
    if (!unsupported && !fault) {
      decryptedMsg.setParameter(
          "appEnforced",
          msg.getParameter("appEnforced"));
      
      imr.receiveIncomingMessage(decryptedMsg);
    } else {
      Message failureMsg;
      if (unsupported) {
        failureMsg = createUnsupported();
      } else {
        failureMsg = createCorrupted();
      }
      omr.receiveOutgoingMessage(failureMsg);
      notifyFailure();
    }
  }

  public void setProtocolVersion(int v) {
    _version = v;
  }

  public int getProtocolVersion() {
    return _version;
  }

  /**
   * Repeated calls return at once; imr is started before omr is checked, and both must be set or
   * this throws.
   */
  public void start() {
    if (started)
      return;
    started = true;

    if (imr == null)
      throw new RuntimeException(
          "The IncomingMessageReceiver must be set before "
              + "Security can be started.");
    imr.start();

    if (omr == null) {
      throw new RuntimeException(
          "The OutgoingMessageReceiver must be set before Security can "
              + "be started.");
    }
    omr.start();
  }

  /**
   * Takes the scheme from the new settings right away, which affects the next Form comparison and
   * createForm.
   */
  public void setSecuritySettings(SecuritySchemeSettings securitySettings) {
    this.securitySettings = securitySettings;
    authenticationScheme = securitySettings.getAuthenticationScheme();
    debug(
        "Updated security IDV setting: "
            + this.authenticationScheme);
  }

  public int getIDVerificationScheme() {
    return authenticationScheme;
  }

  /**
   * ID verification uses mode 1; the URL verifier and data transfer keys below use mode 0.
   */
  public void setIDVerificationKey(EncrKey key) {
    debug("setIDVerificationKey");
    encrObjIn.setEncryptionMode(1);
    encrObjOut.setEncryptionMode(1);
    encrObjIn.setDecryptionKey(key);
    encrObjOut.setEncryptionKey(key);
  }

  public void setURLVerifierKey(EncrKey key) {
    debug("setURLVerifierKey");
    encrObjIn.setEncryptionMode(0);
    encrObjOut.setEncryptionMode(0);
    encrObjIn.setDecryptionKey(key);
    encrObjOut.setEncryptionKey(key);
  }

  public void setDataTransferKey(EncrKey key) {
    debug("setDataTransferKey");
    encrObjIn.setEncryptionMode(0);
    encrObjOut.setEncryptionMode(0);
    encrObjIn.setDecryptionKey(key);
    encrObjOut.setEncryptionKey(key);
  }

  public void setDeviceID(net.syralia.protocol.common.DeviceID deviceID) {
    this.deviceID = deviceID;
  }

  public void setDevKEK(IDevKEK devKEK) {
    this.devKEK = devKEK;
  }

  public void addSecurityListener(SecurityListener sl) {
    // Duplicates by equals are ignored, so a listener registered twice is notified once.
    synchronized (listeners) {
      if (!listeners.contains(sl)) {
        listeners.add(sl);
      }
    }
  }

  public void stop() {
  }

  public void apply(ReceiverVisitor visitor) {
    visitor.visit(imr);
    visitor.visit(omr);
  }

  public void setState(State state) {
    // Called both by processState on normal transitions and by setFailedState.
    debug("Security state '" + this.state + "' changing to '" + state + "'");
    this.state = state;
  }

  /**
   * Throws when the Form is rejected, which processState turns into the failed state.
   */
  public void checkForm(Message msg) {
    if (!processForm(msg)) {
      if (_version < 0x120) {
        throw new RuntimeException("Illegal security opcode");
      } else {
        throw new RuntimeException(
            "Illegal security opcode or illegal VKS");
      }
    }
    // When the peer asks for a different scheme, a machine for that scheme is built and the Form
    // is checked again; on that second pass the schemes match, so the recursion stops.
    if (authenticationScheme != reqAuthentication) {
      debug(
          "Changing state machine for the form of auth used: "
              + this.reqAuthentication);
      this.authenticationScheme = reqAuthentication;
      setupStateMachine();
      checkForm(msg);
    }
  }

  public void sendForm() {
    omr.receiveOutgoingMessage(this.createForm());
  }

  public void sendOriginatorInfo() {
    // The device ID goes out before the URL.
    omr.receiveOutgoingMessage(this.createID());
    omr.receiveOutgoingMessage(this.createURL(this.getDestinationURL()));

  }

  public void sendDeviceID() {
    omr.receiveOutgoingMessage(createID());
  }

  public void sendChallenge() {
    omr.receiveOutgoingMessage(createChallenge());
  }

  public void checkChallenge(Message msg) {
    checkForFailureCode(msg);
  }

  public void sendResponse(Message m) {
    Message response = createResponse(m);

    // A null response means the device ID, the context or the KEK was missing; throwing sends the
    // handshake into the failed state.
    if (response == null) {
      throw new RuntimeException("Unable to create response.");
    }
    omr.receiveOutgoingMessage(response);
  }

  public void checkResponse(Message msg) {
    checkForFailureCode(msg);

  }

  public void checkFinalResponse(Message msg) {
    checkForFailureCode(msg);

    // The URL verifier key is installed only after RNb has been checked, so a bad final response
    // leaves the ID verification key in place.
    if (!validFinalResponse(msg)) {
      throw new RuntimeException("Invalid final response.");
    }
    setURLVerifierKey(new EncrKey(_verifyURLKey));

  }

  public void sendFinalResponse(Message msg) {
    Message response = createFinalResponse(msg);
    if (response == null) {
      throw new RuntimeException("Unable to create final response.");
    }
    omr.receiveOutgoingMessage(response);
    // The key switch follows the send; rnb was already processed under the ID verification key in
    // createFinalResponse.
    setURLVerifierKey(new EncrKey(_verifyURLKey));

  }

  public void checkDeviceID(Message msg) {
    checkForFailureCode(msg);
    // A successful parse also renames the current thread after the device ID.
    if (!processDevId(msg)) {
      throw new RuntimeException("Failed device ID verification");
    }
    // Let the listeners know the device ID arrived.
    this.notifyListeners(new DeviceIDNotifier());
  }

  public void checkURL(Message msg) {
    checkForFailureCode(msg);
    if (!processUrl(msg)) {
      throw new RuntimeException("Failed URL verification");
    }
  }

  /**
   * On success the session key salt is stored in _urlVerifyLast16 by processVerifyURL.
   */
  public void checkURLVerifier(Message msg) {
    checkForFailureCode(msg);

    if (!processVerifyURL(msg)) {
      throw new RuntimeException("Failed URL verifier");
    }
  }

  public void sendURLVerifier() {

    // Also records _urlVerifyLast16 on this side for createSessionKey.
    Message verify = createVerifyURL(_destURL);
    omr.receiveOutgoingMessage(verify);
  }

  public void notifySecurityDone() {
    notifyListeners(new Security.SuccessNotifier());

  }

  public void notifyDestination() {
    notifyListeners(new Security.DestinationURLNotifier());
  }

  /**
   * Each code that matches throws inside failed, so at most one of these branches runs.
   */
  private void checkForFailureCode(Message msg) {
    int code = getCode(msg);

    if (code == SecurityConstants.SECURITY_OPC_FAILURE) {
      failed(code, "Received failure message");
    }
    if (code == SecurityConstants.SECURITY_OPC_CORRUPT) {
      failed(code, "Received corrupt message");
    }
    if (code == SecurityConstants.SECURITY_OPC_UNSUPPORTED) {
      failed(code, "Received unsupported message");
    }
    if (code == SecurityConstants.SECURITY_OPC_IMPROPER) {
      failed(code, "Received improper message");
    }
  }

  /**
   * Logs, notifies the listeners at most once per run, then throws so the caller's state fails.
   */
  private void failed(int code, String reason) {
    Log.log(
        this,
        "Security Error: Received error code: 0x"
            + Integer.toHexString(code)
            + " ["
            + reason
            + "]",
        4,
        8708);
    notifyFailure();
    throw new RuntimeException(reason);
  }

  /**
   * Rebuilds the machine, re-arms failure reporting and runs the states with a null message, so
   * the first states must not need incoming data.
   */
  public void startIdVerification() {
    debug("StartIdVerifiction");
    setupStateMachine();
    failureNotifier = new Security.FailureNotifier();
    processState(null);

  }

  public byte getUsedAuthentication() {
    return reqAuthentication;
  }

  /**
   * Freezing keeps the machine from moving past SecurityFailed.
   */
  private void setFailedState() {
    setState(new SecurityFailed(this));
    freezeStateMachine();
  }

  /**
   * force selects a Failure message; otherwise the peer gets an Improper message.
   */
  public void violation(boolean force) {
    setFailedState();

    Message outgoing = null;
    if (force) {
      outgoing = createFailure();
    } else {
      outgoing = createImproper();
    }
    omr.receiveOutgoingMessage(outgoing);
    notifyFailure();
  }

  /*********************************************************************************
   * Create section
   *********************************************************************************/

  /* Form message: opcode, authentication scheme and, for scheme 1, the key size */

  private Message createForm() {
    // securitySettings must already be set. With scheme 1, a version of 0x120 or higher and a
    // maximum of 16, the result is 3 bytes: the value 128, the scheme 1, then 16; otherwise only
    // the first two bytes.
    byte[] msg = null;

    if (securitySettings.getAuthenticationScheme() == 1
            && (this._version >= 0x120))
    {
      int length = 1;
      length += 1;
      length += 1;
      msg = new byte[length];
      length = 0;
      ByteUtil.setMultiByte(msg, length, 1, 128);
      length += 1;
      ByteUtil.setMultiByte(
          msg,
          length,
          1,
          securitySettings.getAuthenticationScheme());
      length += 1;
      ByteUtil.setMultiByte(msg, length, 1, maxAllowableKeySize);
    } else {
      int length = 1;
      length += 1;
      msg = new byte[length];
      length = 0;
      ByteUtil.setMultiByte(msg, length, 1, 128);
      length += 1;
      ByteUtil.setMultiByte(
          msg,
          length,
          1,
          securitySettings.getAuthenticationScheme());
    }
    return new MessageImpl(msg);
  }

  public Message createID() {
    // Returns null when no device ID has been set or received yet.
    if (deviceID == null) {
      return null;
    }
    byte[] msg = null;

    int length = 1;
    length += 16;
    msg = new byte[length];

    byte[] work = deviceID.getBytes();
    // The ID message is a fixed 17 bytes, so any other device ID length is refused.
    if (work.length != 16) {
      throw new IllegalArgumentException(
          "The deviceID does not contain "
              + 16
              + " bytes");
    }

    length = 0;
    ByteUtil.setMultiByte(msg, length, 1, SecurityConstants.SECURITY_OPC_DEVID);

    length += 1;
    System.arraycopy(work, 0, msg, length, 16);
    return new MessageImpl(msg);
  }

  public Message createURL() {
    return createURL(getDestinationURL());
  }

  public Message createURL(String dest) {

    byte msg[] = null;

    // The URL bytes use the platform default charset, as does processUrl when decoding them.
    byte[] work = dest.getBytes();
    int urllength = work.length;

    debug(
        "*********Security......destination URL for sending..."
            + dest
            + " length "
            + urllength);

    // Check the size of the string.
    if (urllength == 0 || urllength > 0xff) {
      throw new IllegalArgumentException(
          "The Destination URL is of invalid size ");
    }

    // Opcode, 2-byte length, URL
    int length = 1;
    length += 2;
    length += urllength;

    msg = new byte[length];
    length = 0;

    ByteUtil.setMultiByte(msg, length, 1, SecurityConstants.SECURITY_OPC_URL);
    length += 1;
    // The length goes in 2 bytes even though at most 255 is accepted; a 10-byte URL gives a
    // 13-byte message.
    ByteUtil.setMultiByte(msg, length, 2, urllength);

    length += 2;
    System.arraycopy(work, 0, msg, length, urllength);

    return new MessageImpl(msg);
  }

  /* This message is responsible for creating the Encrypted URL verifier */

  private Message createVerifyURL(String dest) {
    byte msg[] = null;

    byte[] work = dest.getBytes();
    int urllength = work.length;

    // Check the size of the string.
    if (urllength == 0 || urllength > 0xff) {
      throw new IllegalArgumentException(
          "The Destination URL is of invalid size ");
    }

    // Same header as the URL message, followed by the processed digest.
    int length = 1;
    length += 2;
    length += urllength;
    msg = new byte[length];

    length = 0;
    ByteUtil.setMultiByte(msg, length, 1, SecurityConstants.SECURITY_OPC_URL_VERIFY);
    length += 1;
    ByteUtil.setMultiByte(msg, length, 2, urllength);
    length += 2;

    System.arraycopy(work, 0, msg, length, urllength);
    Log.log(this, "Security, creating Verification URL.", 1, 8708);

    // Hash the length and URL, then encrypt the digest
    work = new byte[urllength + 2];
    // The hash covers the 2 length bytes plus the URL, copied from msg offset 1; for a 20-byte URL
    // that is 22 bytes.
    System.arraycopy(
        msg,
        1,
        work,
        0,
        work.length);

    md.reset();
    md.update(work);
    byte[] hash = md.digest();

    work = encrObjOut.process(hash);

    byte Message[] = new byte[msg.length + work.length];

    System.arraycopy(msg, 0, Message, 0, msg.length);
    System.arraycopy(work, 0, Message, msg.length, work.length);
    // The last 16 bytes of the complete message are the tail of the processed digest, and
    // processVerifyURL keeps the same bytes on the other side.
    _urlVerifyLast16 = new byte[16];

    System.arraycopy(
        Message,
        Message.length - 16,
        _urlVerifyLast16,
        0,
        16);

    return new MessageImpl(Message);
  }

  private Message createChallenge() {

    int length = 1;
    length += 32;
    byte[] challenge = new byte[length];

    length = 0;
    ByteUtil.setMultiByte(
        challenge,
        length,
        1,
        SecurityConstants.SECURITY_OPC_CHALLENGE);

    // RNa is kept unprocessed so createFinalResponse can compare it with the value echoed back.
    RNa = new byte[32];
    Random.nextBytes(RNa);
    byte _tmpRNa[] = null;
    _tmpRNa = encrObjOut.process(RNa);

    length += 1;

    System.arraycopy(_tmpRNa, 0, challenge, length, 32);

    return new MessageImpl(challenge);
  }

  /* The response message must have been decrypted by this 
     point so shouldn't have to check if it is encrypted */

  private Message createResponse(Message msg) {
    EncrKey Key = null;

    // Both a device ID and a protocol context are needed to get the device KEK.
    if (deviceID == null || _context == null) {
      return null;
    }
    try {
      Key = _context.createKEK(deviceID);
    } catch (IllegalArgumentException e) {
      debug("Exception getting KEK: "
          + e.getMessage()
          + ":"
          + e.toString());
      Log.log(this, "Unable to get KEK for device.", 4, 8708);
      return null;
    }
    EncrKey IDVKey = getIDVerifKey(Key);

    // The ID verification key must be installed before the challenge bytes are processed below.
    setIDVerificationKey(IDVKey);

    byte[] RNa = new byte[32];
    byte[] _msg = msg.getData();
    System.arraycopy(_msg, 1, RNa, 0, 32);
    // this.RNa keeps the challenge value after it passes through encrObjIn; it is echoed back in
    // the response.
    this.RNa = encrObjIn.process(RNa);

    // Generate RNb.
    byte rnb[] = new byte[32];
    this.RNb = new byte[32];
    Random.nextBytes(rnb);
    System.arraycopy(rnb, 0, this.RNb, 0, 32);
    // The 64-byte block is RNb in bytes 0..31 followed by RNa in bytes 32..63, and it passes
    // through encrObjIn before being sent.
    byte[] plain = new byte[32 * 2];
    System.arraycopy(rnb, 0, plain, 0, 32);

    // Add the RNa
    System.arraycopy(this.RNa, 0, plain, 32, 32);
    // Encrypt the plain[]
    byte[] encrRNa = encrObjIn.process(plain);

    // Send response message and wait for final response.
    byte[] response =
        new byte[1 + 32 + 32];

    int length = 0;
    ByteUtil.setMultiByte(
        response,
        length,
        1,
        SecurityConstants.SECURITY_OPC_RESPONSE);

    length += 1;
    System.arraycopy(
        encrRNa,
        0,
        response,
        length,
        32 + 32);

    return new MessageImpl(response);
  }

  /**
   * When keySize is 32, the KEK itself is the key. Otherwise two MD5 digests are built, each over
   * 16 bytes of the KEK followed by the 16-byte device ID, one from KEK bytes 0..15 and one from
   * bytes 16..31; for keySize 16, 8 bytes come from each digest.
   */
  public EncrKey getIDVerifKey(EncrKey kek) {
    // If the key-size that is being negotiated is 32 bytes then there is no need to
    // have a special method to generate the idV key.

    // In this scenario, the KEK is just the idV key.
    if (keySize == 32)
      return kek;

    byte[] baseKEK = kek.getEncoded();
    byte[] devID = deviceID.getBytes();

    // IDV_KEY = MD5(BKEK[0..16] . ID) . MD5(BKEK[16..32] . ID), truncated to the key size

    byte[] IDVmsg1 = new byte[16 + 16];
    byte[] IDVmsg2 = new byte[16 + 16];

    System.arraycopy(
        baseKEK,
        0,
        IDVmsg1,
        0,
        16);

    System.arraycopy(
        devID,
        0,
        IDVmsg1,
        16,
        16);

    System.arraycopy(
        baseKEK,
        16,
        IDVmsg2,
        0,
        16);

    System.arraycopy(
        devID,
        0,
        IDVmsg2,
        16,
        16);

    md.reset();
    md.update(IDVmsg1);
    byte[] p1 = md.digest();

    md.reset();
    md.update(IDVmsg2);
    byte[] p2 = md.digest();

    // Now combine p1 and p2 and create the idVkey.
    int halfSize = (keySize >> 1); // half key-size

    byte[] IDVKey = new byte[keySize];

    System.arraycopy(p1, 0, IDVKey, 0, halfSize);
    System.arraycopy(p2, 0, IDVKey, halfSize, halfSize);

    return new EncrKey(IDVKey);
  }

  private Message createFinalResponse(Message msg) {
    int opcode = getCode(msg);

    // Returns null on the wrong opcode or an RNa mismatch; sendFinalResponse turns null into an
    // exception.
    if (opcode != SecurityConstants.SECURITY_OPC_RESPONSE) {
      Log.log(
          this,
          "Did not get 'Response' message.",
          4,
          8708);
      return null;
    }

    byte[] _msg = msg.getData();
    byte[] received = new byte[32 + 32];

    System.arraycopy(
        _msg,
        1,
        received,
        0,
        32 + 32);

    // After passing through encrObjOut, bytes 32..63 must equal the RNa this side sent and bytes
    // 0..31 are the peer's RNb.
    _msg = encrObjOut.process(received);

    byte[] RNa = new byte[32];
    System.arraycopy(_msg, 32, RNa, 0, 32);

    byte[] expectedRNa = new byte[32];
    System.arraycopy(this.RNa, 0, expectedRNa, 0, 32);
    // MessageDigest.isEqual compares the full 32 bytes.
    if (!MessageDigest.isEqual(expectedRNa, RNa)) {
      Log.log(this, "RNa mismatch.", 4, 8708);
      return null;
    }
    RNb = new byte[32];
    System.arraycopy(_msg, 0, RNb, 0, 32);

    // RNb goes back to the peer, where validFinalResponse checks it against its stored copy.
    byte[] rnb = encrObjOut.process(RNb);

    byte[] finalResponse = new byte[1 + 32];

    int length = 0;
    ByteUtil.setMultiByte(
        finalResponse,
        length,
        1,
        SecurityConstants.SECURITY_OPC_FRESPONSE);

    // URL Verifier
    this._verifyURLKey = new byte[keySize];

    // With keySize 16, only the first 16 bytes of RNa and RNb are XORed; validFinalResponse
    // derives the same key on the peer's side.
    for (int i = 0; i < keySize; i++) {
      _verifyURLKey[i] = (byte) (this.RNa[i] ^ RNb[i]);
    }

    length += 1;
    System.arraycopy(rnb, 0, finalResponse, length, 32);

    return new MessageImpl(finalResponse);
  }

  /**
   * This and the following creators each build a single opcode byte with no body and log its
   * creation.
   */
  private Message createFailure() {

    byte failureMessage[] = null;
    int length = 1;

    failureMessage = new byte[length];

    length = 0;

    ByteUtil.setMultiByte(
        failureMessage,
        length,
        1,
        SecurityConstants.SECURITY_OPC_FAILURE);

    Message msg = new MessageImpl(failureMessage);

    Log.log(
        this,
        "Security Error: Created 'Failure' message.",
        4,
        8708);

    return msg;
  }

  private Message createCorrupted() {

    byte corruptedMessage[] = null;
    int length = 1;

    corruptedMessage = new byte[length];

    length = 0;

    ByteUtil.setMultiByte(
        corruptedMessage,
        length,
        1,
        SecurityConstants.SECURITY_OPC_CORRUPT);
    Message msg = new MessageImpl(corruptedMessage);

    Log.log(
        this,
        "Security Error: Created 'Corrupted' message.",
        4,
        8708);

    return msg;
  }

  private Message createUnsupported() {
    byte unsupportedMessage[] = null;
    int length = 1;

    unsupportedMessage = new byte[length];

    length = 0;

    ByteUtil.setMultiByte(
        unsupportedMessage,
        length,
        1,
        SecurityConstants.SECURITY_OPC_UNSUPPORTED);

    Message msg = new MessageImpl(unsupportedMessage);

    Log.log(
        this,
        "Security Error: Created 'Unsupported' message.",
        4,
        8708);

    return msg;
  }

  private Message createImproper() {
    byte improperMessage[] = null;
    int length = 1;

    improperMessage = new byte[length];

    length = 0;

    ByteUtil.setMultiByte(
        improperMessage,
        length,
        1,
        SecurityConstants.SECURITY_OPC_IMPROPER);

    Message msg = new MessageImpl(improperMessage);

    Log.log(
        this,
        "Security Error: Created 'Improper' message.",
        4,
        8708);

    return msg;
  }

  /**
   * Derives the data transfer key from the URL verifier key and the last
   * 16 bytes of the URL verifier, and starts using it.
   */
  public void createSessionKey() {
    // Needs _verifyURLKey and _urlVerifyLast16 from the final response and URL verifier steps. The
    // 16 salt bytes are repeated to fill 32, so keySize 16 uses one copy and keySize 32 uses both.
    byte[] rand = new byte[32];

    System.arraycopy(
        _urlVerifyLast16,
        0,
        rand,
        0,
        16);

    System.arraycopy(
        _urlVerifyLast16,
        0,
        rand,
        16,
        16);

    sessKey = new byte[keySize];

    for (int i = 0; i < keySize; i++) {
      sessKey[i] = (byte) (_verifyURLKey[i] ^ rand[i]);

    }
    setDataTransferKey(new EncrKey(sessKey));
  }

  private boolean processForm(Message msg) {
    byte[] data = msg.getData();

    // Byte 1 is the requested scheme; byte 0 is not checked here.
    reqAuthentication = (byte) ByteUtil.getMultiByte(
        data,
        1,
        1);

    // Set the default for the keySize.
    int _keySize = 32;

    if (reqAuthentication == 1) {
      if (_version >= 0x120) {
        _keySize = 0;
        // From version 0x120 on, scheme 1 must carry a non-zero key size in byte 2; before that
        // version 32 is assumed.
        if (data.length > 1 + 1) {
          _keySize = ByteUtil.getMultiByte(
              data,
              1 + 1,
              1);
        }
        // No key size was sent, so the form is rejected.
        if (_keySize == 0)
          return false;
      }
      // Abort Handshake
      if (!encrObjIn.validateKeySize(_keySize))
        return false;

      // If the requested key-size is > the configured key-size, fail the handshake.
      if (_keySize > maxAllowableKeySize) {
        // A size above the configured maximum is logged and then refused with a forced Failure.
        Log.log(
            this,
            "Could not accept Form msg key size of "
                + _keySize
                + " bytes.",
            2,
            8196);
        // Returns true so checkForm does not throw; violation has already set the failed state and
        // sent the Failure message.
        violation(true);
        return true;
      }
      // Else set the SA's key-size to that of the one from the received packet
      // and use that for further handshake related  communication.
      keySize = _keySize;
      debug("Security.....Form msg key size: " + _keySize);
      debug("Security.....Form key size set to: " + keySize);
    }
    // Only schemes 0 and 1 are accepted.
    if (reqAuthentication > 1)
      return false;

    return true;
  }

  /**
   * creates the thread name based on the DeviceID
   * @param deviceID
   * @return the last 8 characters of the device ID
   */
  private String createThreadName(net.syralia.protocol.common.DeviceID deviceID) {

    // The DeviceID string must have at least 8 characters, or substring throws.
    String temp = deviceID.toString();
    return temp.substring((temp.length() - 8), (temp.length() - 0));
  }

  private boolean processDevId(Message msg) {
    byte[] data = msg.getData();

    // Exactly the opcode plus 16 ID bytes is accepted.
    if (data.length != 1 + 16) {
      Log.log(
          this,
          "Received invalid ID message length of "
              + data.length
              + ".",
          1,
          8196);
      return false;
    }

    byte[] devID = new byte[16];

    System.arraycopy(
        data,
        1,
        devID,
        0,
        16);

    String oldName = Thread.currentThread().getName();

    try {
      deviceID = new net.syralia.protocol.common.DeviceID(devID);
      // The rename sits inside the try, so an ID that the DeviceID constructor rejects leaves the
      // thread name unchanged.
      Thread.currentThread().setName(createThreadName(deviceID));
    } catch (IllegalArgumentException ex) {
      Log.log(
          this,
          "Received invalid Device ID: " + ex.getMessage(),
          1,
          8196);
      deviceID = null;
      return false;
    }
    Log.log(
        this,
        "Received DeviceID \""
            + deviceID.toString()
            + "\". Previous thread name was \""
            + oldName
            + "\".",
        1,
        8196);

    return true;
  }

  private boolean processUrl(Message msg) {
    byte[] data = msg.getData();

    int length = 1;
    // The 2-byte length at offset 1 gives how many URL bytes follow from offset 3.
    int urlLength = ByteUtil.getMultiByte(
        data,
        length,
        2);

    if (urlLength <= 0) {
      _destURL = null;
      return false;
    }
    byte[] url = new byte[urlLength];
    length += 2;
    System.arraycopy(data, length, url, 0, urlLength);

    // Both _destURL and _destination are set only when the text parses as a URL; on failure
    // _destURL is cleared.
    _destURL = new String(url);

    try {
      _destination = new URL(_destURL);
    } catch (MalformedURLException ex) {
      Log.log(
          this,
          "Received invalid URL \"" + _destURL + "\".",
          1,
          8196);
      _destURL = null;
      return false;
    }
    Log.log(
        this,
        "Received URL \"" + _destURL + "\".",
        1,
        8196);

    return true;
  }

  private boolean processVerifyURL(Message msg) {

    byte[] data = msg.getData();
    // Kept whether or not verification succeeds; createSessionKey reads it later.
    _urlVerifyLast16 = new byte[16];

    System.arraycopy(
        data,
        data.length - 16,
        _urlVerifyLast16,
        0,
        16);

    int length = 1;
    int urlLength = ByteUtil.getMultiByte(
        data,
        length,
        2);

    byte[] url = new byte[urlLength];

    length += 2;
    System.arraycopy(data, length, url, 0, urlLength);

    String destURL = new String(url);

    // Everything after the URL is the processed digest: a 60-byte message with a 20-byte URL
    // leaves 37 bytes.
    byte[] mac = new byte[data.length - (length + urlLength)];

    length += urlLength;
    System.arraycopy(data, length, mac, 0, mac.length);

    // Decrypt URL MAC
    byte[] msgDigest = encrObjIn.process(mac);
    byte[] toHash = new byte[2 + urlLength];

    // The length is encoded again the way the sender wrote it, so the recomputed digest covers the
    // same 2 + URL bytes.
    ByteUtil.setMultiByte(
        toHash,
        0,
        2,
        urlLength);

    System.arraycopy(url, 0, toHash, 2, urlLength);

    // Hash the URL
    md.reset();
    md.update(toHash);
    byte[] signature = md.digest();

    // Compare signature with the received MAC
    if (!MessageDigest.isEqual(msgDigest, signature)) {
      Log.log(
          this,
          "Received invalid Encrypted URL: " + _destURL,
          1,
          8196);
      return false;
    }
    try {
      // Only _destination is updated here; _destURL keeps the value from the earlier URL message.
      _destination = new URL(destURL);
    } catch (MalformedURLException ex) {
      Log.log(
          this,
          "Received invalid URL: " + destURL,
          1,
          8196);
      return false;
    }

    Log.log(
        this,
        "Security : received verify URL ",
        1,
        8196);

    return true;
  }

  private boolean validFinalResponse(Message msg) {
    int opcode = getCode(msg);

    if (opcode != SecurityConstants.SECURITY_OPC_FRESPONSE) {
      Log.log(
          this,
          "Did not get 'Final Response'",
          4,
          8708);
      return false;
    }
    byte[] data = msg.getData();
    byte[] received = new byte[32];

    System.arraycopy(
        data,
        1,
        received,
        0,
        32);

    // The 32 bytes after the opcode must match the RNb this side generated in createResponse.
    data = encrObjIn.process(received);
    byte[] receivedRNb = new byte[32];
    System.arraycopy(data, 0, receivedRNb, 0, 32);
    if (!MessageDigest.isEqual(RNb, receivedRNb)) {
      Log.log(this, "RNb mismatch", 4, 8708);
      return false;
    }
    // URL Verifier
    _verifyURLKey = new byte[keySize];

    // Same XOR as in createFinalResponse, so both sides end with the same URL verifier key.
    for (int i = 0; i < keySize; i++) {
      _verifyURLKey[i] = (byte) (RNa[i] ^ RNb[i]);
    }

    Log.log(
        this,
        "Received valid Final response",
        1,
        8708);

    return true;

  }

  /**
   * The opcode or secure byte is always the first byte of the data.
   */
  private int getCode(Message msg) {
    byte[] data = msg.getData();
    return ByteUtil.getMultiByte(data, 0, 1);
  }

  /************************************************************
   * Utility functions below
   *
   */
  private void notifyFailure() {
    // Later failures reach nullNotifier and are not reported again until startIdVerification
    // restores a FailureNotifier.
    notifyListeners(failureNotifier);
    failureNotifier = nullNotifier;

  }

  private void notifyListeners(Security.Notifier notifier) {
    // Listener callbacks run while the list is locked, so a callback that adds a listener from
    // another thread waits until notification ends.
    synchronized (listeners) {
      Iterator iterator = listeners.iterator();
      while (iterator.hasNext()) {
        SecurityListener listener = (SecurityListener) iterator.next();
        debug
            ("Notifying '"
                + listener
                + "' : "
                + notifier);
        notifier.perform(listener);
      }
    }
  }

  private boolean signatureOK(
      byte[] toSign,
      int signatureOffset,
      byte[] toSignature,
      int toSignatureOffset) {

    byte[] calculated;
    // Locked on md because receiveOutgoingMessage uses the same digest from a synchronized sending
    // thread.
    synchronized (md) {
      md.reset();
      md.update(toSign, 0, signatureOffset);
      calculated = md.digest();
    }
    byte[] expected = new byte[mdLength];
    System.arraycopy(toSignature, toSignatureOffset, expected, 0, mdLength);
    return MessageDigest.isEqual(calculated, expected);
  }

  class DestinationURLNotifier implements Security.Notifier {
    public void perform(SecurityListener listener) {
      // Sends the parsed URL object, set by processUrl or processVerifyURL.
      listener.destinationURLArrived(_destination);
    }

  }

  class DeviceIDNotifier implements Security.Notifier {
    public void perform(SecurityListener listener) {
      // Reads deviceID when perform runs, not when the notifier is created.
      listener.deviceIDArrived(Security.this.deviceID);
    }

  }

  class NullNotifier implements Security.Notifier {
    /**
     * Stands in for failureNotifier once a failure has been reported.
     */
    public void perform(SecurityListener listener) {
    }

  }

  class FailureNotifier implements Security.Notifier {
    public void perform(SecurityListener listener) {
      listener.securityFailure();
    }

  }

  class SuccessNotifier implements Security.Notifier {
    public void perform(SecurityListener listener) {
      listener.securityDone(deviceID);
    }

  }

  /**
   * Each implementation issues one listener callback; notifyListeners applies it to every
   * registered listener.
   */
  interface Notifier {
    void perform(SecurityListener listener);

  }
}
