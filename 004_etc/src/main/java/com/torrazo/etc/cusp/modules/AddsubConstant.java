package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.util.Collections;
import java.util.List;

/*
 * Entity extensions call IEntityExtensionProvider to create an IModuleGenerateInline subclass
 * which can generate inline HDL.
 */
public class AddsubConstant implements IEntityExtensionProvider {
    /**
     * Name under which this extension provider is identified; the constants below are the
     * parameter and port names read by the inliner.
     */
    public static final String Name = "@addsub_constant";

    public final static String WIDTH           = "WIDTH";
    public final static String SUBTRACT        = "SUBTRACT";
    public final static String CONSTANT        = "CONSTANT";

    public final static String D               = "d";
    public final static String Q               = "q";

    @Override
    public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
        // Only inline HDL generation is offered; any other extension type yields null.
        if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
            AddsubConstantInline inliner = new AddsubConstantInline(module);

            // This is safe because we have ensured that inliner value is an IModuleGenerateInline
            return extension.cast(inliner);
        }
        return null;
    }

    @Override
    public List<Class> getAvailableExtensions() {
        return Collections.singletonList(IModuleGenerateInline.class);
    }
}
