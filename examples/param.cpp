// A module with a constructor parameter: it scales its input by FACTOR.
#include <alt_cusp.h>

SC_MODULE(scale)
{
    sc_in<sc_uint<16> > din;
    sc_out<sc_uint<24> > dout;

    unsigned int factor;

    void run()
    {
        for (;;) {
            sc_uint<16> x = din.read();
            dout.write(x * factor);
        }
    }

    SC_HAS_PROCESS(scale);

    scale(sc_module_name name, int FACTOR = 3) : sc_module(name)
    {
        factor = FACTOR;
        SC_THREAD(run);
    }
};
