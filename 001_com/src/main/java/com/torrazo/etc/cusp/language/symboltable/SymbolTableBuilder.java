/*
 * Walks a parsed program and records its modules, function definitions, types, typedefs,
 * variables, arrays and function-unit instances in the SymbolTable given at construction. build
 * creates the constant evaluator and starts the walk. Module and function-definition visits push a
 * named scope around their children, so nested declarations land in that scope. Each declaration
 * goes through _parseVarDeclaration: _parseType resolves the declared type into a value type, a
 * function-unit entry or both, and then one entry is made per declarator. Function-unit entries
 * get a "fu_" prefixed name, the same name built when a variable's attribute binds it to a unit.
 * After addType, the code carries on with the entry it returns rather than the one it built.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.analysis.consteval.ConstEvaluator;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUAlias;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.parse_tree.DefaultParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.Module;
import com.torrazo.etc.cusp.parse_tree.ParseTree;
import com.torrazo.etc.cusp.parse_tree.declarations.ArrayDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionPointerDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.InitialisedDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.PointerDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.ScalarDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.TemplateSpecifier;
import com.torrazo.etc.cusp.parse_tree.declarations.Type;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;
import com.torrazo.etc.cusp.parse_tree.expressions.Literal;
import com.torrazo.etc.cusp.parse_tree.expressions.OperatorExpr;
import com.torrazo.etc.cusp.parse_tree.statements.FunctionDefinition;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class SymbolTableBuilder
 *
 * Visit a ParseTree and build a SymbolTable
 *
 */
public class SymbolTableBuilder extends DefaultParseTreeVisitor {

    /**
     * Table being filled; its current scope moves as pushScope/popScope calls nest, and every type
     * and entry made here goes into it.
     */
    private SymbolTable _st;
    private CuspLogger _log;
    /**
     * Constant evaluator for template arguments, array sizes and initialisers; it is only set in
     * build, so the helpers that use it need build to have run first.
     */
    ConstEvaluator constEval;

    /**
     * Stores the table as given, so entries already in it are visible to the typedef and
     * unit-binding lookups below.
     */
    public SymbolTableBuilder(SymbolTable st) {
        this._log = CuspLogger.getLogger("com.torrazo.etc.cusp.language");
        this._st = st;
    }

    /**
     * Creates a fresh ConstEvaluator on each call, then walks only the tree's translation unit.
     */
    public void build(ParseTree pt) {
        constEval = new ConstEvaluator();
        visitTranslationUnit(pt.translationUnit);
    }

    /**
     * Declarations inside the module are added under a scope named after it; super's result is
     * passed back once the scope is popped.
     */
    public Object visitModule(Module node) {
        _st.pushScope(node.name);
        Object o = super.visitModule(node);
        _st.popScope();
        return o;
    }

    /**
     * The declaration is visited in the enclosing scope, so the function's own entry lands there.
     * The body is then visited inside a scope named after the function, so its declarations land
     * in that scope instead.
     */
    public Object visitFunctionDefinition(FunctionDefinition node) {

        if (node.declaration == null) {
            _log.upset("Function must have a declaration", node.location);
        }

        if (node.body == null) {
            _log.upset("Function must have a body", node.location);
        }

        // visitDeclaration creates the function entry and its function type through
        // _parseVarDeclaration.
        node.declaration.visit(this); // Does all the work for us

        // declarators[0] is the function's own declarator, whose name labels the body scope.
        _st.pushScope(node.declaration.declarators[0].name);
        node.body.visit(this); // Get everything in the scope here, even declarations
        _st.popScope();

        return null;
    }

    /**
     * Returns null without calling super, so the default visitor does not descend into this
     * declaration's type or declarators, and visitType is not reached from here.
     */
    public Object visitDeclaration(Declaration node) {

        if (node.type == null) {
            _log.upset("Declarations not allowed with a null type",
                       node.location);
        }

        _parseVarDeclaration(node);
        return null;
    }
    
    /**
     * Maps the parse node to its resolved type entry with addParseObject; a unit-only result (type
     * null) is not recorded. Children are then walked by super.
     */
    public Object visitType(Type node) {
        TypeDefinition T = _parseType(node);
        
        if (T!=null && T.type != null) {
            _st.addParseObject(node, T.type);
        }
        
        return super.visitType(node);
    }

    /**
     * Result of resolving a type, where either field may be null. Plain C and sc types fill only
     * type, and sc_port or a unit named directly fill only fu. A unit reached through an alias
     * with a non-empty type string fills both, which turns its declarations into combined
     * unit-and-variable declarations.
     */
    public static class TypeDefinition {

        public SymbolTableTypeEntry type;
        public SymbolTableFUEntry fu;

        public TypeDefinition(SymbolTableTypeEntry type, SymbolTableFUEntry fu) {
            super();
            this.type = type;
            this.fu = fu;
        }

