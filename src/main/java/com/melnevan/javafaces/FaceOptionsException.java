/*
 * Unchecked exception carrying a message, thrown by FaceOptions when options cannot be read.
 */
package com.melnevan.javafaces;

class FaceOptionsException extends RuntimeException
{
    FaceOptionsException(String s)
    {
        super(s);
    }

}
