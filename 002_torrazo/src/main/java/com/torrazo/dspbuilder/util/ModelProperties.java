package com.torrazo.dspbuilder.util;

import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/***
 * Class for interfacing with model Java properties files.  Properties are saved in XML format.  The constructor
 * takes a reference to a Java File object that represents the model file and loads in properties for that model.
 */
public class ModelProperties {

    private Properties javaProperties;      // Java properties object to hold properties
    private File       propertiesFile;      // Java file where properties are stored (read from this file)
    private IMessageLogger logger;

    /***
     * Constructor that loads in or creates an empty Properties object with the name of the model.
     * @param mdlFile
     * @throws IOException
     */
    public ModelProperties(File mdlFile, IMessageLogger messageLogger) throws IOException {
        logger = messageLogger;
        javaProperties = new Properties();
        // The logger and empty Properties are set before this check, but a non-model file still
        // fails construction.
        if(!MdlXml.isMdlFile(mdlFile)){
            throw new IllegalArgumentException("File is not recognized as a Simulink model file: " + mdlFile.getAbsolutePath());
        }
        // Properties are read from the file MdlXml derives from the model path; a missing file
        // leaves the set empty until savePropertiesFile creates it.
        propertiesFile = MdlXml.getPropertiesFile(mdlFile);
        if(propertiesFile.exists()){

            InputStream propertiesStream = null;
            try {
                propertiesStream = new FileInputStream(propertiesFile);
            } catch (FileNotFoundException e) {
               throw new IOException("Can't open " + propertiesFile.getAbsolutePath() + " for reading.");
            }
            try {
                // An I/O error other than a format error propagates here and skips the close
                // below.
                javaProperties.loadFromXML(propertiesStream);
            } catch (InvalidPropertiesFormatException ipfe) {
                // An unreadable properties file is removed and a warning is reported
                propertiesFile.delete();
                // After deletion the properties loaded so far are kept in memory; the next save
                // rewrites the file from them.
                IMessage message = ErrorMessages.warningRemovingInvalidPropertiesFile(propertiesFile.getAbsolutePath());
                messageLogger.receiveMessage(message);
            }
            // propertiesStream is always non-null here because a failed open already threw.
            if(propertiesStream != null){
                propertiesStream.close();
            }
        }
    }

    /***
     * Convenience method to save the properties to the properties file
     * @return true on success, false on failure
     */
    public boolean savePropertiesFile() {
        // Opening the stream truncates the existing file, so a later write failure can leave it
        // empty or partial.
        OutputStream os = null;
        try {
            os = new FileOutputStream(propertiesFile);
        } catch (FileNotFoundException e) {
            IMessage message = ErrorMessages.errorCantWriteFile(propertiesFile.getAbsolutePath());
            logger.receiveMessage(message);
            return false;
        }

        try {
            // A null comment writes no comment element into the XML.
            javaProperties.storeToXML(os, null);
            // If storeToXML throws, the stream is not closed.
            os.close();
        } catch (IOException e) {
            IMessage message = ErrorMessages.errorIOException(e,"writing properties file.");
            logger.receiveMessage(message);
            return false;
        }
        return true;
    }

    /***
     * Retrieve a property (associated value) with a specific key
     * @param key
     * @return associated value, or null if no corresponding value
     */
    public String getProperty(String key) {
        return javaProperties.getProperty(key);
    }

    /***
     * Sets a property (associated value) with a specific key.
     * @param key
     * @param value
     * @return the previous value (or null if none)
     */
    public Object setProperty(String key, String value) {
        return javaProperties.setProperty(key, value);
    }
}
