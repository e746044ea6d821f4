/*
 * Attributes timing-report slack to the sockets of a TTA module. interpretTiming parses the report
 * through loadTiming into TimingPath lists and indexes the module's instances by their decorated
 * names. It then builds a socket-to-socket connection graph from single-source transports and
 * walks each path's points. Whenever a point moves to a different known instance, every socket
 * pair on an unclocked route from the previous instance to the new one is stamped with that path's
 * slack, and each socket keeps the smallest slack seen. The graph and the result map are instance
 * fields, so makeRouteMap must run before makeDelayMap, and entries from earlier calls on the same
 * decoder stay in place.
 */
package com.torrazo.etc.tta.timing;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a timing file and interprets the slack on
 * specific buses.
 * 
 *
 */
public class TimingDecoder {
    Set<TtaInstance> threadDecoders = new HashSet<TtaInstance>();
    /**
     * Directed connection graph: each source socket maps to every destination socket it feeds
     * through a single-source transport.
     */
    Map<TtaSocket, Set<TtaSocket>> conns = new HashMap<TtaSocket, Set<TtaSocket>>();
    /**
     * Result map: each socket maps to the smallest slack, scaled by 1000, of any path whose route
     * between instances used that socket.
     */
    Map<TtaSocket, Integer> delayMap = new HashMap<TtaSocket, Integer>();

    /**
     * Returns the delayMap field itself, not a copy, so later calls on this decoder add to the
     * same map the caller already holds.
     */
    public Map<TtaSocket, Integer> interpretTiming(File file, TtaModule module,
            Map<String, String> nameMap) {
        List<TimingPath> rawTiming = loadTiming(file);
        if (rawTiming == null) {
            // An unreadable or malformed report gives an empty immutable map, and no graph or
            // delay work is done.
            return Collections.emptyMap();
        }
        Map<String, TtaInstance> instanceMap = new HashMap<String, TtaInstance>();
        for (TtaInstance inst : module.getInstances()) {
            // Instance names are lowercased and given the "[inst]" suffix before the lookup.
            // Instances with no decorated name are left out, so report points naming them are
            // ignored.
            String instName = inst.getName().toLowerCase() + "[inst]";
            String decoratedName = nameMap.get(instName);
            if (decoratedName != null) {
                instanceMap.put(decoratedName, inst);
            }
        }

        // The graph must exist before makeDelayMap, because findRoute reads conns.
        makeRouteMap(module);
        makeDelayMap(rawTiming, instanceMap);
        return delayMap;
    }

    /**
     * Returns a list of the timing paths read from the given file.
     * 
     * The format is:
     * 
     * <pre>
     * {@code
     * <timing>
     * 
     * <path slack="...">
     *     <point type="..." name="..." incr="..."/>
     *     <point type="..." name="..." incr="..."/>
     *    ...
     * </path>
     * 
     * <path slack="...">
     *     <point type="..." name="..." incr="..."/>
     *     <point type="..." name="..." incr="..."/>
     *    ...
     * </path>
     * ...
     * 
     * }
     * 
     * The slack and increments are stored here as integers, scaled by 1000.
     * 
     * @param file
     * @return the paths, or null if the file cannot be read
     */
    public List<TimingPath> loadTiming(File file) {
        Document doc = null;
        FileReader reportReader = null;
        try {
            reportReader = new FileReader(file);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;

            try {
                // Disables external entities and external DTD loading, so parsing reads only the
                // given file.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                builder = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                return null;
            }
            try {
                doc = builder.parse(new InputSource(reportReader));
            } catch (SAXException e) {
                // should log error in xml report parsing 
                return null;
            } catch (IOException e) {
                return null;
            }
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            // The reader is closed before the DOM is walked, which is fine because parse has
            // already built the whole document in memory.
            if (reportReader != null) {
                try {
                    reportReader.close();
                } catch (IOException e) {
                    // should log warning for being unable to close source xml file 
                }
            }
        }
        // Reaching this line means every early return was skipped, so parse succeeded and doc is
        // non-null.
        Element timing = doc.getDocumentElement();
        if (!timing.getTagName().equals("timing")) {
            // TODO: log document type error
            return null;
        }
        // getElementsByTagName returns every descendant path element in document order, not only
        // direct children; the same holds for point below.
        NodeList pathElements = timing.getElementsByTagName("path");
        List<TimingPath> paths = new ArrayList<TimingPath>(pathElements
                .getLength());
        for (int i = 0; i < pathElements.getLength(); i++) {
            Element pathElement = (Element) pathElements.item(i);
            // For example, slack="-0.25" becomes -250. The cast truncates toward zero, and a
            // missing or non-numeric attribute makes parseFloat throw NumberFormatException out of
            // this method.
            int slack = (int) ((Float.parseFloat(pathElement
                    .getAttribute("slack"))) * 1000.0);
            NodeList pointElements = pathElement.getElementsByTagName("point");
            List<TimingPoint> points = new ArrayList<TimingPoint>(pointElements
                    .getLength());
            for (int j = 0; j < pointElements.getLength(); j++) {
                Element pointElement = (Element) pointElements.item(j);
                String name = pointElement.getAttribute("name");
                int incr = (int) ((Float.parseFloat(pointElement
                        .getAttribute("incr"))) * 1000.0);
                TimingPoint.PointKind kind = null;
                try {
                    // The type is matched case-insensitively against PointKind; an unknown or
                    // missing type gives a null kind rather than failing the path.
                    kind = TimingPoint.PointKind.valueOf(pointElement.getAttribute("type")
                            .toUpperCase());
                } catch (IllegalArgumentException e) {
                    kind = null;
                }
                points.add(new TimingPoint(kind, name, incr));
            }
            paths.add(new TimingPath(slack, points));
        }
        return paths;

    }

