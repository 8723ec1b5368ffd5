/*
 * Declares an abstract, empty subtype of RCIv2Strategy that adds no members and cannot be
 * instantiated directly.
 */
package com.pelviza.config.core;

public abstract class RCIv2ClientStrategy extends RCIv2Strategy{

}
