// Two modules in one file: a counter and an accumulator.
#include <alt_cusp.h>

#define WIDTH 16

SC_MODULE(counter)
{
    sc_out<sc_uint<WIDTH> > count;

    void run()
    {
        sc_uint<WIDTH> n = 0;
        while (true) {
            count.write(n);
            n++;
            wait();
        }
    }

    SC_CTOR(counter)
    {
        SC_THREAD(run);
    }
};

SC_MODULE(accumulate)
{
    sc_in<int> din;
    sc_out<int> total;

    void run();

    SC_CTOR(accumulate)
    {
        SC_THREAD(run);
    }
};

void accumulate::run()
{
    int acc = 0;
    while (true) {
        int v = din.read();
        if (v < 0)
            continue;
        acc += v;
        total.write(acc);
    }
}
