package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkModel;
import com.torrazo.dspbuilder.simulink.xml.bridge.SimulinkModel;
import com.torrazo.entityinterfaces.message.IMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * The {@link SimulinkXMLParseFlow} class is responsible for parsing the Simulink
 * produced XML file and converting the XML structure into a {@link ISimulinkModel} object.
 */
class SimulinkXMLParseFlow extends AbstractFlow<ISimulinkModel,Object>
{
    private ISimulinkModel model = null;
    /**
     * Generates an {@link ISimulinkModel} from the Simulink model XML file
     * given by the resource holder.
     *
     * @throws com.torrazo.dspbuilder.app.flow.FlowInterruptedException
     * If there's a problem reading the XML file.
     */
    @Override
    public void runFlow() throws FlowInterruptedException
    {
        if(isInterrupted())
        {
            return;
        }
        File simulinkXML = getResourceHolder().getXmlFile();
        // With assertions disabled the null check below runs instead; interrupt throws, so the
        // read is skipped.
        assert(simulinkXML != null);
        // Check a file was given
        if(simulinkXML == null)
        {
            IMessage m = MdlFactoryErrorMessages.errorNoInputFiles();
            getLogger().receiveMessage(m);
            interrupt();
        }

        try
        {
            // Reset first so a failed read leaves null rather than an earlier model.
            model = null;
            model = new SimulinkModel(XmlReaderWriter.readXMLModel(simulinkXML));
        } catch(FileNotFoundException e)
        {
            IMessage m= MdlFactoryErrorMessages.errorXmlFileNotFound(simulinkXML);
            getLogger().receiveMessage(m);
            interrupt();
        } catch (MarshalException e)
        {
            IMessage m = MdlFactoryErrorMessages.errorCorruptedXmlFile(simulinkXML,e);
            getLogger().receiveMessage(m);
            interrupt();
        } catch (ValidationException e)
        {
            IMessage m = MdlFactoryErrorMessages.errorCorruptedXmlFile(simulinkXML,e);
            getLogger().receiveMessage(m);
            interrupt();
        } catch (IOException e)
        {
            IMessage m = MdlFactoryErrorMessages.errorReadingInputFiles(e);
            getLogger().receiveMessage(m);
            interrupt();
        }

    }

    @Override
    public ISimulinkModel getFlowResult()
    {
        if(model == null)
        {
            // Lazily parses on first request; on failure the model stays null, which only the
            // assertion would catch.
            run(); // just run the flow.
        }
        assert(model != null);
        return model;

    }

}
