package com.melnevan.util;

import java.util.Vector;

/*
 * First in, first out queue between threads.  get() waits until an object
 * is there; put(null) stores nothing and only wakes the waiting getters.
 */
public class Queue
{
    private Vector _Queue;

    public Queue()
    {
        this(10);
    }

    public Queue(int size)
    {
        _Queue = new Vector(size);
    }

    public synchronized void put(Object obj)
    {
        if (obj != null)
            _Queue.addElement(obj);
        notifyAll();
    }

    public synchronized Object get()
    {
        while (_Queue.isEmpty())   {
            try   {
                wait();
            }
            catch (InterruptedException e)   {
            }
        }
        Object obj = _Queue.firstElement();
        _Queue.removeElementAt(0);
        return obj;
    }

    /* Test Harness: a "put" and a "get" QueueTester on one queue */
    public static void main(String argv[])
    {
        Debug.setDebugOn(true);
        Queue queue = new Queue();
        new Thread(new QueueTester("get", queue), "get").start();
        new Thread(new QueueTester("put", queue), "put").start();
    }
}
