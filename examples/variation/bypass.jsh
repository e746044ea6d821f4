// The host's part for a MegaWizard variation file: the librarian analyses bypass.v, the card's
// element class makes a module that wraps the variation's child entity, and its first file set
// (SYNTH_VHDL) writes the wrapper into target/variation. Run from the repository root.
import com.torrazo.librarianinterfaces.*;
import com.torrazo.entityinterfaces.*;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.*;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;

IMessageLogger log = m -> System.out.println(m.getProblemDescription());
ILibrarian librarian = LibrarianFactory.getLibrarian(new File(System.getenv("QUARTUS_ROOTDIR")), null, log);
ICatalogCard card = librarian.analyse(new File("examples/variation/bypass.v"), false, log).iterator().next();
System.out.println("card " + card.getName());
IModule module = (IModule) card.getObject(IElementClass.class).newInstance();
IModuleGenerateFileSets.IFileSet vhdl = module.getExtension(IModuleGenerateFileSets.class).getAvailableFilesets().get(0);
FileBasedGenerateCallbacks link = new FileBasedGenerateCallbacks(null, new File("target/variation"), new File("target/variation"), "bypass");
vhdl.generate("bypass", log, link);
link.flush();
System.out.println(Files.readString(Path.of("target/variation/bypass.vhd")));
/exit