        public TypeDefinition(SymbolTableTypeEntry type) {
            super();
            this.type = type;
        }

        public TypeDefinition(SymbolTableFUEntry fu) {
            super();
            this.fu = fu;
        }
    }

    /**
     * Rejects unsigned, struct, union and enum types first. It then tries a basic C type, a
     * typedef name and a template, in that order; anything else ends in the unsupported-type
     * error.
     */
    private TypeDefinition _parseType(Type node) {

        if (!node.isSigned) {
            _log.die("Unsigned vars not supported", node.location);
        }
        if (node.isStructRef) {
            _log.die("StructRef not supported", node.location);
        }
        if (node.isStructDecl) {
            _log.die("StructDecl not supported", node.location);
        }
        if (node.isUnionRef) {
            _log.die("UnionRef not supported", node.location);
        }
        if (node.isUnionDecl) {
            _log.die("UnionDecl not supported", node.location);
        }
        if (node.isEnum) {
            _log.die("Enum not supported", node.location);
        }

        // BasicType decodes node.cType; if that throws, the failure is logged with this node's
        // location and the same CuspError is rethrown.
        if (node.isBasicC) { // a simple C type
            SymbolTableTypeEntry type = null;
            try { // Make sure we get a sensible message here no matter what
                type = new SymbolTableBasicTypeEntry(new BasicType(node.cType));
            } catch (CuspError e) {
                _log.severe("Failed to interpret type", node.location);
                throw e;
            }
            type.setLocation(node.location);
            // The entry addType returns replaces the one just built.
            type = _st.addType(type);

            return new TypeDefinition(type);
        }

        // Typedef names are resolved through lookupAll. A typedef entry yields its underlying
        // type, and a class type entry is used as is; neither registers a new type.
        if (node.isTypeDef) {
            SymbolTableEntry entry = _st.lookupAll(node.name);
            if (entry == null) {
                _log.die("Expected a typedef for " + node.name +
                         " but found nothing", node.location);
            }
            if (entry instanceof SymbolTableTypedefEntry) {
                SymbolTableTypeEntry typeEntry =
                    ((SymbolTableTypedefEntry)entry).getSubType();
                TypeDefinition definition =
                    new TypeDefinition(typeEntry, null);
                return definition;
            } else if (entry instanceof SymbolTableClassTypeEntry) {
                SymbolTableTypeEntry classEntry = (SymbolTableTypeEntry)entry;
                return new TypeDefinition(classEntry, null);
            } else {
                _log.die("Expected a typedef'd name but found something else (" +
                                        entry.getClass().getName() +
                                        ")", node.location);
            }
        }

        // Templates are tried as sc_port first, then the sc_* builtins, then function units by
        // name or alias.
        if (node.isTemplate) {

            // The unit list is only needed for the unit lookup further down, but it is checked
            // before any template is handled.
            if (_st.getFUList() == null) {
                _log.upset("no FU List specified");
            }

            String templateName = node.name;
            TemplateSpecifier[] specifiers = node.templateSpecifiers;
            // A missing specifier list is treated as empty, so the count checks below report zero.
            if (specifiers == null) {
                specifiers = new TemplateSpecifier[0];
            }

            // First check for sc_port

            if ("sc_port".equals(templateName)) {
                // sc_port takes exactly one argument. It must be a type, not an expression, and it
                // must resolve to a unit that is IO.
                int specifiersDeclared =
                    (specifiers == null ? 0 : specifiers.length);
                if (specifiersDeclared != 1) {
                    _log.die("sc_port declaration should include a single " +
                             "definition not " + specifiersDeclared,
                             node.location);
                }
                TemplateSpecifier portType = specifiers[0];
                if (portType.expr != null || portType.type == null) {
                    _log.die("sc_port declaration must include an IO " +
                             "function unit type not an expression",
                             node.location);
                }
                // Recursive call: for sc_port<X>, X goes through the template path and must come
                // back carrying only a function unit.
                TypeDefinition entry = _parseType(portType.type);
                if (entry.type != null || entry.fu == null) {
                    _log.die("sc_port declaration must specify a function " +
                             "unit type", node.location);
                }
                if (!entry.fu.getFU().isIO()) {
                    _log.die("sc_port must only be used to specify IO " +
                             "Function units", node.location);
                }

                // The unit's definition is returned unchanged, so a port declaration is handled as
                // a declaration of that unit.
                return entry;
            }

            // First, parse all arguments

            Object[] param = new Object[specifiers.length];

            // Turns each template argument into a Java value whose class decides how it is used
            // later. Type arguments become a type entry and literals become a Character, String or
            // VariantNumber. Any other expression becomes the VariantNumber the constant evaluator
            // returns.
            for (int i = 0; i < param.length; i++) {
                TemplateSpecifier specifier = specifiers[i];

                if (specifier.type != null) {

                    TypeDefinition paramDefin = _parseType(specifier.type);

                    // Type arguments must be plain types; a nested function unit is only accepted
                    // through sc_port above.
                    if (paramDefin.fu != null) {
                        _log.die("Function units may only be used a " +
                                 "template parameters to sc_port not here",
                                 specifier.location);
                    }

                    param[i] = paramDefin.type;

                } else if (specifier.expr instanceof Literal) {
                    Literal val = (Literal)specifier.expr;

                    // Literal type 0 keeps only the first character of the value, 1 keeps the
                    // whole string and 2 parses it into a VariantNumber.
                    switch (val.type) {

                    case 0:
                        param[i] = new Character(val.value.charAt(0));
                        break;

                    case 1:
                        param[i] = val.value;
                        break;

                    case 2:
                        param[i] = new VariantNumber(val.value);
                        break;

                    default:
                        _log.upset("Expected a literal value to contain " +
                                   "a string, char or number - didn't");
                    }
                } else {
                    // Non-literal expressions are evaluated against the current symbol table.
                    param[i] = constEval.evaluateExpr(_st, specifier.expr);
                }
    
            }

            // Built-in types

            boolean isScInt = "sc_int".equals(templateName);
            boolean isScUInt = "sc_uint".equals(templateName);
            boolean isScFixed = "sc_fixed".equals(templateName);
            boolean isScUFixed = "sc_ufixed".equals(templateName);
            boolean isScBv = "sc_bv".equals(templateName);
            boolean isScLv = "sc_lv".equals(templateName);

            boolean isScType =
                isScInt || isScUInt || isScFixed || isScUFixed ||
                isScBv || isScLv;

            // sc_int, sc_uint, sc_bv and sc_lv take one argument, the bit width. sc_fixed and
            // sc_ufixed take two: the bit width, then the integer width.
            if (isScType) {

                BasicType basicType = null;

                if (isScInt || isScUInt || isScBv || isScLv) {
                    if (isScInt) {
                        basicType = new BasicType(21);
                    }
                    if (isScUInt) {
                        basicType = new BasicType(22);
                    }
                    if (isScBv) {
                        basicType = new BasicType(25);
                    }
                    if (isScLv) {
                        basicType = new BasicType(26);
                    }

                    // e.g. sc_int<16>: param is {VariantNumber 16}, so the new BasicType gets bit
                    // width 16.
                    if (param.length != 1) {
                        _log.die(templateName + " expects 1 template " +
                                 "argument not " + param.length, node.location);
                    }
                    if (!(param[0] instanceof VariantNumber)) {
                        _log.die(templateName + " requires an number as " +
                                 "its argment", node.location);
                    }
                    VariantNumber numArg = (VariantNumber)param[0];
                    BasicType argType = numArg.getType();
                    // The 32 limit applies to the width of the number's own type, not to its
                    // value; the value is then narrowed to int.
                    if (!argType.isInteger() ||
                        argType.getBitWidth() > 32) {
                        _log.die(templateName + " requires an integer as " +
                                 "its argment", node.location);
                    }
                    basicType.setBitWidth((int)numArg.longValue());

                } else {

                    if (isScFixed) {
                        basicType = new BasicType(23);
                    }
                    if (isScUFixed) {
                        basicType = new BasicType(24);
                    }

                    if (basicType == null) {
                        _log.die("Type not recognized - " + templateName,
                                 node.location);
                    }

                    if (param.length != 2) {
                        _log.die(templateName + " expects 2 template " +
                                 "argument not " + param.length, node.location);
                    }
                    if (!(param[0] instanceof VariantNumber)) {
                        _log.die(templateName + " requires an number as " +
                                 "its first argment", node.location);
                    }
                    VariantNumber numArg1 = (VariantNumber)param[0];
                    BasicType argType1 = numArg1.getType();
                    if (!argType1.isInteger() ||
                        argType1.getBitWidth() > 32) {
                        _log.die(templateName + " requires an integer as " +
                                 "its first argment", node.location);
                    }
                    // e.g. sc_fixed<16,8>: the first argument gives bit width 16 and the second
                    // gives integer width 8.
                    basicType.setBitWidth((int)numArg1.longValue());
                    if (!(param[1] instanceof VariantNumber)) {
                        _log.die(templateName + " requires an number as " +
                                 "its second argment", node.location);
                    }
                    VariantNumber numArg2 = (VariantNumber)param[1];
                    BasicType argType2 = numArg2.getType();
                    if (!argType2.isInteger() ||
                        argType2.getBitWidth() > 32) {
                        _log.die(templateName + " requires an integer as " +
                                 "its second argment", node.location);
                    }
                    basicType.setIntWidth((int)numArg2.longValue());
                }

                // The sc type is registered and the entry addType returns is what the definition
                // carries.
                SymbolTableTypeEntry type =
                    _st.addType(new SymbolTableBasicTypeEntry(basicType));

                return new TypeDefinition(type);
            }

            // Not a known builtin type. Perhaps a function unit?

            FUTemplate directFu = _st.getFUList().findUnit(node.name);
            FUAlias fuAlias = _st.getFUList().findAlias(node.name);

            if (directFu == null && fuAlias == null) {
                _log.die("Not builtin type and function unit name not found" +
                         " - " + node.name, node.location);
            }

            FUTemplate fuToCopy = (directFu == null ? fuAlias.getTemplate() :
                                   directFu);

            // The parameter values below are set on the unit returned by instantiate, not on the
            // template.
            FunctionUnit newFuCopy = fuToCopy.instantiate();

            // Maps template arguments in order onto the unit's parameters, skipping any whose
            // getRequired() is -1; p is the index of the last parameter filled. e.g. parameters
            // [A(1), B(-1), C(1)] with <8, 4>: 8 goes to A, B is skipped and 4 goes to C. A third
            // argument would run past the end and die.
            int p = -1;
            for (int i = 0; i < param.length; i++) {
                // A Function Unit: go through parameters and find the next declared one
                p++;
                while (p < newFuCopy.getParameters() && newFuCopy.getParameter(p).getRequired() == -1) {
                    p++;
                }
                // Check that we're not off the end of the list
                if (p >= newFuCopy.getParameters()) {
                    _log.die("Too many parameters for FU " + node.name, node.location);
                }

                if (param[i] instanceof VariantNumber) {

                    VariantNumber vn = (VariantNumber)param[i];
                    // Numeric arguments must have an integer type and are stored as int. If
                    // setValue throws, the argument index and unit name are logged before the
                    // CuspError is rethrown.
                    if (!vn.getType().isInteger()) {
                        _log.die("Expressions in FU Declarations " +
                                 "must evaluate to an integer type " +
                                 "- this was '" + vn.getTypeString() +
                                 "'", node.location);
                    }
                    try { // Not the neatest solution, but makes catching errors easy
                        newFuCopy.getParameter(p).setValue((int)vn.longValue());
                    } catch (CuspError e) {
                        _log.severe("Failed to set function unit parameter " + i +
                                    " (unit type " + node.name + ")", node.location);
                        throw e;
                    }

                } else if (param[i] instanceof String) {

                    newFuCopy.getParameter(p).setString((String)param[i]);

                } else if (param[i] instanceof Character) {

                    newFuCopy.getParameter(p).setString(param[i].toString());

                } else if (param[i] instanceof SymbolTableTypeEntry) {
                    SymbolTableTypeEntry typeEntry =
                        (SymbolTableTypeEntry)param[i];
                    if (!(typeEntry instanceof SymbolTableBasicTypeEntry)) {
                        _log.die("Template argument to function must be " +
                                 "simple type (sc_int, int, long, etc)" +
                                 " but got: " + typeEntry, node.location);
                    }
                    FUParameter parameter = newFuCopy.getParameter(p);
                    parameter.setValue(((SymbolTableBasicTypeEntry)typeEntry).getBasicType().getBitWidth());
                    parameter.setTypeValue(typeEntry);
                } else {
                    // Any other argument class, including null, is reported with its class name.
                    _log.upset("Parameter to Templated type " + node.name + " couldn't be evaluated "
                                + "(" + (param[i] == null ? "null" :
                                         (param[i].getClass().getName()))
                                + ")", node.location);
                }
            }

            // After the loop, looks at the parameter just after the last one filled; if it is
            // required (getRequired() == 1), too few arguments were given. e.g. with [A(1), C(1)]
            // and <8>, p becomes 1 and C triggers the error.
            p++;
            while (p < newFuCopy.getParameters() && newFuCopy.getParameter(p).getRequired() == 1) {
                _log.die("Too few parameters to FU " + node.name, node.location);
            }

            // The unit's type entry is registered first, so the unit entry holds the entry addType
            // returns. The unit entry is then added to the current scope with this node's
            // location.
            SymbolTableFUTypeEntry stfut = new SymbolTableFUTypeEntry(newFuCopy);
            stfut = (SymbolTableFUTypeEntry) _st.addType(stfut);

            SymbolTableFUEntry stfu = new SymbolTableFUEntry(newFuCopy, stfut);
            stfu.setLocation(node.location);
            _st.add(stfu);

            SymbolTableTypeEntry type = null;
            // Only an alias can give the unit a value type. replaceParameterNames fills the alias
            // type string with this instance's parameters, and a non-empty result is parsed into a
            // BasicType.
            if (fuAlias != null) {
                String typeString = newFuCopy.replaceParameterNames(fuAlias.getType());
                if (typeString != null && typeString.length() != 0) {
                    type = new SymbolTableBasicTypeEntry(new BasicType(typeString));
                    type = _st.addType(type);
                }
            }

            // type stays null for units found directly, and for aliases with an empty type string.
            return new TypeDefinition(type, stfu);
        }

        // Reached when the node is not a basic, typedef or template type.
        _log.die("Unsupported type - ", node.location);
        return null;

    }

