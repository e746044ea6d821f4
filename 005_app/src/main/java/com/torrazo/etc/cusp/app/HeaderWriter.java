/*
 * Writes a SystemC module header skeleton for one element class to a PrintStream: the SC_MODULE
 * opening, one C++ enum per distinct enum-typed parameter, a placeholder for connection points,
 * and a constructor whose arguments mirror the parameters and their defaults. headerFlow drives
 * the output and asks getEnumName for the C++ enum names. Both methods share the enumNames map,
 * which headerFlow clears at the start of each call so that names chosen for an earlier class do
 * not carry over into the next one.
 */
package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sketch out module with parameters
 */
public class HeaderWriter
{

    /**
     * Maps each enum class seen during the current headerFlow call to the C++ name chosen for it.
     * Keys and values are both kept unique, so the enum declarations and the constructor argument
     * types always agree on a name.
     */
    Map<Class<?>, String> enumNames = new HashMap<Class<?>, String>();

    /**
     * Writes an SC_MODULE skeleton for the element class, declaring an enum for
     * each enum-typed parameter and a constructor taking all parameters.
     * 
     * @return always 0
     */
    int headerFlow(PrintStream out, IElementClass<IModule> elmClass, Map<String, String> deviceToModel) throws Exception
    {
        enumNames.clear();

        // The lowercased class name is used both as the SC_MODULE name and as the constructor
        // name, so the two always match; for example, "FirFilter" becomes "firfilter".
        String entityName = elmClass.getName().toLowerCase();

        out.println("SC_MODULE(" + entityName + ")");
        out.println("{");

        Collection<IParameterStatics> params = elmClass.getParameterStatics();
        // A null parameter collection is treated as empty, giving no enum section and a
        // constructor that takes only the module name.
        if (params == null)
        {
            params = Collections.emptyList();
        }

        boolean hasEnums = false;
        for (IParameterStatics<IModule> param : params)
        {
            Class<?> paramType = param.getType();
            // The containsKey check means an enum class used by several parameters is declared
            // only once.
            if (Enum.class.isAssignableFrom(paramType) && !enumNames.containsKey(paramType))
            {
                String name = getEnumName(paramType);

                StringBuffer sb = new StringBuffer();
                sb.append("    enum ").append(name).append(" { ");
                Enum<?>[] constants = (Enum[]) paramType.getEnumConstants();
                for (Enum<?> constant : constants)
                {
                    sb.append(constant.name()).append(", ");
                }
                // Drops the trailing ", " after the last constant, so constants A and B give "
                // enum Mode { A, B };".
                sb.setLength(sb.length() - 2);
                sb.append(" };");
                out.println(sb.toString());
                hasEnums = true;
            }
        }

        // The blank line separating the enums from the rest is printed only if at least one enum
        // was written.
        if (hasEnums)
        {
            out.println();
        }

        out.println("    // TODO: Insert connection points...");
        out.println();

        out.println("    SC_HAS_PROCESS(" + entityName + ");");

        StringBuffer ctor = new StringBuffer();
        ctor.append("    ").append(entityName).append("(sc_module_name ");

        for (IParameterStatics<IModule> param : params)
        {
            ctor.append(", ");
            // The length test runs after the separator is appended. A line longer than 120
            // characters is therefore printed ending in ", ", and the next argument continues on a
            // fresh line indented by 16 spaces.
            if (ctor.length() > 120)
            {
                out.println(ctor.toString());
                ctor.setLength(0);
                ctor.append("                ");
            }

            String type;
            boolean quoted = false;
            Class<IModule> paramType = param.getType();
            // The tests run in order and use isAssignableFrom, so a declared type that is Integer,
            // int, or any supertype of Integer matches this first branch. Enum types reuse the
            // name registered while the declarations were written.
            if (paramType.isAssignableFrom(Integer.class) || (paramType.isAssignableFrom(Integer.TYPE)))
            {
                type = "int";
            }
            else if (paramType.isAssignableFrom(Boolean.class) || (paramType.isAssignableFrom(Boolean.TYPE)))
            {
                type = "bool";
            }
            else if (paramType.isAssignableFrom(Double.class) || (paramType.isAssignableFrom(Double.TYPE)))
            {
                type = "double";
            }
            else if (Enum.class.isAssignableFrom(paramType))
            {
                type = getEnumName(paramType);
            }
            else if (paramType.isAssignableFrom(String.class))
            {
                type = "const char *";
                quoted = true;
            }
            else
            {
                String typeName = paramType.getName();
                type = "/*" + typeName + "*/ const char *";
                quoted = true;
            }

            ctor.append(type).append(" ").append(param.getName().toLowerCase());
            String defValue = param.getDefaultValueString();
            if (defValue != null)
            {
                ctor.append(" = ");
                // Only string-like types get quotes around the default: a default of abc becomes =
                // "abc", while an int default of 8 stays = 8.
                if (quoted)
                {
                    ctor.append("\"");
                }
                ctor.append(defValue);
                if (quoted)
                {
                    ctor.append("\"");
                }
            }
        }

        ctor.append(")");
        out.println(ctor.toString());
        out.println("    {");
        out.println("    }");

        out.println("};");

        return 0;
    }

    /**
     * Returns the C++ name for an enum class, working it out on the first request. The package and
     * any enclosing class names are stripped, so com.x.Outer$Mode gives Mode. If another class has
     * already taken that name, a numeric suffix is added, trying Mode_1, then Mode_2, until a free
     * name is found.
     */
    private String getEnumName(Class<?> clazz)
    {
        String name = enumNames.get(clazz);
        if (name == null)
        {
            name = clazz.getName();
            int lastDot = name.lastIndexOf('.');
            if (lastDot > 0)
            {
                name = name.substring(lastDot + 1);
            }

            int lastDollar = name.lastIndexOf('$');
            if (lastDollar > 0)
            {
                name = name.substring(lastDollar + 1);
            }

            if (enumNames.containsValue(name))
            {
                int suffix = 1;
                while (true)
                {
                    String decName = name + "_" + suffix;
                    if (enumNames.containsValue(decName))
                    {
                        suffix++;
                        continue;
                    }
                    name = decName;
                    break;
                }
            }
            enumNames.put(clazz, name);
        }

        return name;
    }
}
