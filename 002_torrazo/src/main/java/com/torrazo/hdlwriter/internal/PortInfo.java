package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One port of the port clause of an entity or component declaration.
 */
final class PortInfo {
    private final IPort port;

    private PortInfo(IPort port) {
        this.port = port;
    }

    /**
     * The ports of all connection points of module, in order. A name that occurs again (the
     * same HDL port in two connection points) is listed once, as its first occurrence.
     */
    static List<PortInfo> makeList(IModule module) {
        List<PortInfo> list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (IConnectionPoint cp : WriterUtils.nonNull(module.getConnectionPoints())) {
            for (IPort port : WriterUtils.nonNull(cp.getPorts())) {
                // A name already seen makes add return false, so a port shared by two connection
                // points is listed once, under its first; names compare exactly, with case.
                if (names.add(port.getName())) {
                    list.add(new PortInfo(port));
                }
            }
        }
        return list;
    }

    String getName() {
        return port.getName();
    }

    IPort.Direction getDirection() {
        return port.getDirection();
    }

    IPort getPort() {
        return port;
    }
}
