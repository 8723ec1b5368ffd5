/*
 * Answers any command with an error reply whose id depends on the command's runtime class. The two
 * known classes also get desc and hint children, and any other class gets id 1 with no children.
 * The reply is stored through createResult and then setResultData, which requires the command to
 * be an RciCommandImpl.
 */
package com.pelviza.config.core;

public final class RCIv2ErrorMgrServer extends RCIv2ServerStrategy {

 public synchronized void execute(RciCommand command) {

    KvpNode rciErrorNode = new KvpNode();
    rciErrorNode.setName("rci_error");

    if( command instanceof RCIv2UserNotAuthenticated ){
      //Error Id for "User not Authenticated."
      rciErrorNode.setAttribute("id", "6");
      KvpNode errorDescription = new KvpNode();
      errorDescription.setName("desc");
      errorDescription.setStringValue("User not authenticated.");
      rciErrorNode.addChild(errorDescription);
      KvpNode errorHint = new KvpNode();
      errorHint.setName("hint");
      errorHint.setStringValue("Check username and password.");
      rciErrorNode.addChild(errorHint);
    }else if (command instanceof RCIv2UserSpaceNotAssigned ) {
      //Error Id For "User space not assigned."
      rciErrorNode.setAttribute("id", "7");
      KvpNode errorDescription = new KvpNode();
      errorDescription.setName("desc");
      errorDescription.setStringValue("User not assigned an adminspace.");
      rciErrorNode.addChild(errorDescription);
      KvpNode errorHint = new KvpNode();
      errorHint.setName("hint");
      errorHint.setStringValue("Contact your service provider.");
      rciErrorNode.addChild(errorHint);
    }else {
      //Set an error id for "General Errors"
      rciErrorNode.setAttribute("id", "1");
    }

    // The tree nests as unnamed root, then an unnamed wrapper, then rci_error, one level deeper
    // than the device type replies.
    KvpNode errorNode = new KvpNode();
    errorNode.addChild(rciErrorNode);

    KvpNode results = new KvpNode();
    results.addChild(errorNode);

    /* YYY: should ideally be in putResults */
    ((RciCommandImpl)command).createResult();
    ((RciCommandImpl)command).setResultData(results);
    return;
  }
}
