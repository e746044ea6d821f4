// A module that adds its two inputs, once per loop of its thread.
#include <alt_cusp.h>

SC_MODULE(add)
{
    sc_in<int> a;
    sc_in<int> b;
    sc_out<int> sum;

    static const char *get_display_name() { return "Adder"; }
    static const char *get_description() { return "Adds its two inputs"; }

    void run()
    {
        while (true) {
            sum.write(a.read() + b.read());
        }
    }

    SC_CTOR(add)
    {
        SC_THREAD(run);
    }
};
