// $[#MODNAME].wrapper.cpp

// This file lets a SystemC test bench use the generated hardware of $[#MODNAME] in place of the
// SystemC module: it takes $[#MODNAME].sysc_wrapper.cpp, whose class $[#MODNAME]_wrapper has the
// ports of the original SC_MODULE and runs the generated HDL, under the name $[#MODNAME].

// This file should not be analysed by CusP as it is not synthesisable.
//#pragma cusp_config allowAnalyseFile = no

#include "$[#MODNAME].sysc_wrapper.cpp"