    /**
     * Makes the entries for a declaration whose type resolved to a function unit, with one unit
     * entry per declarator. When typeDef also carries a value type, each declarator also gets a
     * co-defined variable bound to its unit, and t interleaves them. e.g. declarators a and b give
     * t = [fu_a, a, fu_b, b] when combined, and [fu_a, fu_b] otherwise.
     */
    private SymbolTableEntry[] _handleFuDeclaration(TypeDefinition typeDef,
                                                    Declaration node) {

        int n = node.declarators.length;

        boolean isCombinedFuAndVariable = (typeDef.type != null);
        SymbolTableEntry[] t = new
            SymbolTableEntry[isCombinedFuAndVariable ? 2*n : n];

        t[0] = typeDef.fu;

        // Typedefs of unit types are rejected.
        if (node.isTypeDef) {
            /*
             * Not really sure how to do this. Best not to worry.
             */
            _log.severe("I cannot handle typedef'd function " +
                        "unit classes!", node.location);
            _log.die("DO NOT DO THIS!!! - Treating typedef of function unit" +
                     " as a function unit declaration may cause problems later" +
                     " (" + node.declarators[0].name + ")", node.location);
        }

        // Each declarator must be uninitialised and carry no binding attribute.
        for (int i = 0; i < n; i++) {

            InitialisedDeclarator id = node.declarators[i];
            if (id.initialiser != null) {
                _log.die("Initialised variables not supported",
                         id.location);
            }
            if (id.attribute != null) {
                _log.die("Function units cannot be bound (" + id.name + ")",
                         id.location);
            }

            if (id instanceof ScalarDeclarator) {

                // The co-defined variable takes the alias's value type and is both co-defined with
                // and bound to this declarator's unit.
                if (isCombinedFuAndVariable) {
                    SymbolTableCoDefVarEntry stve =
                        new SymbolTableCoDefVarEntry(id.name, typeDef.type);
                    stve.setCodefinedFu(typeDef.fu);
                    stve.setBoundFU(typeDef.fu);
                    _st.add(stve);
                    t[(2*i)+1] = stve;
                }

                // The unit is renamed "fu_" plus the declarator name, which is the name
                // _parseVarDeclaration builds when an attribute binds a variable to a unit.
                typeDef.fu.setEntryName("fu_" + id.name);
                t[i*(isCombinedFuAndVariable ? 2 : 1)] = typeDef.fu;
                // The entry from _parseType serves the first declarator and each later declarator
                // gets a fresh copy from _duplicateFU. After the last one, typeDef.fu is cleared,
                // which changes the caller's TypeDefinition.
                if (i != n-1) {
                    typeDef.fu = _duplicateFU(typeDef.fu);
                } else {
                    typeDef.fu = null;
                }

            } else if (id instanceof FunctionDeclarator) {
                _log.die("Cannot declare a function returning a function unit", 
                         id.location);

            } else if (id instanceof ArrayDeclarator) {
                ArrayDeclarator arrayDecl = (ArrayDeclarator)id;
    
                // Only one-dimensional arrays are accepted. The co-defined variable gets the array
                // type, while the unit itself is only flagged as an array.
                if (arrayDecl.dimensionality > 1) {
                    _log.die("Arrays of >1 dimension are not currently supported");
                }

                if (isCombinedFuAndVariable) {
                    SymbolTableTypeEntry arrayType =
                        _handleArrayDeclaration(arrayDecl, typeDef.type);

                    SymbolTableCoDefVarEntry stve =
                        new SymbolTableCoDefVarEntry(id.name, arrayType);
                    stve.setCodefinedFu(typeDef.fu);
                    stve.setBoundFU(typeDef.fu);

                    _st.add(stve);
                    t[(2*i)+1] = stve;
                }

                /*
                 * This doesn't allow for bound arrays of function but maybe
                 * that's for the best.
                 */
                typeDef.fu.setEntryName("fu_" + id.name);
                typeDef.fu.setArray(true);
                t[i*(isCombinedFuAndVariable ? 2 : 1)] = typeDef.fu;
                if (i != n-1) {
                    typeDef.fu = _duplicateFU(typeDef.fu);
                } else {
                    typeDef.fu = null;
                }

            } else if (id instanceof PointerDeclarator) {

                _log.die("Pointers to function units currently not supported",
                         id.location);

            } else if (id instanceof FunctionPointerDeclarator) {

                _log.die("Cannot declare a function returning a function unit",
                         id.location);

            } else {
                _log.die(id.getClass() + " not supported");
            }
        }

        return t;
    }

