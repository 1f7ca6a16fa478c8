package com.melnevan.pop;

/** Reply of a POP3 command: the status line and, for a multi-line reply, its lines. */
public class popStatus
{
  private boolean _OK;

  private String _Response;

  private String _Responses[];

  popStatus(String response, String responses[])
  {
    _Response  = response;
    _OK        = response != null && response.startsWith("+OK");
    _Responses = responses;
  }

  public boolean OK()
  {
    return _OK;
  }

  public String Response()
  {
    return _Response;
  }

  public String[] Responses()
  {
    return _Responses;
  }
}
