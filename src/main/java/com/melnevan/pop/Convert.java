/*
 * Static helpers that turn strings into numbers with a zero fallback, and turn numbers and bytes
 * into decimal or two-digit hex text.
 */
package com.melnevan.pop;

public class Convert
{
	/**
	 * Any text that valueOf rejects, including null, "abc" or a value beyond the int range, yields
	 * 0, so a failure cannot be told apart from a parsed "0".
	 */
	public final static int toInt(String s)
	{
		try                     {
                                    return(Integer.valueOf(s).intValue());
                                }
                                catch(NumberFormatException e) {
                                    return(0);
                                }
	}

	public final static long toLong(String s)
	{
		try                     {
                                    return(Long.valueOf(s).longValue());
                                }
                                catch(NumberFormatException e) {
                                    return(0L);
                                }
	}

	public final static String toString(int n)
	{
		return(Integer.toString(n));
	}

	public final static String toString(long n)
	{
		return(Long.toString(n));
	}

	public final static String toHexString(byte n)
	{
		// Only 0 to 15 print as a single hex digit, so they get a leading zero; negative bytes are
		// masked to 128 to 255, so -1 gives "ff" and every byte yields two characters.
		if (n >= 0x0 && n <= 0xf)
			return("0" + Integer.toHexString(n & 0xff));
		else
			return(Integer.toHexString(n & 0xff));
	}

	public final static String toHexString(byte n[])
	{
		// With two characters per byte the buffer size is exact; {12, 22, 16} gives "0c1610".
		StringBuffer hex = new StringBuffer(2 * n.length);

		for (int i=0; i < n.length; i++)
			hex.append(toHexString(n[i]));

		return(hex.toString());
	}

	public static void main(String argv[])
	{
		long l = 343324324;

		System.out.println(toInt("124") + "\n" + toInt("abc"));
		System.out.println(toString(l));
		l = toLong("243322");
		System.out.println(toHexString((byte) 16));
		byte[] ba = { 12, 22, 16 };
		System.out.println(toHexString(ba));
	}
}