    /**
     * Resolves the declaration's type, then adds entries for its declarators to the current scope
     * and returns them in declarator order. t holds the named type for typedefs, variable entries
     * for scalars and arrays, and the function type for function declarators. Unit declarations
     * are handed to _handleFuDeclaration, whose array has the layout described there.
     */
    private SymbolTableEntry[] _parseVarDeclaration(Declaration node) {

        TypeDefinition typeDef = _parseType(node.type);

        if (typeDef == null) {
            _log.upset("parseType returned null", node.location);
        }

        // Registers the resolved type again and keeps the returned entry, so every entry made
        // below points at that one.
        if (typeDef.type != null) {
            typeDef.type = _st.addType(typeDef.type);
        }

        int n = node.declarators.length;

        // A unit type takes over the whole declaration, whether or not it also carries a value
        // type.
        if (typeDef.fu != null) {
            SymbolTableEntry[] t = _handleFuDeclaration(typeDef, node);
            return t;
        }


        SymbolTableEntry[] t = new SymbolTableEntry[n];

        // Scalar typedefs name the resolved type and array typedefs name the array type built from
        // it. Both put that type, not the typedef entry, into t.
        if (node.isTypeDef) {
            for (int i = 0; i < n; i++) {
                InitialisedDeclarator id = node.declarators[i];
                if (id.initialiser != null) {
                    _log.die("Initialised typedefs are not legal C",
                             id.location);
                }
                if (id.attribute != null) {
                    _log.upset("Typedef has attributes ", id.location);
                }

                if (id instanceof ScalarDeclarator) {

                    SymbolTableTypedefEntry stte =
                        new SymbolTableTypedefEntry(id.name, typeDef.type);
                    stte.setLocation(id.location);

                    _st.add(stte);

                    t[i] = typeDef.type;

                } else if (id instanceof ArrayDeclarator) {

                    SymbolTableTypeEntry baseType =
                        _handleArrayDeclaration((ArrayDeclarator)id,
                                                typeDef.type);

                    SymbolTableTypedefEntry stteTypedef =
                        new SymbolTableTypedefEntry(id.name, baseType);
                    stteTypedef.setLocation(id.location);

                    _st.add(stteTypedef);

                    t[i] = baseType;

                } else {
                    _log.die(id.getClass() + " not supported");
                }
            }
        } else {
            for (int i = 0; i < n; i++) {
                InitialisedDeclarator id = node.declarators[i];
                if (id instanceof ScalarDeclarator) {
                    SymbolTableVarEntry stve =
                        new SymbolTableVarEntry(id.name, typeDef.type);
                    stve.setLocation(id.location);

                    // "ALT_WIRE" marks the variable as a wire instead of binding it. Any other
                    // section name X binds it to the entry "fu_X", which must exist and be a
                    // function-unit entry; e.g. section "R1" looks up "fu_R1". Without an
                    // attribute the variable stays unbound.
                    String boundFu = "<none>";
                    if (id.attribute != null) {
                        if (id.attribute.sectionName.equals("ALT_WIRE")) {
                            stve.setWire(true);
                        } else {
                            boundFu = "fu_" + id.attribute.sectionName;
                            SymbolTableEntry fuEntry =
                                _st.lookupAll(boundFu);
                            if (fuEntry == null) {
                                _log.die("Variable " + id.name + " is bound " +
                                         "to " + boundFu + " but no entry " +
                                         "for " + boundFu + " found",
                                         id.location);
                            }
                            if (!(fuEntry instanceof SymbolTableFUEntry)) {
                                _log.die("Variable " + id.name + " is bound " +
                                         "to " + boundFu + " but " + boundFu +
                                         " is not a Function Unit (" +
                                         fuEntry.getClass().getName() + ")",
                                         id.location);
                            }
                            stve.setBoundFU((SymbolTableFUEntry)fuEntry);
                        }
                    }

                    // Scalar initialisers are accepted only for variables bound to a unit whose
                    // isMem() is true. The value is evaluated, cast to the declared type and
                    // stored before the entry is added.
                    if (id.initialiser != null) {
                        // Only support bound variables + constant initialisers at the moment
                        if (stve.getBoundFU() == null ||
                            !stve.getBoundFU().getFU().isMem()) {
                            _log.die("Initialised variables that aren't bound to " +
                                     "a register file are not surrently supported",
                                     id.location);
                        }
                        VariantNumber vn =
                            _evaluateInitialiser(typeDef.type, 
                                                 id.initialiser.expr, stve);
                        if (vn == null) {
                            _log.die("Could not evaluate the expression for " +
                                     "the initialiser of " + stve.getEntryName(),
                                     id.initialiser.location);
                        }
                        stve.setValue(vn);
                    }

                    _st.add(stve);

                    t[i] = stve;
                } else if (id instanceof FunctionDeclarator) {
                    if (id.initialiser != null) {
                        _log.die("Initialised variables not supported for functions",
                                 id.location);
                    }

                    SymbolTableFunctionEntry stte =
                        _handleFunctionDeclaration((FunctionDeclarator)id);
                    stte.setLocation(id.location);

                    stte.getType().setSubType(typeDef.type);
                    stte.setType((SymbolTableFunctionTypeEntry)
                                 _st.addType(stte.getType()));
                    _st.add(stte);

                    // t gets the function type, not the function entry, so a function declarator
                    // in a parameter list fails _handleFunctionDeclaration's variable check.
                    t[i] = stte.getType();

                    // The attribute check comes after the entry has been added.
                    if (id.attribute != null) {
                        _log.die("Functions cannot be bound / have attributes",
                                 id.location);
                    }

                } else if (id instanceof ArrayDeclarator) {
                    // Array variables take their type from _handleArrayDeclaration and bind the
                    // same way as scalars. Unlike scalars, their initialisers need no bound memory
                    // unit.
                    SymbolTableTypeEntry stte =
                        _handleArrayDeclaration((ArrayDeclarator)id, typeDef.type);
                    SymbolTableVarEntry stve =
                        new SymbolTableVarEntry(id.name, stte);
                    stve.setLocation(id.location);
    
                    String boundFu = "<none>";
                    if (id.attribute != null) {
                        if (id.attribute.sectionName.equals("ALT_WIRE")) {
                            stve.setWire(true);
                        } else {
                            boundFu = "fu_" + id.attribute.sectionName;
                            SymbolTableEntry fuEntry =
                                _st.lookupAll(boundFu);
                            if (fuEntry == null) {
                                _log.die("Array " + id.name + " is bound " +
                                         "to " + boundFu + " but no entry " +
                                         "for " + boundFu + " found",
                                         id.location);
                            }
                            if (!(fuEntry instanceof SymbolTableFUEntry)) {
                                _log.die("Array " + id.name + " is bound " +
                                         "to " + boundFu + " but " + boundFu +
                                         " is not a Function Unit (" +
                                         fuEntry.getClass().getName() + ")",
                                         id.location);
                            }
                            stve.setBoundFU((SymbolTableFUEntry)fuEntry);
                        }
                    }

                    if (id.initialiser != null) {

                        // Evaluated against the array type, so the initialiser's shape must match
                        // the declared dimensions.
                        VariantNumber vn =
                            _evaluateInitialiser(stte, id.initialiser.expr, stve);
                        if (vn == null) {
                            _log.die("The initialised value for the array " + stve.getEntryName() +
                                     " could not be evaluated", id.location);
                        }
                        stve.setValue(vn);
                    }

                    _st.add(stve);

                    t[i] = stve;
                } else {
                    _log.die(id.getClass() + " not supported");
                }
            }
        }
        return t;
    }

