package com.torrazo.entityinterfaces.moduleext.megawizard;

import java.util.Collection;

import javax.swing.JPanel;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

/**
 * Swing GUI (MegaWizard pages) for editing a module's parameters.
 */
public interface IMegaWizard {

    /** Host tool that shows the wizard; no tool is named by the code here. */
    enum EToolContext {
    }

    /** Set which host tool shows the wizard. */
    void setToolContext(EToolContext context);

    /** Set the families the user may pick. */
    void setAllowedDeviceFamilies(Collection<IDeviceFamily> deviceFamilies);

    /** Set the currently selected family. */
    void setDeviceFamily(IDeviceFamily deviceFamily);

    /** The main page. */
    JPanel getMegaWizardRoot(IMessageLogger messages, IMegaWizardEventHandler events);

    /** Extra pages. */
    JPanel[] getMegaWizardSubPanels(IMessageLogger messages, IMegaWizardEventHandler events);
}