    /**
     * Handles one path at a time. prevInst carries the last known instance seen on the path, so
     * consecutive points in the same instance do not trigger a route search. Each change of
     * instance searches for routes only between the two neighbouring instances.
     */
    private void makeDelayMap(List<TimingPath> rawTiming,
            Map<String, TtaInstance> instanceMap) {
        for (TimingPath path : rawTiming) {
            Integer slack = path.getSlack();
            TtaInstance prevInst = null;
            for (TimingPoint point : path.getPoints()) {
                String pointName = point.getName();
                int barIndex = pointName.indexOf('|');
                if (barIndex < 0)
                    continue;
                // The instance name is the text between the last ':' before the first '|' and that
                // '|'. For example, "top:alu_inst|q" gives "alu_inst"; with no colon, lastIndexOf
                // returns -1, so the name starts at index 0.
                int colonIndex = pointName.lastIndexOf(':', barIndex - 1) + 1;
                TtaInstance inst = instanceMap.get(pointName.substring(
                        colonIndex, barIndex));
                // We are now (probably) looking at the instance hosting the
                // given data
                // point - if it's not the last one we had.
                if (inst != null && inst != prevInst) {
                    // If we've seen a previous instance then it must in turn
                    // refer to a signal that reaches this point somehow.
                    if (prevInst != null) {
                        // So run down all routes from one socket to another.
                        
                        List<Pair<TtaSocket, TtaSocket>> route = findRoute(
                                prevInst, inst);
                        if (route != null) {
                            // Each leg stamps both its source and its destination socket, so a
                            // socket gets the path's slack whether it drives or receives the move.
                            for (Pair<TtaSocket, TtaSocket> leg : route) {
                                putInDelayMap(leg.getFirst(), slack);
                                putInDelayMap(leg.getSecond(), slack);
                            }
                        }
                    }
                    // prevInst is updated only for known instances, so points in unmapped
                    // instances are skipped over rather than breaking the chain.
                    prevInst = inst;
                }
            }
        }
    }

    /**
     * Keeps the minimum slack. With 300 stored, a new 200 replaces it, while a new 400 or another
     * 300 leaves 300 in place.
     */
    private void putInDelayMap(TtaSocket sock, Integer slack) {
        if (delayMap.containsKey(sock)) {
            Integer prev = delayMap.get(sock);
            if (prev <= slack)
                return;
        }
        delayMap.put(sock, slack);
    }

    /**
     * Only transports with exactly one source add an edge. Transports with no sources or with
     * several sources add nothing to conns.
     */
    private void makeRouteMap(TtaModule module) {
        for (TtaTransport transport : module.getTransports()) {
            Collection<TtaSocket> sources = transport.getSources();
            if (sources.size() == 1) {
                addConn(sources.iterator().next(), transport.getDest());
            } else if (sources.size() > 1) {
                // TODO: handle conditional transports.
            }
        }
    }

    private void addConn(TtaSocket source, TtaSocket dest) {
        Set<TtaSocket> dests = conns.get(source);
        if (dests == null) {
            dests = new HashSet<TtaSocket>();
            conns.put(source, dests);
        }
        dests.add(dest);
    }

    /**
     * Returns every socket pair lying on any route from sourceInst to destInst. The list is empty,
     * never null, when no route exists.
     */
    private List<Pair<TtaSocket, TtaSocket>> findRoute(
            TtaInstance sourceInst, TtaInstance destInst) {
        List<Pair<TtaSocket, TtaSocket>> routes = new ArrayList<Pair<TtaSocket, TtaSocket>>();
        Set<TtaInstance> visited = new HashSet<TtaInstance>();
        visitRoutes(routes, visited, sourceInst, destInst);
        return routes;
    }

    /**
     * Depth-first search from each socket of sourceInst along conns. A destination in the target
     * instance ends a route. A destination whose entity has no clock is searched further, while
     * clocked instances stop the search. Legs are added after their deeper parts, so the list runs
     * from target back toward source. The method returns true if any leg from this instance
     * reached the target.
     */
    private boolean visitRoutes(
            List<Pair<TtaSocket, TtaSocket>> routes,
            Set<TtaInstance> visited, TtaInstance sourceInst,
            TtaInstance targetInst) {
        boolean found = false;
        for (TtaSocket source : sourceInst.getSockets()) {
            Set<TtaSocket> dests = conns.get(source);
            if (dests == null)
                continue;
            for (TtaSocket dest : dests) {
                boolean used = false;
                TtaInstance destInst = dest.getInstance();
                if (destInst == targetInst) {
                    used = true;
                } else {
                    FUEntity destEntity = destInst.getEntity();
                    if (!destEntity.hasClock()) {
                        // visited holds only the current recursion chain: the instance is added
                        // before descending and removed afterwards. Cycles are therefore cut, but
                        // an instance can still be reached again along a different branch.
                        visited.add(sourceInst);
                        if (!visited.contains(destInst)) {
                            used = visitRoutes(routes, visited,
                                    destInst, targetInst);
                        }
                        visited.remove(sourceInst);
                    }
                }
                if (used) {
                    // A leg is recorded only if it leads to the target, so dead-end branches leave
                    // nothing behind.
                    routes.add(new Pair<TtaSocket, TtaSocket>(source, dest));
                    found = true;
                }
            }
        }
        return found;
    }
}
