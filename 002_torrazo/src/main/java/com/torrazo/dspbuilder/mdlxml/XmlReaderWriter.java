package com.torrazo.dspbuilder.mdlxml;

import com.torrazo.dspbuilder.mdlxml.component_gen.Model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Reads .mdlxml files (the XML form of a DSP Builder Simulink model) into the classes of
 * mdlxml.component_gen, with Castor and the mapping mdlxml-mapping.xml beside this class.
 */
public final class XmlReaderWriter {

    private static final String MAPPING = "mdlxml-mapping.xml";

    private XmlReaderWriter() {
    }

    /**
     * Reads the model of an .mdlxml file.
     *
     * @throws java.io.FileNotFoundException when the file does not exist
     * @throws IOException when the file cannot be read
     * @throws MarshalException when the file is no well-formed model
     * @throws ValidationException when the model breaks the rules of the format
     */
    public static Model readXMLModel(File xmlFile) throws IOException, MarshalException, ValidationException {
        Unmarshaller unmarshaller = new Unmarshaller(Model.class);
        try {
            // The mapping is loaded again on every read. A broken mapping is reported as a
            // MarshalException, so callers handle only the declared exceptions.
            unmarshaller.setMapping(getMapping());
        } catch (MappingException e) {
            throw new MarshalException(e);
        }
        InputStream in = new FileInputStream(xmlFile);
        Object result;
        try {
            InputSource source = new InputSource(in);
            // The system id lets relative references inside the file resolve against its location.
            source.setSystemId(xmlFile.toURI().toString());
            result = unmarshaller.unmarshal(source);
        } finally {
            // Closed even when unmarshalling throws.
            in.close();
        }
        // Guards the cast below and also rejects a null result.
        if (!(result instanceof Model)) {
            throw new MarshalException(xmlFile + " holds no model");
        }
        return (Model) result;
    }

    private static Mapping getMapping() throws IOException, MappingException {
        // The name is resolved relative to this class's package, so the mapping file must sit
        // beside the class.
        URL url = XmlReaderWriter.class.getResource(MAPPING);
        if (url == null) {
            throw new IOException("Castor mapping " + MAPPING + " not found");
        }
        // This class's loader loads the classes named in the mapping.
        Mapping mapping = new Mapping(XmlReaderWriter.class.getClassLoader());
        InputStream in = url.openStream();
        try {
            InputSource source = new InputSource(in);
            source.setSystemId(url.toString());
            mapping.loadMapping(source);
        } finally {
            in.close();
        }
        return mapping;
    }
}
