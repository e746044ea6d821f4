/*
 * Names one socket of an instance, or a role sub-socket of it such as its trigger. From the
 * instance's FU entity it derives whether the socket is a constant, its constant value and its
 * width, evaluating entity expressions with the instance's generic values. Sub-sockets are created
 * lazily and cached on their base socket, so each base has at most one object per role. Sockets
 * are compared, hashed and sorted by instance name, socket name and role.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.tta.model.ESocketRole;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.Map;

public class TtaSocket implements Comparable<TtaSocket> {
    private TtaInstance instance;
    private String sockName;
    private TtaSocket parent = null;
    private Map<ESocketRole, TtaSocket> subsock = new EnumMap<ESocketRole, TtaSocket>(ESocketRole.class);
    private ESocketRole role = null;

    /**
     * Built on the first call and shared afterwards. It has no instance, so its FU socket lookup
     * gives null and it is never a constant.
     */
    public static TtaSocket getFakeSocket() { 
        if(fakeSocket == null) 
            fakeSocket = new TtaSocket(null, "<fake>");
        return fakeSocket;
    }
    private static TtaSocket fakeSocket = null;

    TtaSocket(TtaInstance instance, String sockName) { 
        this.instance = instance;
        this.sockName = sockName;
    }

    /**
     * Copies the base's instance and name, so a sub-socket differs from its base only in its role.
     */
    private TtaSocket(TtaSocket parent, ESocketRole role) {
        this.instance = parent.instance;
        this.sockName = parent.sockName;
        this.parent = parent;
        this.role = role;
    }

    public String getName() {
        return instance.getName() + "." + getFullSockName();
    }
    public TtaInstance getInstance() { return instance; }
    public String getInstanceName() { return instance.getName(); }
    public String getSockName() {
        return sockName;
    }
    public String getFullSockName() {
        String name = sockName;
        // Base "in" with a role whose toString is TRIGGER gives "in`trigger", so getName gives
        // "alu.in`trigger" on instance alu.
        if(role != null) 
            name += "`" + role.toString().toLowerCase();
        return name;
    }
    public boolean isTrig() {
        // True for every sub-socket, whatever its role.
        return parent != null;
    }
    public ESocketRole getRole() { return role; }
    public TtaSocket getTrig() { return getSubsock(ESocketRole.TRIGGER); }
    public TtaSocket getSubsock(ESocketRole role) {
        // Called on a sub-socket, this redirects to its base, so sub-sockets never nest.
        TtaSocket base = parent != null ? parent : this;
        TtaSocket sub = base.subsock.get(role);
        if(sub == null) {
            sub = new TtaSocket(base, role);
            base.subsock.put(role, sub);
        }
        return sub;
    }

    @Override
    public String toString() { return getAsmName(); }

    public String getAsmName() {
        // Replaces each '=' with '$': "u.a=b" becomes "u.a$b".
        return getName().replace('=', '$');
    }

    public boolean isConstant() { return getConstantExpr() != null; }
    public boolean isOutput() { return getSocket().isOutput(); }

    /**
     * Get the FU socket definition associated with this TTA socket.
     */
    public FUSocket getSocket() { 
        TtaInstance instance = getInstance();
        FUEntity entity = instance != null ? instance.getEntity() : null;
        // Looked up by the base name, so a sub-socket resolves to its base's FU socket.
        return entity != null ? entity.findSocket(sockName) : null;
    }

    /**
     * Get an expression that describes the constant value that is generated
     * by this socket.
     */
    public String getConstantExpr() {
        FUSocket fuSock = getSocket();
        return fuSock != null ? fuSock.getConstantExpr() : null;
    }

    public BigInteger getConstantValue() {
        String constantExpr = getConstantExpr();
        if(constantExpr == null) return null;
        // The evaluated text is parsed in base 10 by the BigInteger constructor.
        return new BigInteger(CuspMiniEval.eval(constantExpr, instance.generics));
    }

    public int getWidth() {
        // Every sub-socket is one bit wide. A base socket's width expression is evaluated and
        // parsed as an int.
        if(role != null) return 1;

        FUSocket fuSock = getSocket();
        String width = CuspMiniEval.eval(fuSock.getWidth(), instance.generics);
        return Integer.parseInt(width);
    }
    
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof TtaSocket))
            return false;
        TtaSocket other = (TtaSocket) o;
        // Instances are compared by name, not by identity.
        return instance.getName().equals(other.instance.getName()) && sockName.equals(other.sockName) && role == other.role;
    }

    @Override
    public int compareTo(TtaSocket other) {
        // constants sort first, with zero ahead of all other constant values
        boolean constant = isConstant();
        if(constant != other.isConstant()) {
            return constant ? -1 : 1;
        }
        if(constant) {
            // With constants 0, 5 and -3, zero sorts first and then -3 comes before 5, giving the
            // order 0, -3, 5.
            BigInteger value = getConstantValue();
            BigInteger otherValue = other.getConstantValue();
            if(!value.equals(otherValue)) {
                if(value.equals(BigInteger.ZERO))
                    return -1;
                if(otherValue.equals(BigInteger.ZERO))
                    return 1;
                return value.compareTo(otherValue);
            }
        }
        // Sockets without an instance sort after those with one. Ties fall to instance name, then
        // socket name, then role, with a base socket (-1) ahead of any role ordinal.
        int rc = (instance == null ? 1 : 0) - (other.instance == null ? 1 : 0);
        if(rc == 0 && instance != null)
            rc = instance.getName().compareTo(other.instance.getName());
        if(rc == 0)
            rc = sockName.compareTo(other.sockName);
        if(rc == 0)
            rc = (role != null ? role.ordinal() : -1) - (other.role != null ? other.role.ordinal() : -1);

        return rc;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal sockets hash alike.
        return instance.getName().hashCode() + sockName.hashCode() + (role != null ? role.hashCode() : 0);
    }
}