    /**
     * Builds a function's entry from its declarator. Each parameter declaration goes through
     * _parseVarDeclaration, and each entry returned must be a variable. Its type is added to the
     * function type and its name to the function entry, in order. e.g. f(int a, char b) gives
     * argument types [int, char] and names [a, b]. The return type is left for the caller to set.
     */
    private SymbolTableFunctionEntry _handleFunctionDeclaration(FunctionDeclarator node) {

        SymbolTableFunctionTypeEntry funcT =
            new SymbolTableFunctionTypeEntry();
        funcT.setLocation(node.location);
        // New function types start as not pure.
        funcT.setPure(false);

        if (node.initialiser != null) {
            _log.die("Initialiser not allowed in function", node.location);
        }

        if (node.attribute != null) {
            _log.die("Attributes (binding?) not allowed in function",
                     node.location);
        }

        // Parameter variables are added to this temporary scope. Afterwards it is popped and
        // removed from the enclosing scope's children.
        SymbolTableScope tmpScope = _st.pushScope("__tmpScope__");
        ArrayList argNames = new ArrayList();
        if (node.parameters != null) {
            for (int i = 0; i < node.parameters.length; i++) {
                SymbolTableEntry[] t =
                    _parseVarDeclaration(node.parameters[i]);
                for (int j = 0; j < t.length; j++) {
                    if (!(t[j] instanceof SymbolTableVarEntry)) {
                        _log.die("Types in functions must be of type variable",
                                 node.parameters[i].location);
                    }
                    funcT.addArg(((SymbolTableVarEntry)t[j]).getVarType());
                    argNames.add(((SymbolTableVarEntry)t[j]).getEntryName());
                }
            }
        }
        // The function type is registered while the temporary scope is still current, before it is
        // popped.
        funcT = (SymbolTableFunctionTypeEntry)_st.addType(funcT);
        _st.popScope();
        _st.getScope().removeChildScope(tmpScope);

        SymbolTableFunctionEntry func =
            new SymbolTableFunctionEntry(funcT, node.name);
        func.setEntryName(node.name);
        func.setLocation(node.location);
        // Argument names are added in the order the parameters were parsed, matching the argument
        // types on funcT.
        Iterator namesIt = argNames.iterator();
        while (namesIt.hasNext()) {
            func.addArg((String)namesIt.next());
        }
        return func;

    }

