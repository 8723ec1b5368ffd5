/*
 * Stand-in for the host platform's device-list form (net.syralia.rm.webadmin.DeviceForm): the
 * devices selected in the web admin's device list, the operation asked for, and an auxiliary form
 * of the page that follows.
 */
package net.syralia.rm.webadmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syralia.dp.webadmin.extension.EMCForm;

import org.apache.struts.action.ActionForm;

public class DeviceForm extends ActionForm {

  private String action;
  private List selectionList = new ArrayList();
  private EMCForm auxiliaryForm;
  private String deviceCount;

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public List getSelectionList() {
    return selectionList;
  }

  public void setSelectionList(List selectionList) {
    this.selectionList = selectionList;
  }

  /**
   * The device ids checked in the device list (request parameter "selection").
   */
  public void setSelection(String[] deviceIds) {
    this.selectionList = new ArrayList(Arrays.asList(deviceIds));
  }

  public EMCForm getAuxiliaryForm() {
    return auxiliaryForm;
  }

  public void setAuxiliaryForm(EMCForm auxiliaryForm) {
    this.auxiliaryForm = auxiliaryForm;
  }

  public String getDeviceCount() {
    return deviceCount;
  }

  public void setDeviceCount(String deviceCount) {
    this.deviceCount = deviceCount;
  }
}
