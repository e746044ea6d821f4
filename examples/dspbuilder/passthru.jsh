// The host's part for a DSP Builder model: the librarian analyses the model (the .mdlxml beside it,
// as MATLAB would have written it), the card's element class makes the system's module, and its
// file sets write the VHDL into target/dspbuilder. Run from the repository root.
import com.torrazo.librarianinterfaces.*;
import com.torrazo.entityinterfaces.*;
import com.torrazo.entityinterfaces.moduleext.*;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;

ILibrarian lib = LibrarianFactory.getLibrarian(new File(System.getenv("QUARTUS_ROOTDIR")), null, null);
IElementClass<?> ec = lib.analyse(new File("examples/dspbuilder/passthru.mdl"), true, null).iterator().next().getObject(IElementClass.class);
IModule module = (IModule) ec.newInstance();
FileBasedGenerateCallbacks out = new FileBasedGenerateCallbacks(new File("target/dspbuilder"), ec.getName());
for (IModuleGenerateFileSets.IFileSet set : module.getExtension(IModuleGenerateFileSets.class).getAvailableFilesets())
    set.generate(ec.getName(), m -> System.out.println(m.getProblemDescription()), out);
out.flush();
System.out.println(Files.readString(Path.of("target/dspbuilder/hdl/passthru.vhd")));
/exit
