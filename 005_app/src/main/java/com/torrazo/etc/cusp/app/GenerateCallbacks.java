package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.IGetCreatedFiles;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class that handles requests for output streams from CusP, and tracks
 * instantiations of SystemC modules.
 */
public class GenerateCallbacks implements IGenerateCallbacks, IGetCreatedFiles {

    /**
     * The prefix (entity name followed by '_') for generated child module names.
     */
    private String entityName;

    /**
     * The directory to write sources and other files to. If null then no files are created.
     */
    private File outputDir;

    /**
     * The directory to write report files to. If null then no files are created.
     */
    private File reportDir;

    /**
     * If non-null then they are filled when files are requested from the system.
     * When they are written out to disk they are presented to the user.
     */
    private Map<String,ByteArrayOutputStream> delayed;

    /**
     * The set of files that this class creates.
     */
    private Map<File,FileType> createdFiles = new LinkedHashMap<File, FileType>();
    /**
     * The files that any co-operative generation engine has registered with this class.
     */
    private List<File> registeredFiles = new ArrayList<File>();

    /**
     * The set of sub-instantiations still waiting to be generated.
     */
    private Set<InstanceToDo> todoList = new LinkedHashSet<InstanceToDo>();

    /**
     * Create a new GenerateCallbacks for a particular generation run.
     * @param entityName The name of the entity in SystemC. This is prepended to
     * the names of child modules.
     * @param outputDir The directory to generate files into.
     * @param reportDir The directory to generate reports into.
     * @param delay Whether to delay, i.e. to wait until the caller writes all the
     * files back to disk using writeOutputStreams().
     */
    public GenerateCallbacks(String entityName, File outputDir, File reportDir, boolean delay) {
        // The "_" is appended even when entityName is null, which gives the prefix "null_".
        this.entityName = entityName+"_";
        this.outputDir = outputDir;
        this.reportDir = reportDir;
        if (delay) {
            delayed = new LinkedHashMap<String, ByteArrayOutputStream>();
        }
    }

    /**
     * This is called by CusP when a sub-instance is generated, or at least the
     * request to do so is sent out.
     * @param module The sub-module being instantiated.
     * @param language The requested language format; not used.
     * @return The desired name of the module.
     */
    public IInstantiationInfo triggerChildInstantiation(IModule module, FileType language) {
        // Default name is the prefix plus the instance name. For example, top "fir" with child
        // "mac0" gives "fir_mac0". A non-null fixed HDL name from the module overrides it.
        String childName = entityName+module.getName();

        IGetFixedHdlName fixedName = module.getExtension(IGetFixedHdlName.class);
        if (fixedName != null) {
            String name = fixedName.getFixedHdlName();
            if (name != null)
                childName = name;
        }

        // Queue the child so that it is generated later.

        InstanceToDo itd = new InstanceToDo(module);
        // The queue is a set, so an equal instance that is already pending is not added twice. The
        // insertion order gives the order in which children are generated.
        todoList.add(itd);


        return new InstInfo(childName);
    }

    /**
     * @param files A set of files registered by a co-operative generation engine as existing.
     * This is added to registeredFiles.
     */
    public void registerFiles(Collection<File> files) {
        if (files != null) {
            registeredFiles.addAll(files);
        }
    }

    /**
     * A call-back to register a name. Does nothing.
     */
    public void registerName(String hdlName, String instName, File file, int line) {
    }

    public OutputStream getOutputStream(String leafName, FileType type, IGenerateCallbacks.FileCategory category) throws IOException {
        // REPORT files go under reportDir and everything else under outputDir. A null target
        // directory sends the bytes to a stream that discards them.
        File baseDir = category == IGenerateCallbacks.FileCategory.REPORT ? reportDir : outputDir;
        if (baseDir == null) {
            return getSinkOutputStream();
        } else if (delayed == null) {
            File file = new File(baseDir,leafName);
            if (type != null)
                createdFiles.put(file,type);
            // Files are written straight away, without delay, and any missing parent directories
            // are created first.
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }  else if (category != IGenerateCallbacks.FileCategory.FILESET) {
            return getSinkOutputStream();
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            delayed.put(leafName,bos);
            return bos;
        }
    }

    /**
     * Entries are removed in insertion order, one per call.
     */
    public InstanceToDo getNextChildToDo() {
        if (todoList.isEmpty())
            return null;
        InstanceToDo next = todoList.iterator().next();
        todoList.remove(next);
        return next;
    }

