// A module that sums four reads of its input, each times its index, in a counted loop (the sum and
// the index start from the same constant). The loop directives ask for the loop to be modulo
// scheduled, one iteration started per cycle; the pragmas switch modulo scheduling on and have
// the ILP scheduler do it.
#pragma cusp_config doModuloScheduling = yes
#pragma cusp_config defaultModuloSchedulerIsILP = yes
#include <alt_cusp.h>

SC_MODULE(acc)
{
    sc_in<int> a;
    sc_out<int> sum;

    void run()
    {
        while (true) {
            int total = 0;
            for (int i = 0; i < 4; i++) {
                ALT_CUSP_SYNTH::loop_mod_sched("1");
                ALT_CUSP_SYNTH::loop_mod_target("1");
                total = total + a.read() * i;
            }
            sum.write(total);
        }
    }

    SC_CTOR(acc)
    {
        SC_THREAD(run);
    }
};
