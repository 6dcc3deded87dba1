package com.demo.epdutil;

/* Private class for simulation of pass-by-reference ints. You must look at
   the code of methods using this, or your head will hurt. */
class MInt
{
	/**
	 * Read back after the MiniLZO call to get the result size.
	 */
	int v;
}
