/*
 * Talks POP3 over a plain socket to port 110: connect reads the greeting, login authenticates and
 * then reads the message count, and the other commands each go through send. Every reply is
 * wrapped in a popStatus whose OK() is true only for a "+OK" line, so failures from the server,
 * from I/O and from not being connected look alike to callers. An I/O error closes the socket,
 * after which send answers "-ERR not connected" until connect is called again.
 */
package com.melnevan.pop;

import com.melnevan.util.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/** POP3 client (RFC 1939) with USER/PASS login. */
public class pop3
{
  protected String _Host;

  protected String _User;

  protected String _Password;

  protected int _TotalMsgs = 0;

  private Socket _Socket;

  private BufferedReader _In;

  private OutputStream _Out;

  private static final String NO_LINES[] = new String[0];

  public pop3(String host, String user, String password)
  {
    _Host     = host;
    _User     = user;
    _Password = password;
  }

  public popStatus connect()
  {
    try
      {
        _Socket = new Socket(_Host, 110);
        // ISO-8859-1 decodes every byte to one character, so no header bytes can fail to decode.
        _In  = new BufferedReader(new InputStreamReader(_Socket.getInputStream(), StandardCharsets.ISO_8859_1));
        _Out = _Socket.getOutputStream();
        return new popStatus(readLine(), NO_LINES);
      }
    catch (IOException e)
      {
        Debug.out("pop3.connect: ", e);
        close();
        return new popStatus(e.toString(), NO_LINES);
      }
  }

  public popStatus login()
  {
    popStatus s = send("USER " + _User, false);
    if (s.OK())
      s = send("PASS " + _Password, false);
    return stat(s);
  }

  /** After a successful login reads the message count; returns the login status. */
  protected popStatus stat(popStatus login)
  {
    if (login.OK())
      {
        popStatus s = send("STAT", false);
        if (s.OK())
          _TotalMsgs = Convert.toInt(s.Response().split(" ")[1]);
      }
    return login;
  }

  public int get_TotalMsgs()
  {
    return _TotalMsgs;
  }

  public popStatus list()
  {
    return send("LIST", true);
  }

  public popStatus uidl()
  {
    return send("UIDL", true);
  }

  public popStatus uidl(int msg)
  {
    return send("UIDL " + msg, false);
  }

  public popStatus top(int msg, int lines)
  {
    return send("TOP " + msg + " " + lines, true);
  }

  public popStatus dele(int msg)
  {
    return send("DELE " + msg, false);
  }

  public popStatus quit()
  {
    popStatus s = send("QUIT", false);
    close();
    return s;
  }

  public void close()
  {
    if (_Socket != null)
      {
        try { _Socket.close(); } catch (IOException e) { Debug.out(e); }
        _Socket = null;
      }
  }

  private String readLine() throws IOException
  {
    String line = _In.readLine();
    // End of stream becomes an IOException so send and connect take their error path and close the
    // socket.
    if (line == null)
      throw new IOException("connection closed");
    return line;
  }

  /** Sends one command and reads the status line, plus the lines up to "." when multi is set. */
  protected popStatus send(String cmd, boolean multi)
  {
    if (_Socket == null)
      return new popStatus("-ERR not connected", NO_LINES);
    // Keeps the password out of the debug output.
    String shown = cmd.startsWith("PASS") ? "PASS ..." : cmd;
    try
      {
        Debug.out("pop3 << " + shown);
        _Out.write((cmd + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        _Out.flush();
        String status = readLine();
        Debug.out("pop3 >> " + status);
        if (!multi || !status.startsWith("+OK"))
          return new popStatus(status, NO_LINES);

        Vector lines = new Vector();
        String line;
        while (!(line = readLine()).equals("."))
          lines.addElement(line.startsWith(".") ? line.substring(1) : line);
        String responses[] = new String[lines.size()];
        lines.copyInto(responses);
        return new popStatus(status, responses);
      }
    catch (IOException e)
      {
        Debug.out("pop3 " + shown + ": ", e);
        close();
        return new popStatus("-ERR " + e, NO_LINES);
      }
  }
}
