package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part in the tests of the module extensions: the module made from an analysed example,
 * as a host gets it from the catalog card, a logger that keeps the messages, and objects of the
 * host's own (its system, connections and slaves) that answer fixed values.
 */
final class HostFixture implements IMessageLogger
{
    /**
     * Messages are kept in the order they arrive.
     */
    final List<IMessage> messages = new ArrayList<IMessage>();

    public void receiveMessage(IMessage message)
    {
        messages.add(message);
    }

    /** The messages received, one line each. */
    String text()
    {
        StringBuffer sb = new StringBuffer();
        for (IMessage message : messages) {
            // Each line reads "level: description".
            sb.append(message.getLevel()).append(": ").append(message.getProblemDescription()).append('\n');
        }
        return sb.toString();
    }

    /** A new instance of the module the example defines. */
    IModule module(String example)
    {
        // Only the first element-class card is used. A file that fails to parse gives only a
        // null-entry card and ends in the AssertionError below, with the messages.
        for (ICatalogCard card : new CuspFactory().analyseFile(new File(example).getAbsoluteFile(), this)) {
            if (card.getType() == IElementClass.class) {
                // Each call makes a new instance, so tests do not share module state.
                return (IModule) card.getObject(IElementClass.class).newInstance();
            }
        }
        throw new AssertionError("no module in " + example + "\n" + text());
    }

    /**
     * A host object of the given type that answers each method by its name from the map (getValue
     * by "getValue:" and the parameter name), equals by identity, and else null.
     */
    static <T> T host(Class<T> type, final Map<String, Object> answers)
    {
        // Only getValue's first argument is looked at, so overloads of any other method share one
        // answer.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                String name = method.getName();
                if (name.equals("equals")) {
                    // Identity equality lets a proxy be found in collections, and lets it match
                    // itself as a connection end.
                    return proxy == args[0];
                }
                if (name.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                // An unanswered method gives null. A method returning a primitive therefore needs
                // an answer, because null there throws NullPointerException.
                return answers.get(name.equals("getValue") ? name + ":" + args[0] : name);
            }
        }));
    }
}
