package net.syralia.util.security;

//
// IDevKEK - Key Encrypting Key Interface for devices.
//

public interface IDevKEK {

  //
  // createKEK 
  // return new Key Encrypting Key (KEK) (i.e. UNIQUE)
  //
  public EncrKey createKEK(String secret);
}
