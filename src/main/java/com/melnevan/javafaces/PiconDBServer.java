/*
 * Queries one picon search server over HTTP and pulls a single image link out of the HTML page it
 * returns. Each instance holds a base URL, a types string added to every query, and an optional
 * proxy host and port; the no-argument constructor fills in a built-in server with
 * "users+domains". search builds the query URL and reads the whole response through
 * getInputStream, which goes through the proxy when one is set. It then checks for the results
 * marker and returns the first image link, or null. getHost parses the host of the base URL on
 * first use and keeps it.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/******************************************************************************
* This class performs a search on a PIconDB server for PIcons. 
******************************************************************************/
public class PiconDBServer  
{
    /**
     * Base of every query; search appends host, user, types and the fixed "up/on" segments to it.
     */
    private String _DbUrl = "";
    private String _DbTypes = "";    // users+domains
    /**
     * Null means a direct connection; any other value makes getInputStream connect through this
     * host on _DbPort.
     */
    private String _DbProxy = null;
    private int _DbPort = 0;
    private String _DbHost = null; 

    /**  Set defaults to use PIconDBServer
    */
    public PiconDBServer() 
    {
        // cs.indiana.edu
        _DbUrl = "http://www.cs.indiana.edu:800/piconsearch";
        _DbTypes = "users+domains";
        Debug.out("PicondbServer() - Default to " + _DbUrl + " , " + _DbTypes + " )");
    } 

    public PiconDBServer(String url, String types) 
    {
        _DbUrl = url;
        _DbTypes = types;
        Debug.out("PicondbServer() - Settings: " + _DbUrl + " , " + _DbTypes);
    } 

	public PiconDBServer(String url, String types, String proxy, int port) 
	{
		_DbUrl = url;
		_DbTypes = types;
		_DbProxy = proxy;
		_DbPort  = port;
		Debug.out("PicondbServer() - Settings: " + _DbUrl + " , " + _DbTypes +
		          " Proxy: " + _DbProxy +":"+_DbPort);
    }

    public String getHost() 
    {
        if (_DbHost == null) 
        {
           // If the base URL can't be parsed the exception is dropped and _DbHost stays null, so
           // the next call tries again.
           try 
           {_DbHost = new URL(_DbUrl).getHost();}
           catch (Exception e) {};
           Debug.out("PicondDB.getHost():" + _DbHost);
        }
        return(_DbHost);
    }
    public String getProxy() {return(_DbProxy);}
	public int    getPort()  {return(_DbPort);}

    public String search(String mailhost, String mailuserid) throws IOException 
    {
        String urlstr =_DbUrl+"/"+mailhost+"/"+mailuserid+"/"+_DbTypes+"/up/on";
        Debug.out("PIconDB Search URL='" + urlstr + "'");

        StringBuffer buffer;
        BufferedReader url_data = null;
        try 
        {
           InputStream istream = getInputStream(urlstr);
           // A null stream comes back only when openConnection returned null; turning it into an
           // IOException gives callers a single failure path.
           if (istream == null) 
           {
              System.out.println("PIcondDB Failure: Failed in getInputStream");
              throw new IOException("Failed in getInputStream");
           }

           url_data = new BufferedReader(new InputStreamReader(istream));
           String data;
           buffer = new StringBuffer();
           // Line breaks are dropped, so the page is matched below as one continuous string.
           while ( (data = url_data.readLine()) != null) 
           {
               buffer.append(data);
           }
        }
        catch(IOException e) 
        {
             System.out.println("PIcondDB Failure: " + e.getMessage());
             throw (e);
        }
        finally
        {
             if (url_data != null)
                 url_data.close();
        }

        String bufstr = buffer.toString();
        // A page without the results marker is printed and gives null instead of an exception.
        if (bufstr.indexOf("Picons Search - Results") == -1)
        {
             System.out.println("Unexpected Message from PiconSearch");
             System.out.println("PiconDB returned:"+bufstr.length()+"\n"+bufstr);
             return(null);
        }      

        int gif = bufstr.indexOf(".gif\">");
        int xbm = bufstr.indexOf(".xbm\">");
        int end = gif;

        // The earlier of the two image links wins: if only one type appears it is used, and if
        // both appear the smaller index is taken.
        if (end == -1) 
        {
             if (xbm == -1) 
             {
                  Debug.out("PiconDB: No image found");
                  return(null);
             }
             end = xbm;
        }
        else if ( xbm >= 0 && xbm < gif) 
        {
             end = xbm;
        }  
        // Example: if ".gif\">" starts at 40, end becomes 44, just past "gif"; the nearest
        // "href=\"" before it, say at 20, gives start 26, and substring 26..44 is the bare link.
        end = end+4; // Include the .gif and .xbm for search keys
        int start = bufstr.lastIndexOf("href=\"", end);
        start = start+6;
        String gifurl = bufstr.substring(start,end);
        Debug.out("gifurl="+gifurl);
        return(gifurl);
    }


    public InputStream getInputStream(String urlstr)
                   throws IOException, MalformedURLException 
    {
      URL      url = null;
      URLConnection urlcon = null;
      InputStream istream  = null;

      try 
      {
        if(_DbProxy != null ) 
        {
           Debug.out("Access via "+_DbProxy+":"+_DbPort);
           // The whole search URL becomes the file part of a URL on the proxy host, so the request
           // sent to the proxy carries the absolute address.
           url = new URL("http", _DbProxy, _DbPort, urlstr);
        }
        else
        {
           url = new URL(urlstr);
        } 

        urlcon = url.openConnection();
        if (urlcon != null) 
        {
           urlcon.connect();
           istream = urlcon.getInputStream();
        }
        return(istream);
      }
      catch(MalformedURLException e) 
      {
        Debug.out("PiconDB.MalformedURLException: " + e.getMessage());
        Debug.out("PiconDB.getInputStream: MalformedURL - "+urlstr);
        throw e;
      }
      catch(IOException e) 
      {
         Debug.out("PiconDB.getInputStream: " + e.getMessage());
         Debug.out("PiconDB.getInputStream: Can not connect to server - "+urlstr);
         throw e;
      }
    }
}
