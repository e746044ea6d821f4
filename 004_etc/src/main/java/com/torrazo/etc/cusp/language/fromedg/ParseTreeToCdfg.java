package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.analysis.controlflow.SpecialFunction;
import com.torrazo.etc.cusp.analysis.opconvert.FUArrayConvert;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgState;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.ArrayType;
import com.torrazo.etc.cusp.edg.BlockStmt;
import com.torrazo.etc.cusp.edg.ClassStructType;
import com.torrazo.etc.cusp.edg.ConstantTemplateArg;
import com.torrazo.etc.cusp.edg.EPNotAnIntegerError;
import com.torrazo.etc.cusp.edg.Expr;
import com.torrazo.etc.cusp.edg.Field;
import com.torrazo.etc.cusp.edg.IntConstantExpr;
import com.torrazo.etc.cusp.edg.MethodArg;
import com.torrazo.etc.cusp.edg.ParsedFile;
import com.torrazo.etc.cusp.edg.ParsedMethod;
import com.torrazo.etc.cusp.edg.PointerType;
import com.torrazo.etc.cusp.edg.ReturnStmt;
import com.torrazo.etc.cusp.edg.RoutineType;
import com.torrazo.etc.cusp.edg.SimpleType;
import com.torrazo.etc.cusp.edg.Stmt;
import com.torrazo.etc.cusp.edg.StoragePlace;
import com.torrazo.etc.cusp.edg.StringConstantExpr;
import com.torrazo.etc.cusp.edg.TemplateArg;
import com.torrazo.etc.cusp.edg.Type;
import com.torrazo.etc.cusp.edg.TypeTemplateArg;
import com.torrazo.etc.cusp.edg.TyperefType;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;
import com.torrazo.etc.cusp.functionunit.FUDecl;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUParameterTemplate;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.CdfgStructType;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgSpecialType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.parse.ParseHelper;
import com.torrazo.etc.cusp.synth.output.c.SystemCHelper;
import com.torrazo.etc.util.Triple;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class ParseTreeToCdfg extends ErrorCollectedPass implements ICreateOp {
	FunctionUnitList fuList;
	CuspLogger log = CuspLogger.getLogger();
	private SymbolTable symbolTable;
	int uniqueSuffix;
	ClassStructType module;
	ICdfgModule cdfgModule;
	EdgConvertVisitor ecv;
	Map<String, Object> fields = new HashMap<String, Object>();
	private Set<ParsedMethod> funcToConvert = new LinkedHashSet<ParsedMethod>();
	private Set<ParsedMethod> funcConverted = new HashSet<ParsedMethod>();
	private Map<RoutineType, Set<ICdfgFunc>> funcCalledThroughPtr = new HashMap<RoutineType, Set<ICdfgFunc>>();
	Map<StoragePlace, Object> fieldMap = new HashMap<StoragePlace, Object>();
	Map<Triple<FUValue, Field, Value>, Value> childFieldMap = new HashMap<Triple<FUValue, Field, Value>, Value>();
	private Map<ParsedMethod, ICdfgFunc> funcMap = new HashMap<ParsedMethod, ICdfgFunc>();
	private BasicType functionPtrType;
	private Map<String,Integer> allFuncNames = new HashMap<String,Integer>();
	private Charset charset;
	
	// Deprecated option: bind function units to the innermost array dimension
	private final boolean bindToInnermost = CuspProperties.getBool(FUArrayConvert.class, "bindFuToInnermost", false);

	public static ICdfg convert(ParsedFile parsedFile, CuspModule cuspModule, Map<String, Object> generics, FunctionUnitList fuList,
			OutputStreamFactory osf) {
		ParseTreeToCdfg converter = new ParseTreeToCdfg(fuList);
		return converter.convert(parsedFile, cuspModule, generics, osf);
	}

	/**
     * Convert a parse tree to a CDFG.
     *
     * @param parsedModule Parse tree of SC_MODULE
     * @param fuList List of known function unit models
     * @return the CDFG
	*/
	public static ICdfg convert(ClassStructType parsedModule, FunctionUnitList fuList) {
		ParseTreeToCdfg converter = new ParseTreeToCdfg(fuList);
		ICdfg cdfg = converter.convert(parsedModule);
		cdfg.setStateFlag(ICdfgState.SUPERSET);
		return cdfg;
	}
	
	// Called by convert functions above.
	public ParseTreeToCdfg(FunctionUnitList fuList) {
		this.fuList = fuList;
		uniqueSuffix = 1;
	}

	/* Convert a parse tree to a CDFG.
     *
     * @param parsedFile Parse tree of file from EDG front end
     * @param cuspModule Module whose SC_MODULE is converted
     * @param ctorGenerics Constructor argument values
     * @param osf Factory for the parse tree dump
     * @return the CDFG
     */
	private ICdfg convert(ParsedFile parsedFile, CuspModule cuspModule, Map<String, Object> ctorGenerics, OutputStreamFactory osf) {
		// The CDFG and symbol table are created before the input is checked, so even a null return
		// has reset the unique ids in SymbolTable.
		Cdfg cdfg = makeEmptyCdfg();
		
		if (parsedFile == null) {
			severe("No input parse tree provided", new Location());
			return null;
		}
		
		String moduleName = cuspModule.getElementClass().getName();
		Map<String, Object> templateGenerics = SystemCHelper.makeGenericMap(cuspModule,
				CuspParameterStatic.Kind.TEMPLATE);
		
		/* Find the module */
		ClassStructType module = null;
		for (ClassStructType mod : parsedFile.getModules()) {
			if (mod.getName().equals(moduleName)
					&& matchTemplateGenerics(mod, templateGenerics)) {
				module = mod;
				break;
			}
		}
		if (module == null) {
			severe("Input parse tree does not contain requested module", new Location());
			return null;
		}
		
		/* Dump the parse tree */
		try {
			Writer writer = osf.getDumpWriter(moduleName + "_parse.txt");
			PrintWriter pw = new PrintWriter(writer);
			module.dump(parsedFile, pw);
			writer.close();
		} catch (IOException ex) {
		}
	
		if (bindToInnermost){
			log.warning("#pragma cusp_config bindFuToInnermost is deprecated");			
		}
		
		/* Convert to CDFG */
		ICdfgModule cdfgModule = cdfg.newModule(module.getLocation(), module.getEndLocation());
		cdfgModule.setName(moduleName);
		convertModule(module, cdfgModule, ctorGenerics);
		
		return cdfg;
	}
	
	// This conversion is on a single parsed module.
	private ICdfg convert(ClassStructType module) {
		Cdfg cdfg = makeEmptyCdfg();
		ICdfgModule cdfgModule = cdfg.newModule(module.getLocation(), module.getEndLocation());
		cdfgModule.setName(module.getName());

		convertModule(module, cdfgModule, null);
		
		return cdfg;
	}

	/**
	 * SymbolTable.resetUniqueId is static, so each conversion restarts ids that are shared with
	 * any other symbol tables still alive.
	 */
	private Cdfg makeEmptyCdfg() {
		Cdfg cdfg = new Cdfg();
		cdfg.setName("CUSP_CDFG");

		symbolTable = new SymbolTable(fuList);
		SymbolTable.resetUniqueId();
		cdfg.setSymbolTable(symbolTable);

		return cdfg;
	}
	
	/* Check if the template arguments match */
	private boolean matchTemplateGenerics(ClassStructType mod,
			Map<String, Object> templateGenerics) {
		TemplateArg[] templateArgs = mod.getTemplateArgs();
		if (templateArgs.length != templateGenerics.size()) {
			return false;
		}
		// This matches by position against the map's iteration order. It only works if that order
		// follows the template parameter order. Non-integer template arguments never match.
		List<Object> values = new ArrayList<Object>(templateGenerics.values());
		for (int i = 0; i < templateArgs.length; i++) {
			Object expect = values.get(i);
			if (!(expect instanceof Number)) {
				return false;
			}
			TemplateArg arg = templateArgs[i];
			if (!(arg instanceof ConstantTemplateArg)) {
				return false;
			}
			ConstantTemplateArg cArg = (ConstantTemplateArg) arg;
			try {
				long value = cArg.getExpr().getLongValue();
				if (value != ((Number) expect).longValue()) {
					return false;
				}
			} catch (EPNotAnIntegerError e) {
				return false;
			}
		}
		return true;
	}
	
    /* Convert a module
     *
     * @param module The top level parse tree
     * @param cdfgModule The CDFG to create from the parse tree
     * @param generics Optional dictionary of template arguments
     * @throws CuspError If errors occurred during conversion */
	private void convertModule(ClassStructType module, ICdfgModule cdfgModule,
			Map<String, Object> generics) {
		boolean ok = true;
		this.module = module;
		this.cdfgModule = cdfgModule;
		// The charset must be chosen before any field or function is converted, because string
		// constants are decoded through it.
		findCharset(module);
        /* Determine how many bits are required for function pointer comparison. */
        int funcPtrValues = 0;
        for (ParsedMethod func : module.getMethods()) {
            if (func.isAddressTaken()) {
                funcPtrValues++;
            }
        }
        // Bits needed to tell the address-taken functions apart: 1 or 2 values give 0 bits, 3 or 4
        // give 2, 5 to 8 give 3. With no address-taken functions the argument is -1,
        // numberOfLeadingZeros returns 0, and the width comes out as 32.
        int funcPtrBits = 32-Integer.numberOfLeadingZeros(funcPtrValues-1);
        functionPtrType = BasicType.create(BasicType.Kind.FUNC_PTR, funcPtrBits);
		/* Convert class attributes */
		Collection<Field> fields = module.getFields();
		for (Field field : fields) {
			ok &= createField(field, true);
		}
		
		/* Make sure there is a unique constructor */
		CtorInfo info = findConstructor(module);
		if (info.ctor != null) {
			ok &= createDefaultsFunction(info);
			ok &= convertInitialFunction(info.ctor, SpecialFunction.CONSTRUCTOR, generics);
		} else {
			ok = false;
		}
		
		
		/* Convert special functions */
		if (ok) {
			// Special functions are converted only when the fields, defaults and constructor all
			// succeeded. They have no generics, so constructor parameter values are never assigned
			// to them.
			for (SpecialFunction context : info.specials.keySet()) {
				ok &= convertInitialFunction(info.specials.get(context), context, null);
			}
		}
		
		/* Convert anything that was used */
		while (!funcToConvert.isEmpty()) {
			// The set is a LinkedHashSet, so functions come out in the order they were first
			// referenced.
			ParsedMethod method = funcToConvert.iterator().next();
			funcToConvert.remove(method);
			funcConverted.add(method);
			ICdfgFunc cdfgFunc = funcMap.get(method);
			ok &= convertFunction(cdfgFunc, method, null);
		}
		// Each step folds into ok and keeps going, so every error is reported before the single
		// CuspError ends the pass.
		if (!ok) {
			throw new CuspError("Errors occurred converting parse tree to CDFG");
		}
	}

	public static class CtorInfo {
		ParsedMethod ctor = null;
		List<CtorArg> ctorArgs = Collections.emptyList();
		Map<SpecialFunction,ParsedMethod> specials = new EnumMap<SpecialFunction, ParsedMethod>(SpecialFunction.class);
		
		public ParsedMethod getCtor() {
			return ctor;
		}
		
		public List<CtorArg> getCtorArgs() {
			return ctorArgs;
		}
	}
	
	/* Find the constructor for a module */
	public CtorInfo findConstructor(ClassStructType module) {
		CtorInfo info = new CtorInfo();
		Collection<ParsedMethod> funcs = module.getMethods();
		StringBuffer failedCtor = new StringBuffer();
		Collection<ParsedMethod> ctors = new ArrayList<ParsedMethod>();
		String nameBase = module.getName() + "::";
		// A method can be both a constructor candidate and a special function; the two checks are
		// independent. Only zero-argument methods named "Module::name" are looked up as special
		// functions.
		for (ParsedMethod func : funcs) {
			RoutineType type = func.getType();
			if (func.isConstructor()) {
				/* This is a constructor - see if it is suitable */
				StringBuffer errors = new StringBuffer();
				List<CtorArg> cArgs = analyseConstructor(module, func, errors);
				if (cArgs != null) {
					ctors.add(func);
					// ctorArgs is overwritten by each suitable constructor, so it is only
					// meaningful when exactly one constructor is found.
					info.ctorArgs =  cArgs;
				} else if (errors.length() > 0) {
					failedCtor.append(errors);
				}
			}
			if (func.getName().startsWith(nameBase) && type.getArgs().length == 0) {
				String funcName = func.getName().substring(nameBase.length());
				SpecialFunction sm = SpecialFunction.fromFunctionName(funcName);
				if (sm != null) {
					info.specials.put(sm, func);
				}
			}
		}
		
		// With no suitable constructor, the collected reasons are reported one per line. info.ctor
		// stays null and convertModule marks the conversion failed.
		if (ctors.size() == 0) {
			severe("No suitable constructors found within SC_MODULE(" + module.getName() + ")", module.getLocation());
			for (String message : failedCtor.toString().split("\n")) {
				severe(message, module.getLocation());
			}
		} else if (ctors.size() != 1) {
			severe("More than one suitable constructor found within SC_MODULE(" + module.getName() + ")", module.getLocation());
		} else {
			info.ctor = ctors.iterator().next();
		}
		return info;
	}
	
	/* Several informative strings can be defined by the user in a
	 * method called like:
		    char const* cusp::get_a() {return "A";}
		If such a method is found for tag A, this function will map
		the EInfoStringTag to the simple string return */
	public Map<EInfoStringTag, String> findInfoStrings(ClassStructType module) {
		Map<EInfoStringTag, String> map = new EnumMap<EInfoStringTag, String>(EInfoStringTag.class);
		Collection<ParsedMethod> funcs = module.getMethods();
		findCharset(module);
		String prefix = module.getName() + "::get_";
		int prefixLength = prefix.length();
		for (ParsedMethod func : funcs) {
			String funcName = func.getName();
			if (!funcName.startsWith(prefix)) {
				continue;
			}
			String tagName = funcName.substring(prefixLength);
			// Only all-lowercase suffixes are accepted. For example, get_name maps to the NAME
			// tag, but get_Name is skipped, even though valueOf would accept its upper-cased form.
			if (!tagName.equals(tagName.toLowerCase())) {
				continue;
			}
			EInfoStringTag tag;
			try {
				tag = EInfoStringTag.valueOf(tagName.toUpperCase());
			} catch (IllegalArgumentException iex) {
				continue;
			}
			String value = getInfoString(func);
			if (value != null) {
				map.put(tag, value);
			}
		}
		return map;
	}
	
	/* Get the target character set from the module's get_charset function */
	private void findCharset(ClassStructType module) {
		// The default is UTF-8. A get_charset that is missing, not of the expected form, or names
		// an unsupported charset leaves UTF-8 in place.
		charset = Charset.forName("UTF-8");
		String charsetFunc = module.getName() + "::get_charset";
		for (ParsedMethod func : module.getMethods()) {
			if (!func.getName().equals(charsetFunc)) {
				continue;
			}
			String value = getInfoString(func);
			if (value != null) {
				try {
					charset = Charset.forName(value);
				} catch (UnsupportedCharsetException cex) {
					// No action - ignore bad charset
				}
			}
			// Only the first method with the matching name is looked at, whether or not its value
			// was usable.
			break;
		}
	}
	
	/* Get the constant value of a parse tree info string.
	 * @return null if the method doesn't look like a tag marker */
	private String getInfoString(ParsedMethod func) {
		RoutineType type = func.getType();
		if (type.isMember()) return null;
		if (type.getArgs().length > 0) return null;
		// The comparison is against the parse tree's printed type text, so a different spelling of
		// the same type does not match.
		if (!type.getReturnType().toString().equals("char const *")) return null;
		if (!(func.getBody() instanceof BlockStmt)) return null;
		BlockStmt body = (BlockStmt)func.getBody();
		Stmt[] stmts = body.getChildren();
		if (stmts.length != 1 || !(stmts[0] instanceof ReturnStmt)) return null;
		ReturnStmt stmt = (ReturnStmt) stmts[0];
		Expr expr = stmt.getExpr();
		if (expr == null || !(expr instanceof StringConstantExpr)) {
			return null;
		}
		return getStringConstantValue((StringConstantExpr)expr);
	}
	
	/**
	 * Analyse a constructor argument. If a CtorArg cannot be created, the reason
	 * is appended the errors StringBuffer.
	 * @param arg A method argument from a constructor
	 * @param errors An error messages StringBuffer
	 * @return A CTor arg or null
	 */
	public CtorArg createCtorArg(MethodArg arg, StringBuffer errors) {
		// An argument is accepted if it is a non-floating simple type with an integer-literal
		// default, or a pointer to char, signed char or unsigned char with a string-literal
		// default. Other types are accepted only when allowComplexConstructors is set.
		Type argType = arg.getType();
		Expr defExpr = arg.getDefault();
		CdfgType type = null;
		Class<?> argClass = null;
		Object defValue = null;
		boolean complexDefValue = false;

		// Normal constructor arguments
		if (argType instanceof SimpleType) {
			SimpleType simpleArgType = (SimpleType)argType;
			if (!simpleArgType.isFloating()) {
				// Long then
				type = TypeUtils.getType(argType, null);
				argClass = Long.class;
				if (defExpr instanceof IntConstantExpr) {
					defValue = Long.valueOf(((IntConstantExpr) defExpr).getLongValue());
				}
			}
		} else if (argType instanceof PointerType) {
			Type pointed = ((PointerType)argType).getPointed();
			// Typedefs and qualifiers are peeled off so that, for example, const char * is still
			// recognised as a string.
			while (pointed instanceof TyperefType)
				pointed = ((TyperefType)pointed).getPointed();
			if (pointed instanceof SimpleType) {
				// String then...
				SimpleType.Kind pointedKind = ((SimpleType)pointed).getKind();
				if (pointedKind == SimpleType.Kind.CHAR 
						|| pointedKind == SimpleType.Kind.SCHAR
						|| pointedKind == SimpleType.Kind.UCHAR) {
					type = BasicType.create(BasicType.Kind.STRING);
					argClass = String.class;
					if (defExpr instanceof StringConstantExpr) {
						defValue =	getStringConstantValue((StringConstantExpr) defExpr);
					}
				}
			}
		}
		
		if (argClass == null) {
			if (CuspProperties.getBool(ParseTreeToCdfg.class, "allowComplexConstructors", false)) {
				// Allows basic types, arrays and structs if provided with a default value
				type = parseComplexConstructor(argType);
				if (type != null) {
					// Complex arguments keep a null defValue. createDefaultsFunction uses that
					// null as the sign that a generated setup function must assign the default.
					argClass = Element.class;
					if (defExpr != null) {
						complexDefValue = true;
					}
				}
			}
		}
		if (argClass == null) {
			// The message is appended after the argument position text that analyseConstructor has
			// already written, such as "  First".
			errors.append(" parameter is not integer or char *\n");
			return null;
		} else if (defValue == null && !complexDefValue) {
			errors.append(" parameter does not have a default value\n");
			return null;
		} else {
			// Success
			return new CtorArg(arg, type, argType.toString(), argClass, defValue);
		}

	}
	
	private static CdfgType parseComplexConstructor(Type argType) {
		CdfgType type =TypeUtils.getType(argType, null); 
		return typeValidInConstructor(type) ? type : null;
	}

	/**
	 * Recursive: arrays are valid if their component is valid, and structs are valid if every
	 * member is. Any other CDFG type is rejected.
	 */
	private static boolean typeValidInConstructor(CdfgType type) {
		if (type instanceof BasicType) {
			BasicType bType = (BasicType) type;
			switch (bType.getKind()) {
			case BOOL:
			case SINT:
			case UINT:
			case FLOAT: 
			case DOUBLE:
			case LONG_DOUBLE: 
				return true;
			default:
				return false;
			}
		}
		if (type instanceof CdfgArrayType) {
			CdfgArrayType aType = (CdfgArrayType) type;
			return typeValidInConstructor(aType.getComponent()); 
		}
		if (type instanceof CdfgStructType) {
			CdfgStructType sType = (CdfgStructType)type;
			for (CdfgType fieldType : sType.getMembers().values()) {
				if (!typeValidInConstructor(fieldType)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static class CtorArg {
		private final MethodArg arg;
		private final CdfgType type;
		private final String systemcType;
		private final Class<?> clazz;
		private final Object defValue;

		private CtorArg(MethodArg arg, CdfgType type, String systemcType, Class<?> clazz, Object defValue) {
			this.arg = arg;
			this.type = type;
			this.systemcType = systemcType;
			this.clazz = clazz;
			this.defValue = defValue;
		}
		
		public MethodArg getMethodArg() {
			return arg;
		}
		
		public String getName() { return arg.getName().toUpperCase(); }
		public CdfgType getType() { return type; }
		public String getSystemcType() { return systemcType; }
		public Class<?> getParamClass() { return clazz; }
		public Object getDefault() { return defValue; }
	}
	
	/* Create a field
	 * @param field The field to create
	 * @param isField Whether it is a field
	 * @return True if it was created */
	boolean createField(StoragePlace field, boolean isField) {
		// Fields already converted are skipped, which makes createField safe to call again from
		// findFunctionUnit.
		if (fieldMap.get(field) != null) return true;
		
		String name = field.getName();
		Type type = field.getType();
		Location location = field.getLocation();
		try {
			// A field recognised as a function unit is done here. An FU that is recognised but
			// badly formed reports severe and still returns true, so ok is not cleared for it.
			boolean isFu = createFunctionUnit(field, cdfgModule, isField);
			if (isFu)
				return true;
			CdfgType stType = TypeUtils.getType(type, this);
			if (stType == null)
				stType = getConnectionType(field);
			if (stType == null) {
				throw new CuspError("Unable to synthesise " + type.toString());
			}
			if (stType == null) {
				return false;
			}
			CdfgVariable var = new CdfgVariable(name, stType);
			var.setLocation(location);
			var.setVolatile(TypeUtils.isVolatile(field.getType()));
			var.setInitialised(field.isInitialised());
			// Only one array level is unwrapped, so const is detected on a scalar or a
			// one-dimensional array element.
			Type baseType = type instanceof ArrayType ? ((ArrayType)type).getComponent() : type; 
			if (baseType instanceof TyperefType) {
				TyperefType qualifiedType = (TyperefType)baseType;
				if (qualifiedType.isConst()) {
					var.setConstant(true);
				}
			}
			// Bind the variable to the FU it was requested to be bound to
			bindVariable(var, cdfgModule, field.getBoundFu());

			fieldMap.put(field, var);
			return true;
		} catch (CuspError e) {
			severe("In field " + type + name + ":", location);
			severe(e.getMessage(), location);
			return false;
		}
	}
	
	/* Tries to find a suitable connection object for an interface field. */
	private CdfgType getConnectionType(StoragePlace place) {
		try {
			FuInfo info = getFunctionUnitInfo(place);
			if (info == null)
				return null;
			String mode = ParseHelper.getTag(info.csType, ParseHelper.Tag.MODE);
			if (mode == null || !mode.equals("channel")) {
				return null;
			}
			return CdfgSpecialType.create(CdfgSpecialType.Kind.CHANNEL);
		} catch (FUInstanceException e) {
			return null;
		}
	}
	
	/* Bind a variable to a function unit description of an opaque entity.
	 * @param stve The variable to bind
	 * @param module The CDFG module; not used
	 * @param boundFu The function unit field to bind to
	 * @return The name of the function unit, the string "&lt;none&gt;" if it has not
	 *         been bound and the string "&lt;wire&gt;" if the field has been inferred
	 *         to be a wire
	 * @throws CuspError If the variable is bound to something which is not a 
	 *         functional unit */
	public String bindVariable(CdfgVariable stve, ICdfgModule module, StoragePlace boundFu) {
		if (boundFu == null) {
			return "<none>";
		}
		
		// Wire-mode types are not function units; the variable is only marked as a wire.
		if (isAltWire(boundFu)) {
			stve.setWire(true);
			return "<wire>";
		}
		// Find the function unit and bind it
		// Check the function unit is valid
		FunctionUnit fu = findFunctionUnit(boundFu);
		if (fu == null) {
			log.die("Variable " + stve.getEntryName()
					+ " is bound to " + boundFu + " which is not a Function Unit");
		}

		// Check that FU is an array if and only if variable is
		CdfgType varType = stve.getType();
	    // Memories hold arrays, so one dimension is dropped from the variable before sizes are
	    // compared. With bindToInnermost the outermost dimension is dropped instead, because
	    // getComponent removes that one.
	    if (fu.isMem() && varType instanceof CdfgArrayType) {
	         // array variable bound to a memory
	        CdfgArrayType arrayVarType = (CdfgArrayType)varType;
	        if (bindToInnermost) {
	            varType = arrayVarType.getComponent();
	        } else {
	            // get rid of the innermost dimension
	            varType = arrayVarType.stripInnermostDimension();
	        }
	    }
		// -1 means scalar, which matches FuInfo.getFUArraySize's convention for a non-array FU.
		int varArraySize = -1;
		if (varType instanceof CdfgArrayType) {
		    CdfgArrayType arrayVarType = (CdfgArrayType)varType;
		    if (bindToInnermost) {
		        // Use the innermost dimension of a multi-dimensional array
		        while (arrayVarType.getComponent() instanceof CdfgArrayType) {
		            arrayVarType = (CdfgArrayType) arrayVarType.getComponent();
		        }		        
		    }
		    varArraySize = arrayVarType.getCount();
		}
		int fuArraySize = fu.getArraySize();
		// Size mismatches only give a warning, and memories are exempt from the check.
		if (fuArraySize != varArraySize && !fu.isMem()) {
			String varName = stve.getEntryName();
			if (varArraySize >= 0)
				varName += "[" + varArraySize + "]";
			String fuName = boundFu.getName();
			if (fuArraySize >= 0)
				fuName += "[" + fuArraySize + "]";
			if (fuArraySize == -1)
				log.warning("Variable " + varName + " is an array but is bound to "
										+ fuName + " which is not an array or memory");
			else if (varArraySize == -1)
				log.warning("Variable " + varName + " is not an array but is bound to "
										+ fuName + " which is an array");
			else
				log.warning("Variable " + varName + " has different array dimensions from "
									    + fuName + " which it is bound to");
		}

		// Check that FU width matches the variable width
		if (varType instanceof BasicType) {
			BasicType varBasicType = (BasicType) varType;
			FUDecl mainDecl = fu.getTemplate().findDecl("main");
			if (mainDecl != null) {
				FUSocket sock = mainDecl.findSingleOutputSocket();
				if (sock != null) {
					// The width of the FU's single main output is evaluated from its generics for
					// this instance. A non-numeric result would throw NumberFormatException.
					int fuOutputWidth = Integer.parseInt(CuspMiniEval.eval(
							sock.getWidth(), mainDecl.getGenericMap(fu, fu.getNameMap(),
									false)));
					int varBitWidth = varBasicType.getBitWidth();
					if (fuOutputWidth != varBitWidth) {
						log.warning("Variable '" + stve.getEntryName()
								+ "' of type " + varType
								+ " is bound to FU '" + boundFu.getName()
								+ "' which has a different width (" + fuOutputWidth
								+ "); this is generally not advisable.", stve.getLocation());
					}
				}
			}
		}

		stve.setBoundFU(fu);
		return fu.getExtName();
	}
	
	boolean isAltWire(StoragePlace boundFu) {
        Type type = boundFu.getType();
        if (type instanceof ClassStructType) {
        	ClassStructType csType = (ClassStructType)type;
        	String mode = ParseHelper.getTag(csType, ParseHelper.Tag.MODE);
        	if (mode != null && mode.equals("wire")) {
        		return true;
        	}
        }
        return false;
	}


	
	/* Find a function unit from its source value */
	public FunctionUnit findFunctionUnit(StoragePlace boundFu) {
		// A bound FU may be a constructor-local place not yet seen, so it is created on demand
		// with isField false.
		Object obj = fieldMap.get(boundFu);
		if (obj == null) {
            createField(boundFu, false);
            obj = fieldMap.get(boundFu);
		}
		if (obj != null && obj instanceof FunctionUnit)
			return (FunctionUnit)obj;
		return null;
	}

	/* Create a new function unit
	 * @param field The field to create
	 * @param cdfgModule theModule to be synthesised
	 * @param isField // Whether the function unit is instantiated as a field or within a constructor
	 * @return True if the function unit is created */
	boolean createFunctionUnit(StoragePlace field, ICdfgModule cdfgModule, boolean isField) {
		String name = field.getName();
		/*
		 * Check whether to make this variable into a function unit
		 */
		FunctionUnit funcUnit;
		try {
			funcUnit = getFunctionUnit(field, isField);
			if (funcUnit == null) {
				return false;
			}
		} catch (FUInstanceException e) {
			// Returning true after reporting stops createField from treating the field as an
			// ordinary variable.
			severe(e.message, e.location);
			return true;
		}
		// Create the function unit object
		fields.put(name, funcUnit);
		fieldMap.put(field, funcUnit);

		return true;
	}
	
	/** Find all of the interface protocols used by this module. */
	public String getInterfaceBusses(ClassStructType module) {
		Set<String> busses = new LinkedHashSet<String>();
		for (Field field : module.getFields()) {
			try {				
				FuInfo info = getFunctionUnitInfo(field);
				if (info != null) {
					if (info.busses != null) {
						for (String bus : info.busses) {
							busses.add(bus);
						}
					}
				}
			} catch (FUInstanceException e) {				
			}
		}
		StringBuffer sb = new StringBuffer();
		for (String type : busses) {
			sb.append(type).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length()-1); // chop final ','
		}
		return sb.toString();
	}
	
	/* Return a list of the function units associated with interface  */
	public List<FunctionUnit> getInterfaceFunctionUnits(ClassStructType module) {
		List<FunctionUnit> fus = new ArrayList<FunctionUnit>();
		for (Field field : module.getFields()) {
			try {
				FuInfo info = getFunctionUnitInfo(field);
				if (info == null) {
					continue;
				}
				FunctionUnit fu = getFunctionUnit(field, true);
				if (fu != null && (info.derivedFromScPortBase || fu.isIO())) {
					fus.add(fu);
				}
			} catch (FUInstanceException e) {
			}
		}
		return fus;
	}
	
	class FuInfo {
		ClassStructType csType;
		boolean isScPort;
		String[] busses;
		boolean derivedFromScPortBase;
		private List<Integer> arrayDimensions = null;

		void addArrayDimension(int d) {
			if (arrayDimensions == null) {
				arrayDimensions = new LinkedList<Integer>();
			}
			arrayDimensions.add(d);
		}
		
		/**
		 * @return The array dimensions. If the result is empty, the
		 * dimensions could not be determined. If null, the FU is a 
		 * scalar
		 */
		List<Integer> getArrayDimensions() {
			return arrayDimensions;
		}
		
		/**
		 * Returns -1 for a scalar, 0 when the size is unknown (a pointer), or otherwise the
		 * product of the dimensions. For example, [4][8] gives 32.
		 */
		int getFUArraySize() {
			if (arrayDimensions == null) {
				return -1;
			} else if (arrayDimensions.isEmpty()) {
				return 0;
			} else {
				int total = 1;
				for (int d : arrayDimensions) {
					total *= d;
				}
				return total;
			}
		}
		
		public void setUnknownArraySize() {
			arrayDimensions = Collections.emptyList();
		}
	}
	
    /**
     * Find the type information for an SC_FIELD.
     * Checks if the field is a interface/FU connection.
     * Checks if the field is inside an sc_port.
     * Checks if the field is an array of sc_port.
     * @param field  The field to check
     * @return  Null if the field is not an interface/FU connection
     * @throws FUInstanceException If the function unit is recognised but the type of field is incorrect
     */
	private FuInfo getFunctionUnitInfo(StoragePlace field) throws FUInstanceException {
		Type type = field.getType();
		FuInfo info = new FuInfo();
		// Typedefs are stripped first, then every array dimension is recorded outermost first,
		// then a pointer marks the size as unknown.
		while (type instanceof TyperefType) {
			type = ((TyperefType)type).getPointed();
		}
		// Handle arrays of connections
		if (type instanceof ArrayType) {
		    while (type instanceof ArrayType) {
    			ArrayType aType = (ArrayType)type;
    			info.addArrayDimension(aType.getSize());
    			type = aType.getComponent();
		    }
		}
		if (type instanceof PointerType) {
		    /* Pointers to a connection imply an array of unknown size */
		    PointerType pType = (PointerType)type;
		    // This replaces any dimensions already collected, so an array of pointers reports an
		    // unknown size.
		    info.setUnknownArraySize();
			type = pType.getPointed();
		}
		if (!(type instanceof ClassStructType))
			return null;

		ClassStructType csType = (ClassStructType)type;

		/* If the field is inside an sc_port<> then get the interface type */
		info.isScPort = false;
		if (csType.getName().equals("sc_core::sc_port")) {
			TemplateArg[] templArgs = csType.getTemplateArgs();
			if (templArgs == null || templArgs.length != 2 || !(templArgs[0] instanceof TypeTemplateArg)) {
				throw new FUInstanceException("Bad instantiation of sc_port", field.getLocation());
			}
			TypeTemplateArg typeTa = (TypeTemplateArg)templArgs[0];
			// The first template argument of sc_port is taken as the interface type. If it is not
			// a class type, this cast throws ClassCastException.
			csType = (ClassStructType)typeTa.getType();
			info.isScPort = true;
		}
		info.csType = csType;
		
		/* If the type has a bus tag, then get the names of the buses in the interface */
		String bus = ParseHelper.getTag(csType, ParseHelper.Tag.BUS);
		if (bus != null) {
			info.busses = bus.split(",");
		}

		/* Check whether it is derived for sc_port_base */
		info.derivedFromScPortBase = false;
		for (ClassStructType baseClass : csType.getBaseClasses()) {
		    if (baseClass.getName().equals("sc_core::sc_port_base")) {
		        info.derivedFromScPortBase = true;
		    }
		}
		
		return info;
	}
	
   /**
     * Get the function unit for an SC_FIELD description. Makes sure the template arguments agree with
    * what was specified in the definition of that function unit.
     * @param field  The SC_FIELD to convert
     * @return       The function unit object
     * @throws FUInstanceException If the function unit is recognised but the type of field is incorrect
     */
	private FunctionUnit getFunctionUnit(StoragePlace field, boolean isField) throws FUInstanceException {
		Location location = field.getLocation();
		FuInfo info = getFunctionUnitInfo(field);
		if (info == null) {
			return null;
		}

		FUTemplate fut = null;
		String fuName = ParseHelper.getTag(info.csType, ParseHelper.Tag.FU);
		if (fuName != null) {
			fut = _getFunctionUnitTemplate(field, isField, fuName, info);
		}
		
		if (fut == null && info.csType.isScModule()) {
			fut = fuList.getChildEntity(info.csType.getName());
		}
		
		if (fut == null) {
			return null;
		}
		
		String name = field.getName();
		Type type = field.getType();
		String csTypeName = fut.getTypeName();
		if (fut.isSCPort() != info.isScPort) {
		    throw new FUInstanceException("Bad instantiation of " + csTypeName + " - this FU should be/should not be within sc_port<>", location);
		}
		if (info.derivedFromScPortBase && !isField) {
		    throw new FUInstanceException("Bad instantiaton of " + type.toString() + " " + fuName + " - FU should be a field within the SC_MODULE", location);
		}		
		String instanceName = name;
		if (!isField) {
		    // Non-field instances get a suffix from the current map size so that repeated local
		    // names stay distinct.
		    instanceName += "[id=" + fieldMap.size() + "]";
		}
		FunctionUnit funcUnit = fut.instantiate(this.cdfgModule, instanceName);

		/*
		 * Check the template arguments against the parameters
		 */
		FUParameterTemplate[] params = fut.getParameters();
		TemplateArg[] templArgs = info.csType.getTemplateArgs();
		FUParameter[] actual = funcUnit.getParameters();
		int p = 0;
		// Template arguments are matched in order to the parameters that have required != -1.
		// Those with -1 are set through functions and skipped. Extra template arguments are
		// ignored.
		for (int i = 0; i < templArgs.length; i++) {
			// Skip over parameters that are set using functions
			while (p < params.length && params[p].getRequired() == -1) {
				p++;
			}
			if (p >= params.length) {
				// No more parameters
				break;
			}
			// Validate the template argument
			boolean argOk = false;
			switch (params[p].getKind()) {
			case INTEGER:
				if (templArgs[i] instanceof ConstantTemplateArg) {
					ConstantTemplateArg ctArg = (ConstantTemplateArg)templArgs[i];
					try {
						// The value is narrowed to int, so values outside the int range wrap.
						int value = (int)ctArg.getLongValue();
						actual[p].setValue(value);
						argOk = true;
					} catch (EPNotAnIntegerError e) {
						throw new FUInstanceException("Not an integer", location);
					} catch (CuspError e) {
						throw new FUInstanceException("Cusp Error " + e.getMessage(), location);
					}
				}
				break;
			case TYPE:
				if (templArgs[i] instanceof TypeTemplateArg) {
					TypeTemplateArg ttArg = (TypeTemplateArg)templArgs[i];
					Type ttType = ttArg.getType();
					CdfgType typeEntry = TypeUtils.getType(ttType, this);
					if (typeEntry != null && typeEntry instanceof BasicType) {
						BasicType basicTypeEntry = (BasicType)typeEntry;
						// For type parameters, the bit width is stored as the value, together with
						// the CDFG type and the source spelling.
						actual[p].setValue(basicTypeEntry.getBitWidth());
						actual[p].setTypeValue(typeEntry);
						actual[p].setTypeString(ttType.toString());
						argOk = true;
					} else {
						throw new FUInstanceException("Template argument to functional unit "
								+ "must be simple type (sc_int, int, long, etc) but got: "
								+ ttType.toString(), location);
					}
				}
				break;
			}
			if (!argOk) {
				throw new FUInstanceException("Bad instantiation of " + csTypeName + " " + name
								 + " (argument " + p + " failed to parse)", location);
			}
			p++; // consume the parameter
		}
		// Any parameter still marked required (1) with no argument left is an error. Optional ones
		// keep their defaults.
		for (; p < params.length; p++) {
			if (params[p].getRequired() == 1) {
				throw new FUInstanceException("Bad instantiation of " + csTypeName + " - too few parameters", location);
			}
		}
		
		funcUnit.setArrayDimensions(info.getArrayDimensions());
		funcUnit.setArraySize(info.getFUArraySize());
		funcUnit.setLocation(location);
		// Add sequence trait
		String seqSpace = field.getSeqSpace();
		String seqFlag  = field.getSeqFlags();
		funcUnit.setSeqSpace(seqSpace);
		funcUnit.setSeqSpaceFlag(seqFlag);
		return funcUnit;
	}

    private FUTemplate _getFunctionUnitTemplate(StoragePlace field,
                                                boolean isField, 
                                                String fuName,
                                                FuInfo info) throws FUInstanceException {
        FUTemplate fut;
        Location location = field.getLocation();
        if (field.getBoundFu() != null) {
            throw new FUInstanceException("Binding a function unit to another function unit does not make sense", location);
        }
        String csTypeName = info.csType.getName();
        fut = fuList.findUnit(fuName);
        if (fut == null) {
            throw new FUInstanceException("Bad instantiation of " + csTypeName + " - XML file for " + fuName + " is missing", location);
        }
        return fut;
    }
	
	public class FUInstanceException extends Exception {
		private static final long serialVersionUID = 1L;
		private String message;
		private Location location;
		
		public FUInstanceException(String string, Location location) {
			this.message = string;
			this.location = location;
		}
	}
	
	private static final String[] argPosns = {"First", "Second", "Third"};

	/* Check if a constructor describes a simple hardware module, returning the parameters required
	 * to specialise it and generate code.
	 * @param module  /SC_MODULE/SC_CTOR 
	 * @param func  /SC_MODULE/SC_CTOR/SC_FUNC
	 * @param errors Buffer for errors found as constructor is not required to be a hardware module
	 * @return  a list of arguments, or null if rejected as unsuitable for hardware generation.
	 */
	private List<CtorArg> analyseConstructor(ClassStructType module, ParsedMethod func, StringBuffer errors) {
		String moduleName = module.getName();
		String name = func.getName();
		// Only methods named Module::Module are candidates; other constructor-flagged methods
		// return null without adding errors.
		if (!name.equals(moduleName + "::" + moduleName)) {
			return null;
		}

		RoutineType type = func.getType();
		MethodArg[] args = type.getArgs();
		/* Check whether the constructor is a copy constructor
		 * like ModuleName(ModuleName const&) */
		if (args.length == 1) {
			Type argType = args[0].getType();
			if (argType instanceof PointerType) {
				if (((PointerType)argType).isReference()) {
					Type pointed = ((PointerType)argType).getPointed();
					while (pointed instanceof TyperefType)
						pointed = ((TyperefType)pointed).getPointed();
					// A copy constructor is rejected silently, so it never appears among the
					// failed-constructor messages.
					if (pointed == module)
						return null;
				}
			}
		}
		
		MethodArg scModuleNameArg = null;
		int scModuleNameArgs = 0;
		/* Find the sc_module_name argument */
		for (MethodArg arg : args) {
			Type argType = arg.getType();
			if (argType instanceof ClassStructType) {
				String firstArgName = ((ClassStructType)argType).getName();				
				if (firstArgName.equals("sc_core::sc_module_name")) {
					scModuleNameArg = arg;
					scModuleNameArgs++;
				}
			}
		}
		if (scModuleNameArgs == 0) {
			errors.append("Constructor does not have a parameter of type sc_module_name\n");
		} else if (scModuleNameArgs > 1) {
			errors.append("Constructor has more than one parameter of type sc_module_name\n");
		}

		/* Parse other arguments */
		List<CtorArg> cArgs = new ArrayList<CtorArg>();
		for (int i = 0; i < args.length; i++) {
			MethodArg arg = args[i];
			if (arg == scModuleNameArg) {
				continue;
			}
			// The position text is written before the argument is analysed and removed again on
			// success. Only failures leave their line in errors. Indexes 3 and up are printed as
			// i+3 with "th", so index 3 reads "6th".
			int mark = errors.length();
			String whichArg = (i < argPosns.length) ? argPosns[i] : (Integer.toString(i + 3) + "th");
			errors.append("  " + whichArg);

			CtorArg cArg = createCtorArg(arg, errors);
			if (cArg != null) {
				cArgs.add(cArg);
				errors.setLength(mark);
			} else {
				errors.append("\n");
			}
		}
		
		// Any text at all, including a missing or duplicated sc_module_name, rejects the
		// constructor.
		if (errors.length() > 0) {
			return null;
		} else {
			return cArgs;
		}
	}
	
	/**
	 * Create a <code>setup defaults</code> function except if there are no complex defaults to 
	 * assign.
	 * @param info Constructor information
	 * @return <code>true</code> on success
	 */
	private boolean createDefaultsFunction(CtorInfo info) {
		boolean hasComplexDefaults = false;
		for (CtorArg arg : info.ctorArgs) {
			// A null default only comes from a complex argument, since simple arguments without a
			// default were already rejected.
			if (arg.getDefault() == null) {
				hasComplexDefaults = true;
			}
		}
		if (!hasComplexDefaults) {
			// No action required if all other args have simple defaults
			return true;
		}

		Location location = info.ctor.getLocation();
		String funcName = "setup defaults";
		CdfgFunctionType ft = CdfgFunctionType.create(BasicType.VOID);
		SymbolTableFunctionEntry stFunc = new SymbolTableFunctionEntry(ft, false, funcName);
		stFunc.setLocation(location);
		// Create a CFG function and link to the symbol table
		ICdfgFunc cFunc = cdfgModule.newFunc(stFunc, stFunc, location);
		stFunc.setFunction(cFunc);
		cFunc.setName(funcName);
		// Create a CFG node. The "body" field will be filled in later
		ICfgNode cNode = cFunc.newCfgNode(location);
		cNode.setKind(ICfgNodeKind.THREADBODY);
		
		// Create the CDFG function
		boolean ok = false;
		// ecv is replaced on every conversion; createOp always delegates to the most recent
		// visitor.
		ecv = new EdgConvertVisitor(log, this, symbolTable);
		try {
			ok = ecv.visitDefaultConstructorArgs(location, info.ctorArgs, cFunc);
		} catch (EPInternalError e) {
			log.fine(e.getMessage());
			severe("Can't synthesise default constructor args (" + e.getMessage() + ")", e.getLocation());
		}
		return ok;
	}

	private boolean convertInitialFunction(ParsedMethod func, SpecialFunction context, 
			Map<String, Object> generics) {
		ICdfgFunc cFunc = declareFunction(func);
		cFunc.setName(context.getFuncName());
		return convertFunction(cFunc, func, generics);
	}
	
	/**
	 * Convert a parse tree function into a CDFG function.
	 * @param cFunc The CDFG function to fill in
	 * @param func Parse tree function
	 * @param generics Set if the function is a constructor
	 * @return <code>true</code> on success
	 */
	private boolean convertFunction(ICdfgFunc cFunc, ParsedMethod func, Map<String, Object> generics) {
		Location location = func.getLocation();
		String name = cFunc.getName();
		cFunc.setFlag(ICdfgFunc.Flag.INLINE, func.isInline());
		
		RoutineType type = func.getType();
		
		// Check the signature and return type
		if (type.hasEllipsis()) {
			severe("Can't synthesise function " + name + " because functions with ... are not supported", location);
			return false;
		}
		CdfgType returnType = TypeUtils.getType(type.getReturnType(), this);
		if (returnType == null) {
			severe("Can't synthesise " + name + " because return type not supported", location);
			return false;
		}

		// Create the temporary variable for the return value
		if (!(returnType instanceof BasicType)
				|| !((BasicType)returnType).getKind().isVoid()) {
			// For example, a::f becomes a__f[return]. The brackets keep this name from clashing
			// with any source identifier.
			String varName = name.replace("::", "__") + "[return]";
			CdfgVariable returnVar = new CdfgVariable(varName, returnType);
			returnVar.setLocation(location);
			cFunc.setReturnVar(returnVar);
		}
		
		// Create the CDFG function
		boolean ok = true;
		ecv = new EdgConvertVisitor(log, this, symbolTable);
		try {
			ok &= ecv.visitFunction(func, cFunc);
		} catch (EPInternalError e) {
			log.fine(e.getMessage());
			severe("Can't synthesise function " + name + " (" + e.getMessage() + ")", e.getLocation());
			ok = false;
		} 
		
		// Add parameters (ignored if not a scalar)
		MethodArg[] args = type.getArgs();
		if (args != null && args.length > 0) {
		    List<CdfgVariable> params = new ArrayList<CdfgVariable>(args.length);
			for (MethodArg arg : args) {
				StoragePlace pv = arg.getParamVar();
				// Parameters are looked up by their storage place, so this must run after
				// visitFunction has created them. Null entries keep the argument positions
				// aligned.
				Object var = (pv != null) ? fieldMap.get(pv) : null;
				if (var instanceof CdfgVariable) {
					CdfgVariable stve = (CdfgVariable)var;
					params.add(stve);
				} else {
				    params.add(null); // could be array or struct
				}
			}
			cFunc.setParams(params);
		}
		// Constructor values are applied only after a clean conversion.
		if (ok && generics != null) {
			// Assign constructor values to the parameters
			ecv.setCtorParamValues(func, generics);
		}
		return ok; 
	}
	
	String getUniqueSuffix() {
		return Integer.toString(uniqueSuffix++);
	}
	

	/* Find the CDFG function for a parse tree function, declaring it if needed. 
	 * If the function has not yet been converted, add it to funcToConvert.*/
	public SymbolTableFunctionEntry findFunction(ParsedMethod func, Location location, boolean pointMember) {
		ICdfgFunc cdfgFunc = funcMap.get(func);
		if (cdfgFunc == null) {
			cdfgFunc = declareFunction(func);
		}
		// Already converted functions are not queued again. This is what lets the worklist in
		// convertModule come to an end.
		if (!funcConverted.contains(func)) {
			funcToConvert.add(func);
		}
		return cdfgFunc.getSymbol();
	}
	
	/**
	 * Create a CDFG function and map the parse tree function to it.
	 */
	private ICdfgFunc declareFunction(ParsedMethod func) {
		SymbolTableFunctionEntry stFunc = createFunctionSymbol(func, false);
		SymbolTableFunctionEntry nakedFunc = createFunctionSymbol(func, true);
		// Create a CFG function and link to the symbol table
		ICdfgFunc cdfgFunc = cdfgModule.newFunc(stFunc, nakedFunc, func.getLocation());
		stFunc.setFunction(cdfgFunc);
		nakedFunc.setFunction(cdfgFunc);
		String funcName = getFuncName(func);
		// Repeated short names get suffixes: the first keeps its plain name, later ones become
		// name[id=1], name[id=2] and so on.
		if (!this.allFuncNames.containsKey(funcName)) {
			this.allFuncNames.put(funcName, new Integer(0));
		} else {
			int i = allFuncNames.get(funcName).intValue();
			allFuncNames.put(funcName, ++i);
			funcName += "[id=" + i + "]";
		}
		cdfgFunc.setName(funcName);
		cdfgFunc.setFlag(ICdfgFunc.Flag.SOFT, func.isVirtual()); // could be an override
		ClassStructType funcModule = func.getModule();
		cdfgFunc.setFlag(ICdfgFunc.Flag.USERFUNCTION,  (funcModule != null && funcModule.getFuTags() != null));
		
		// Create a CFG node. The "body" field will be filled in later
		ICfgNode cNode = cdfgFunc.newCfgNode(func.getLocation());
		cNode.setKind(ICfgNodeKind.THREADBODY);
		
		funcMap.put(func, cdfgFunc);
		// Address-taken functions are grouped by signature, giving the candidate targets of calls
		// made through a pointer of that type.
		if (func.isAddressTaken()) {
			Set<ICdfgFunc> funcs = funcCalledThroughPtr.get(func.getType());
			if (funcs == null) {
                funcs = new HashSet<ICdfgFunc>();
                funcCalledThroughPtr.put(func.getType(), funcs);
			}
			funcs.add(cdfgFunc);
		}
		
		return cdfgFunc;
	}
	

	/**
	 * Create a symbol for a parse tree function. If naked is
	 * <code>true</code>, the symbol has a void type without arguments.
	 */
	private SymbolTableFunctionEntry createFunctionSymbol(ParsedMethod func,
			boolean naked) {
		RoutineType type = func.getType();
		MethodArg[] args = type.getArgs();
		SymbolTableFunctionEntry stFunc;
		CdfgFunctionType ft;

		if (!naked) {
			List<CdfgType> funcArgs = new ArrayList<CdfgType>(args.length);
			for (MethodArg arg : args) {
				funcArgs.add(TypeUtils.getType(arg.getType(), this));
			}

			CdfgType returnType = TypeUtils.getType(type.getReturnType(), this);
			ft = CdfgFunctionType.create(returnType, funcArgs);
		} else {
			ft = CdfgFunctionType.create(BasicType.VOID);
		}
		String funcName = getFuncName(func);
		stFunc = new SymbolTableFunctionEntry(ft, false, funcName);
		stFunc.setLocation(func.getLocation());
		return stFunc;
	}
	
	/* Returns the name of the user function within the module */
	private String getFuncName(ParsedMethod func) {
		String funcName = func.getName();
		// Only this module's own methods lose their qualifier; all other functions keep their full
		// names.
		if (func.getModule() != module) {
			return funcName;
		}
		int colonIndex = funcName.lastIndexOf("::");
		if (colonIndex >= 0) {
			funcName = funcName.substring(colonIndex + 2);
		}
		return funcName;
	}
	
	public BasicType getFunctionPtrType() {
	    return this.functionPtrType;
	}
	
	/**
	 * Create a function unit from its name.
	 */
	public FunctionUnit getFunctionUnit(String fuName) {
		// An unknown name makes fut null and causes a NullPointerException.
		FUTemplate fut = fuList.findUnit(fuName);
		return fut.instantiate(null, fuName);		
	}

	@Override
	public ICdfgOp createOp() {
		return ecv.createOp();
	}
	
	public String getStringConstantValue(StringConstantExpr expr) {
		byte[] value = expr.getValue();
		int length = value.length;
		// One trailing NUL terminator is dropped before decoding with the module's charset. Any
		// embedded NULs are kept.
		if (length > 0 && value[length-1] == 0) {
			length--;
		}
		ByteBuffer bb = ByteBuffer.wrap(value, 0, length);
		CharBuffer cb;
		cb = charset.decode(bb);
		return cb.toString();
	}
}
