/*
 * Builds a StateMachine for the given Security, as ServerStateMachineFactory does.
 */
package net.syralia.edp.common.security;

public interface StateMachineFactory
{
    StateMachine create(Security security);
}