    /**
     * Only valid when the object was built with delay, since delayed is null otherwise. Changed
     * files are gathered first, so the user is asked once before anything is written.
     */
    public void writeOutputStreams(boolean force) {
        Set<String> overwrite = new LinkedHashSet<String>();
        for (Map.Entry<String,ByteArrayOutputStream> entry : delayed.entrySet()) {
            String leafName = entry.getKey();
            ByteArrayOutputStream bos = entry.getValue();
            File file = new File(outputDir,leafName);
            if (file.exists()  &&  ! sameFile(file,bos.toByteArray())) {
                overwrite.add(leafName);
            }
        }

        if (! overwrite.isEmpty()  &&  ! force) {
            System.out.println("The following files will be overwritten by this operation:");
            for (String leafName : overwrite) {
                System.out.println("  " + leafName);
            }
            System.out.println("(Use --force to always overwrite files)");
            System.out.println("Do you want to continue?");
            // End of input, a read error or any answer other than y/yes cancels the whole write.
            boolean yes = false;
            try {
                BufferedReader bufRead = new BufferedReader( new InputStreamReader(System.in));
                String line = bufRead.readLine();
                if (line != null) {
                    String yesNo = line.trim().toLowerCase();
                    yes = yesNo.equals("y") || yesNo.equals("yes");
                }
            } catch (IOException err) {
            }
            if (! yes) {
                System.out.println("Cancelled");
                return;
            }
        }

        for (Map.Entry<String,ByteArrayOutputStream> entry : delayed.entrySet()) {
            String leafName = entry.getKey();
            ByteArrayOutputStream bos = entry.getValue();
            try {
                File file = new File(outputDir,leafName);
                boolean needWrite = true;
                String action = "created";
                if (file.exists()) {
                    // An existing file with identical content is reported as unchanged and is not
                    // rewritten.
                    needWrite = overwrite.contains(leafName);
                    action = needWrite?"overwritten":"unchanged";
                }
                System.out.println("  "+leafName+" " + action);
                if (needWrite) {
                    file.getParentFile().mkdirs();
                    OutputStream fos = new FileOutputStream(file);
                    fos.write(bos.toByteArray());
                    fos.close();
                }
            } catch (IOException e) {
                System.out.println("Unable to write to " + leafName);
            }
        }
    }

    private boolean sameFile(File file, byte[] newBytes) {
        int length = newBytes.length;
        // A different length answers the question without reading the file.
        if (file.length() != length) {
            return false;
        }
        try {
            InputStream is = new FileInputStream(file);
            int j = 0;
            byte[] exist = new byte[8192];
            for (int block; length > 0;length -= block) {
                block = length > exist.length ? exist.length : length;
                // The return count of read is not checked, so a short read compares bytes that
                // were not filled in.
                is.read(exist,0,block);
                for (int i = 0; i < block; i++) {
                    if (exist[i] != newBytes[j++]) {
                        is.close();
                        return false;
                    }
                }
            }
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A simple class representing basic information about the next module
     * to instantiate.
     */
    public static class InstInfo implements IGenerateCallbacks.IInstantiationInfo {
        private String name;

        public InstInfo(String childName) {
            name = childName;
        }

        /**
         * @return The name of the instantiated sub-module.
         */
        public String getChildModuleName() {
            return name;
        }

        /** HDL parameters are not specified */
        public Map<String, String> getChildHdlParameters() {
            return Collections.emptyMap();
        }
    }

    /**
     * An OutputStream which doesn't do anything.
     */
    private static final class SinkOutputStream extends OutputStream {
        @Override
        public void write(byte[] b, int off, int len) {
        }

        @Override
        public void write(int b) {
        }
    }

    /** The single instance of the SinkOutputStream. */
    private static OutputStream sos;

    /**
     * @return A reference to a OutputStream implementation which
     * simply discards its input.
     */
    public static OutputStream getSinkOutputStream() {
        // Created lazily and shared. There is no synchronization, so concurrent first calls may
        // each build an instance, which is harmless because every instance discards all output.
        if (sos == null) {
            sos = new SinkOutputStream();
        }
        return sos;
    }

    /**
     * @return A immutable view of createdFiles.
     */
    public Map<File, FileType> getCreatedFiles() {
        return Collections.unmodifiableMap(createdFiles);
    }

    /**
     * @return A immutable view of registeredFiles.
     */
    public List<File> getRegisteredFiles() {
        return Collections.unmodifiableList(registeredFiles);
    }


}
