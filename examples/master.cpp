// A module with an Avalon-MM master: the system it is placed in sets the width of the master's
// address bus (the automatic parameter AUTO_MEM_ADDR_WIDTH).
#include <alt_cusp.h>

SC_MODULE(master)
{
    sc_in<int> a;
    sc_out<int> b;
    ALT_AVALON_MM_MASTER mem;

    void run()
    {
        while (true) {
            b.write(a.read());
        }
    }

    SC_CTOR(master)
    {
        SC_THREAD(run);
    }
};
