/* STAND-IN: a placeholder of the Quartus installation tree, which is not here. The program only checks that this file exists. */
