/*
 * Checks that DBBroker's init throws before "testpool" is bound, then starts embedded Jetty on the
 * webapp and checks that pooled connections are closed when freed, that null is accepted, that the
 * servlet's page has the expected text, that no connection stays active, and that requests fail
 * once the pool is disposed.
 */
package com.qualalor.servlets;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.Scanner;

import javax.naming.InitialContext;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.Test;

public class DBBrokerTest
{
	@Test
	public void servesPooledConnectionsFromTestpool() throws Exception
	{
		try {
			new DBBroker().init();
			fail("testpool found before any server bound it");
		}
		catch (ServletException e) {
		}
		// Port 0 lets Jetty pick a free port, which the test reads back from getURI.
		Server server=new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		try {
			JdbcConnectionPool pool=(JdbcConnectionPool)new InitialContext().lookup("testpool");
			Connection con=DBBroker.getConnection();
			assertFalse(con.isClosed());
			DBBroker.freeConnection(con);
			assertTrue(con.isClosed());
			DBBroker.freeConnection(null);
			URL url=new URL("http://localhost:"+server.getURI().getPort()+"/DBBroker");
			// The "\\A" delimiter makes next() return the whole response body as one token.
			String text=new Scanner(url.openStream()).useDelimiter("\\A").next();
			assertTrue(text, text.matches("check console =====> \\d+check console =====> sam "));
			assertEquals("init and request hand their connections back", 0, pool.getActiveConnections());
			pool.dispose();
			try {
				// With the pool disposed, the servlet's error response makes openStream throw
				// IOException.
				url.openStream();
				fail("request answered without a connection");
			}
			catch (IOException e) {
			}
		}
		finally {
			server.stop();
		}
	}
}
