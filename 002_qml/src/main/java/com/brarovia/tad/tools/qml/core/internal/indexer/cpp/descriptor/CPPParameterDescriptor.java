package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One parsed parameter of a C++ function, made of a type string and a name.
 */
public class CPPParameterDescriptor
{

    private String type;
    private String name;

    public CPPParameterDescriptor(String type, String name)
    {
        this.type = type;
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Both type and name must match, so the same type under another name counts as a different
        // parameter.
        if (obj instanceof CPPParameterDescriptor)
        {
            CPPParameterDescriptor pd = (CPPParameterDescriptor) obj;
            if (Util.areEqual(type, pd.type) && Util.areEqual(name, pd.name))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("CPPParameterDescriptor: ").append(type).append(" ").append(name).toString();
    }

    /**
     * Parses parameters string. Parameters are split by comma and trimmed. The
     * last word of a parameter is its name and the words before it form the type.
     * If parameter name is not specified, name is param1, param2, param3.
     *
     * @return list of parsed parameters, empty for null or empty text
     */
    public static List<CPPParameterDescriptor> parseParameters(String text)
    {
        // Check null or empty
        if (text == null || text.length() == 0)
        {
            return Collections.emptyList();
        }

        // Remove all comments
        text = Util.trimComments(text);

        // Split parameters by comma
        String[] parameters = text.split(",");
        // Default names count by position in the whole list: for "int a, bool" the second
        // parameter becomes param2, not param1.
        List<CPPParameterDescriptor> list = new ArrayList<>(parameters.length);
        for (int i = 0; i < parameters.length; i++)
        {
            // Parse parameter text
            List<String> words = Util.trimParameter(parameters[i]);

            // Handle params with name
            if (words.size() != 1)
            {
                // Construct the type
                StringBuffer type = new StringBuffer();
                // Every word but the last joins the type with single spaces: ["const", "QString",
                // "text"] gives type "const QString" and name "text".
                for (int j = 0; j < words.size(); j++)
                {
                    // Don't append name
                    if (j < words.size() - 1)
                    {
                        type.append(words.get(j));

                        // Append space until last type parameter
                        if (j < words.size() - 2)
                        {
                            type.append(' ');
                        }
                    }
                }

                // Name is always at the end
                String name = words.get(words.size() - 1);
                list.add(new CPPParameterDescriptor(type.toString(), name));
            }
            else
            {
                // No param name, add default "paramN"
                list.add(new CPPParameterDescriptor(words.get(0), "param" + (i + 1)));
            }
        }

        return list;
    }
}
