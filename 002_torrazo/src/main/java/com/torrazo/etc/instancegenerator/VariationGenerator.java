package com.torrazo.etc.instancegenerator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.etc.version.Version;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the variation of a module: the VHDL wrapper that instantiates the module's entity with
 * the module's parameter values (InstanceGenerator), and the variation file (.var) naming that
 * entity, its version and those values, in the form variationfactory.VariationFactory reads:
 * <pre>
 * &lt;instance entity-name="child" version="9.0"&gt;
 *   &lt;generic name="WIDTH" value="8"/&gt;
 * &lt;/instance&gt;
 * </pre>
 */
public class VariationGenerator {

    private final IModule module;

    public VariationGenerator(IModule module) {
        this.module = module;
    }

    /**
     * Writes outputDir/outputName.vhd and outputName.var; a failure is reported to the logger as an
     * error.
     * @param outputDir the directory to write into.
     * @param outputName the variation's name (the file names without ".vhd" and ".var").
     * @param logger receives the error, if any.
     */
    public void generateHDL(File outputDir, String outputName, IMessageLogger logger) {
        // The wrapper is written first, named after the element class. Its failure is only logged,
        // so the .var file is still attempted.
        new InstanceGenerator(module, module.getElementClass().getName(), true).generateHDL(outputDir, outputName, logger);
        File varFile = new File(outputDir, outputName + ".var");
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element instance = doc.createElement("instance");
            instance.setAttribute("entity-name", module.getElementClass().getName());
            // An empty serialised version leaves out the version attribute rather than writing an
            // empty one.
            String version = Version.serialise(module.getElementClass().getVersion());
            if (version.length() > 0) {
                instance.setAttribute("version", version);
            }
            // One generic per parameter descriptor, in descriptor order, with the module's current
            // value text.
            for (IParameterDescriptor<?> param : module.getParameterDescriptors()) {
                Element generic = doc.createElement("generic");
                generic.setAttribute("name", param.getName());
                generic.setAttribute("value", module.getValueString(param.getName()));
                instance.appendChild(generic);
            }
            doc.appendChild(instance);

            // newTransformer() with no stylesheet copies the DOM unchanged; INDENT only adds line
            // breaks.
            Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.INDENT, "yes");
            out.transform(new DOMSource(doc), new StreamResult(varFile));
        } catch (Exception e) {
            // Failures building the DOM or writing the file are logged, not thrown.
            logger.receiveMessage(MessageFactory.createErrorMessage("Unable to write variation file " + varFile + ": " + e, null));
        }
    }
}
