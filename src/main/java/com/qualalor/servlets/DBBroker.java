/*
 * Looks up a JNDI data source once at init and keeps it in a static field that the static
 * getConnection and freeConnection methods share, so init must run before they are used. Each
 * request borrows a connection, prints it to the console, writes a timestamped message and closes
 * it.
 */
package com.qualalor.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.sql.DataSource;

public class DBBroker  extends GenericServlet
{
	/**
	 * Stays null until init succeeds, so earlier getConnection calls throw NullPointerException.
	 */
	private static DataSource datasource=null;

  public DBBroker()
  {
    super();
  }
    public void init() throws ServletException  {
    	try{
	    	// Look up the container-managed pool and check that it hands out a connection
	    	InitialContext initialcontext=new InitialContext();
	    	datasource=(DataSource)initialcontext.lookup("testpool");
	    	Connection con=datasource.getConnection();
	    	System.out.println(con);
	    	freeConnection(con);
    	}
    	catch(Exception e)
    	{
    		// Only the message is kept, so the cause's stack trace is lost.
    		throw new ServletException(e.getMessage());
    	}
  }

  public static synchronized Connection getConnection()
      throws SQLException,ClassNotFoundException
  {
	  return datasource.getConnection();
  }
  public static synchronized void freeConnection(
      Connection connection)
  {
    // Free the connection
    try {
      // Close failures are only logged, so callers never see an exception here.
      connection.close();
    }
    catch (Exception e) {
      System.err.println(
          "DBBroker: Threw an exception closing a database" + " connection");
      e.printStackTrace();
    }
  }
  public void service(ServletRequest req,ServletResponse resp)throws ServletException, IOException {
	  try
	  {
	  	Connection con=getConnection();
	  	System.out.println(con);
	  	PrintWriter out=resp.getWriter();
	  	out.print("check console =====> "+System.currentTimeMillis());
	  	out.print("check console =====> sam ");
	  	freeConnection(con);
	  }
	  catch(Exception e)
	  {
		  // Errors are logged and rethrown, so the client gets an error.
		  e.printStackTrace();
		  throw new ServletException(e);
	  }
	  
  }
}
