/*
 * Holds one shared registry that maps an application name plus a handler name to a Handler object.
 * Callers obtain the single instance through getInstance, add handlers with register, and later
 * fetch one with getHandler using the same two names. Both methods build the lookup key the same
 * way through buildKey, which is what lets a stored handler be found again.
 */
package net.syralia.appproto;

import java.util.HashMap;

//--------------------------------------------------------------------------------------------------
/**
 * Central registry of Handlers, keyed by application name and handler name.
 * Used to find the Handler that should execute a given request.
 */
//--------------------------------------------------------------------------------------------------
public class RemoteApplicationProtocol implements RemoteProtocol
  {
//--------------------------------------------------------------------------------------------------
//--- Instance variables
//--------------------------------------------------------------------------------------------------
private static RemoteApplicationProtocol instance = null;
private HashMap handlers = new HashMap();

//--------------------------------------------------------------------------------------------------
//--- Private constructor
private RemoteApplicationProtocol()
  {
  super();
  }

//--------------------------------------------------------------------------------------------------
//--- getInstance method
//--------------------------------------------------------------------------------------------------
public static synchronized RemoteApplicationProtocol getInstance()
  {
  // Lazy creation runs under the class lock, so concurrent first calls all receive the same
  // instance.
  if (instance == null)
    {
    instance = new RemoteApplicationProtocol();
    }
  return instance;
  }

//--------------------------------------------------------------------------------------------------
//--- register method
//--------------------------------------------------------------------------------------------------
public void register(Handler handler)
  {
  String name;
  String appName;
  
  name    = handler.getName();
  appName = handler.getAppName();
  // Both names must be non-null. A handler whose pair matches an earlier one replaces that earlier
  // handler in the map.
  if (name != null && appName != null)
    {
    handlers.put(buildKey(appName, name), handler);
    }
  else
    {
    throw new NullPointerException("The Handler's getName() and " +
          "getAppName() methods cannot " + "return null");
    }
  }

//--------------------------------------------------------------------------------------------------
//--- getHandler method
//--------------------------------------------------------------------------------------------------
public Handler getHandler(String appName, String name)
  {
  // Returns null when nothing was registered for the pair.
  return (Handler)handlers.get(buildKey(appName, name));
  }

//--------------------------------------------------------------------------------------------------
//--- buildKey method
//--------------------------------------------------------------------------------------------------
protected String buildKey(String appName,String name)
  {
  // Joins the names with an underscore; for example, app shop and handler list give the key
  // shop_list. register and getHandler depend on producing identical keys from the same names.
  return(appName + "_" + name);
  }

//--------------------------------------------------------------------------------------------------
  }
//==================================================================================================
