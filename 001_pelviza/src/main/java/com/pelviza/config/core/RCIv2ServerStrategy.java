/*
 * Base for RCI server strategies: keeps the user namespace, which is empty when none is given, and
 * offers helpers that attach rci_error nodes with id "1" to response trees.
 */
package com.pelviza.config.core;

public abstract class RCIv2ServerStrategy
extends RCIv2Strategy
{
    protected String userNamespace;
 
    public RCIv2ServerStrategy( String namespace ) {
    super();
    userNamespace = namespace;
    }

    public RCIv2ServerStrategy() {
    super();
    userNamespace = "";
    }

    /**
     * Adds an rci_error id "1" with the given description to the node.
     */
    protected static void addError( KvpNode node, String text ) {
    KvpNode error = new KvpNode( "rci_error" );
    error.setAttribute( "id", "1" );
    KvpNode desc = new KvpNode( "desc" );
    desc.setStringValue( text );
    error.addChild( desc );
    node.addChild( error );
    }

    /**
     * For a command named "foo", the result is an unnamed root holding foo, which holds rci_error
     * id "1" with desc "UnknownCommandException: foo".
     */
    protected void doGenericUnrecognized( KvpNode command, RciCommandImpl result ) {
    String errstr = "UnknownCommandException: " + command.getName();
    KvpNode errdesc = new KvpNode( "desc" );
    errdesc.setStringValue( errstr );
    KvpNode errnode = new KvpNode( "rci_error" );
    errnode.setAttribute( "id", "1" );
    errnode.addChild( errdesc );
    KvpNode cmdnode = new KvpNode();
    cmdnode.setName( command.getName() );
    cmdnode.addChild( errnode );
    KvpNode response = new KvpNode();
    response.addChild( cmdnode );
    result.createResult();
    result.setResultData( response );
    }
}
