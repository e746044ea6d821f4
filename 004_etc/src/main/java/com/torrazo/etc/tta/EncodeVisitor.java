/*
 * Encodes each instruction of an overlay through an IProgramEncoder and collects AddressedASTNode
 * entries, each holding the encoded bits, a readable text of the moves and an address.
 * visitOverlay stores the encoder and a fresh node list, then lets the base visitor walk the
 * overlay. visitOpDecl brackets each instruction with startInstruction and endInstruction, while
 * the part visitors add moves, sets and idles to the encoder and to the shared text buffer.
 * Sockets for set values are resolved through the map given to the constructor.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.parse.AddressedASTNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds an encoded instruction stream for an overlay using an IProgramEncoder.
 *
 */
public class EncodeVisitor extends MovVisitor {

	private Map<TtaSocket, ISocketInstance> socketMap;
    /**
     * Reused for every instruction; visitOpDecl clears it before each one.
     */
    private StringBuffer _opList = new StringBuffer();
    private IProgramEncoder _pe;
    private List<AddressedASTNode> nodes;
    
    public EncodeVisitor(Map<TtaSocket, ISocketInstance> socketMap) {
    	this.socketMap = socketMap;
    }

    /**
     * This must be the entry point, because _pe and nodes are set here and every other visit
     * method uses them.
     */
    public List<AddressedASTNode> visitOverlay(TtaOverlay overlay, IProgramEncoder pe)
    {
        _pe = pe;
        
        nodes = new ArrayList<AddressedASTNode>(overlay.getNumInstrs());        
        super.visitOverlay( overlay );
        return nodes;
    }

    public void visitOpDecl( OpDecl opDecl )
    {
        AddressedASTNode aNode = new AddressedASTNode();
        _pe.startInstruction();
        _opList.setLength( 0 );
        _opList.append( " nop" );
        // Part visitors called from here append to _opList, giving text such as " nop || mov r1,
        // r2".
        super.visitOpDecl( opDecl );
        aNode.bits = _pe.endInstruction();
        aNode.op = _opList.toString();
        // The address is the list size before the add, so addresses run 0, 1, 2 and match
        // positions in the list.
        aNode.address = nodes.size();
        nodes.add(aNode);
    }

    public void visitCmov( OpPartCmov mov )
    {
        TtaSocket target = mov.getTarget();
        TtaSocket source = mov.getSource();
        TtaSocket cond = mov.getSource();
        _pe.addMove( source, target );

        // Moves into trigger sockets are still encoded but are left out of the text; visitMov
        // follows the same rule.
        if ( !target.isTrig() )
        {
            _opList.append( " || cmov " + target.getName() + ", " + source.getName() + ", " +
                    cond.getName() );
        }
    }

    public void visitMov( OpPartMov mov )
    {
        TtaSocket target = mov.getTarget();
        TtaSocket source = mov.getSource();

        _pe.addMove( source, target );

        if ( !target.isTrig() )
        {
            _opList.append( " || mov " + target.getName() + ", " + source.getName() );
        }
    }

    public void visitSet( OpPartSet set )
    {
        TtaSocket target = set.getTarget();
        String value = set.getValue();
        ISocketInstance setSocket = getSocket( target );

        IBits setBits = null;
        try
        {
            setBits = setSocket.getCodedFieldBits( value );
        }
        catch ( Error e )
        {
            // leave setBits null when the value can't be coded
        }

        // setBits is null here when getCodedFieldBits threw an Error; exceptions are not caught
        // and propagate.
        _pe.addSet( target, setBits );

        // Sets and idles are written to the text whatever their target.
        _opList.append( " || set " + target.getName() + ", " + value );
    }

    public void visitIdle( OpPartIdle idle )
    {
        TtaSocket target = idle.getTarget();
        _pe.addIdle( target );
        _opList.append( " || idle " + target.getName() );
    }

    private ISocketInstance getSocket( TtaSocket socket )
    {
        return socketMap.get(socket);
    }
}
