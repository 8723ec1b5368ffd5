/*
 * Passes "reboot" twice to its superclass and overrides readResult to parse the reply stream as
 * XML, building the result from the document's first child.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;
import com.pelviza.config.util.XmlHelper;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RCIv1Reboot extends RciCommandImplV1 {

  public RCIv1Reboot() {
    super("reboot", "reboot");
    return;
  }

  public RCIv1Reboot(Node node) {
    super("reboot", "reboot", node);
    return;
  }

  public void readResult(InputStream is) {
    try {
      Document document = XmlHelper.parseDocument(is);
      Node resultNode = document.getFirstChild();
      result = createResult(resultNode);
    }
    catch (Exception e) {
      // A parse or build failure is only logged at debug level, result keeps its earlier value,
      // and nothing is thrown.
      SystemLog.debug("", e);
    }
    return;
  }
}