    /**
     * Wraps baseType once per dimension, registering each wrapper and using it as the base for the
     * next, so dimensions[0] wraps the element type first. e.g. sizes [2, 3] over int give an
     * array of 3 of (array of 2 int). Each size must be a constant integer no larger than
     * Integer.MAX_VALUE.
     */
    private SymbolTableTypeEntry _handleArrayDeclaration(ArrayDeclarator node, SymbolTableTypeEntry baseType) {
        SymbolTableArrayTypeEntry arrayOf;

        int dimensions = node.dimensionality;

        for (int i = 0; i < dimensions; i++) {
            // The count starts at 0 and is replaced by the evaluated size below.
            arrayOf = new SymbolTableArrayTypeEntry(baseType, 0);
            arrayOf.setLocation(node.location);

            Expr sizeExpr = node.dimensions[i];

            // If evaluating the size throws a CuspError, it is logged with the array's location
            // and rethrown.
            try { // Make sure we get a sensible message here no matter what
                VariantNumber size = constEval.evaluateExpr(_st, sizeExpr);
                BasicType typeOfSize = size.getType();
                if (!typeOfSize.isInteger()) {
                    _log.die("Dimension " + i + " must be an integer",
                             node.location);
                }
    
                long dimension = size.longValue();
                if (dimension > Integer.MAX_VALUE) {
                    _log.die("Dimension greater than MAX_INT!",
                             node.location);
                }
    
                arrayOf.setCount((int)dimension);
            } catch (CuspError e) {
                _log.severe("Failed to compute dimension of array",
                            node.location);
                throw e;
            }
            baseType = _st.addType(arrayOf);
        }
        return baseType;
    }

