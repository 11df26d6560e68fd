/*
 * Keeps a process-wide count that increment raises by one each call.
 */
package ca.lanredex.flight;

public final class Counter
{
    private static int count = 0;

    public static void increment()
    {
        count += 1;
    }
}
