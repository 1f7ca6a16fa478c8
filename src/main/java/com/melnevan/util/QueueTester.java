/*
 * Exercises a Queue from separate threads: a tester built with type "put" puts ten numbered
 * strings followed by "quit", and any other type gets strings until it reads "quit", pausing 5 ms
 * after each other item.
 */
package com.melnevan.util;

/*
 * QueueTester tests the Queue mechanism
 */
class QueueTester implements Runnable
{
    int numentries = 10;
    int delay = 5;
    String type;
    Queue queue;

    public QueueTester(String mytype, Queue q)
    {
        type = mytype;
        queue = q;
    }

    public void run()
    {
        Debug.out("Started " + type);

        if (type.equals("put"))   {
            for (int i = 0; i < numentries; i++)   {
                String s = "String " + i;
                Debug.out("Put " + s);
                queue.put(s);
            }
            queue.put("quit");
        }

        else    {      //get data
            while(true)   {
                String s = (String) queue.get();
                Debug.out("     Get " + s);
                // The getter loop ends only on the "quit" sentinel, so without a matching put it
                // never returns.
                if (s.equals("quit"))
                    break;
                try    {
                    Thread.sleep(delay);  // delay before trying
                }
                catch(Exception e)    {
                }
            }
        }
    }
}