    /**
     * Evaluates an initialiser into a VariantNumber matching typ. For an array type, the
     * expression must be a "{}" operator with exactly getCount() elements. Each element is
     * evaluated recursively against the element type, and a null element makes the whole result
     * null. e.g. int a[2] = {1, 2} gives one value holding two numbers, each cast to int.
     */
    private VariantNumber _evaluateInitialiser(SymbolTableTypeEntry typ, Expr expr,
                                               SymbolTableVarEntry stve) {
        if (typ instanceof SymbolTableArrayTypeEntry) {
            SymbolTableArrayTypeEntry arr = (SymbolTableArrayTypeEntry)typ;
            if (!(expr instanceof OperatorExpr)) {
                _log.upset("Expecting OperatorExpr for an Array Initialiser",
                           expr.location);
            }
            OperatorExpr op = (OperatorExpr)expr;
            if (!op.operator.equals("{}")) {
                _log.upset("Expecting an Array here", expr.location);
            }
            if (arr.getCount() != op.arguments.length) {
                _log.upset("Expecting an Array of length " + arr.getCount(), expr.location);
            }
            VariantNumber[] vn = new VariantNumber[op.arguments.length];
            for (int i = 0; i < vn.length; i++) {
                vn[i] = _evaluateInitialiser(arr.getSubType(), op.arguments[i], stve);
                if (vn[i] == null) {
                    return null;
                }
            }
            VariantNumber basevn =
                new VariantNumber(new BasicType(-1));
            // The element values are carried by the container value through setArray.
            basevn.setArray(vn);
            return basevn;
        } else {
            // Scalars are evaluated by the constant evaluator and cast to the declared basic type;
            // any declared type that is not a SymbolTableBasicTypeEntry is rejected.
            VariantNumber vn = constEval.evaluateExpr(_st, expr);
            if (vn == null) {
                _log.die("Could not evaluate the expression for the initialiser of " +
                         stve.getEntryName(), stve.getLocation());
            }
            if (!(typ instanceof SymbolTableBasicTypeEntry)) {
                _log.die("Was expecting a Basic Type for this initialiser (" +
                         stve.getEntryName() + ")", stve.getLocation());
            }

            return vn.cast(((SymbolTableBasicTypeEntry)typ).getBasicType());

        }
    }

    /**
     * Makes a separate unit for an extra declarator. The FunctionUnit is copied with makeCopy, a
     * unit type for the copy is registered, and a new unit entry is added to the current scope.
     * The caller gives it its name; no location is set here.
     */
    private SymbolTableFUEntry _duplicateFU(SymbolTableFUEntry fu) {
        FunctionUnit newFU = fu.getFU().makeCopy();
        SymbolTableFUTypeEntry newFUT = new SymbolTableFUTypeEntry(newFU);
        newFUT = (SymbolTableFUTypeEntry)_st.addType(newFUT);
        SymbolTableFUEntry newFUE = new SymbolTableFUEntry(newFU, newFUT);
        _st.add(newFUE);
        return newFUE;
    }

}
