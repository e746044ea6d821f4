/*
 * Builds a ParseHelper.ParsedModule for a templated SC_MODULE without running the native parser.
 * The module class, its constructor and the template parameter take their names and defaults from
 * the caller. The constructor's second argument and the template parameter each get an int
 * constant expression as default. The parsed file gets a source tree that covers the module, so
 * locations in it can be mapped to the file.
 */
package com.torrazo.etc.cusp.edg;

import com.torrazo.etc.cusp.parse.ParseHelper;

import java.io.File;

/**
 * Test fixture: the parse tree the native front end gives for
 * <pre>
 * template &lt;int T = tDefault&gt; SC_MODULE(name) {
 *     name(sc_module_name n, int c = cDefault);
 * };
 * </pre>
 * built through the same constructors the native side calls.
 */
public final class EdgModuleFixture
{
    private EdgModuleFixture()
    {
    }

    public static ParseHelper.ParsedModule templatedModule(File source, String name,
            String t, long tDefault, String c, long cDefault)
    {
        ParsedFile parsedFile = new ParsedFile(source);
        // The source tree spans sequence numbers 1 to 10 of this one file.
        parsedFile.setSourceTree(new SourceTree(null, source.getPath(), 1, 10));

        SimpleType intType = new SimpleType(1, 10, SimpleType.Kind.INT, 32);
        ClassStructType scModule = new ClassStructType(1, 1, 1, "sc_core::sc_module",
                ClassStructType.Kind.CLASS, 0, 0, null, null);
        ClassStructType scModuleName = new ClassStructType(1, 1, 1, "sc_core::sc_module_name",
                ClassStructType.Kind.CLASS, 0, 0, null, null);
        // The class combines the IS_SCMODULE and SYNTHESISE flags and lists sc_module as its only
        // base.
        ClassStructType module = new ClassStructType(2, 1, 4, name, ClassStructType.Kind.CLASS,
                ClassStructType.IS_SCMODULE | ClassStructType.SYNTHESISE, 0,
                new ClassStructType[] { scModule }, null);
        module.setFile(parsedFile);

        // The first argument n is an sc_module_name with no default; the second, named by c, is an
        // int whose default is cDefault.
        MethodArg[] args = new MethodArg[] {
            new MethodArg(3, 10, "n", scModuleName, null),
            new MethodArg(3, 30, c, intType, new IntConstantExpr(3, 40, cDefault, intType)) };
        ParsedMethod ctor = new ParsedMethod(3, 5, name + "::" + name, ParsedMethod.Kind.CONSTRUCTOR,
                ParsedMethod.IS_PUBLIC, ParsedMethod.SynthMode.INLINE,
                new RoutineType(3, 5, RoutineType.MEMBER_FUNCTION | RoutineType.IS_CTOR, null, args));
        // The constructor is attached to the module class after both are built.
        ctor.setModule(module);

        // There is one non-type template parameter, named by t, with the int default tDefault.
        TemplateParam[] params = new TemplateParam[] {
            new NontypeTemplateParam(t, new IntConstantExpr(1, 20, tDefault, intType)) };
        return new ParseHelper.ParsedModule(module, params, true);
    }
}
