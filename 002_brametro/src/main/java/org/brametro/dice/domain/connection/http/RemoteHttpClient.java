package org.brametro.dice.domain.connection.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionUnckeckedException;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.io.BytesCounterInputStream;
import org.brametro.tools.io.BytesCounterOutputStream;

/**
 * An HTTP client calling remote services by exchanging serialized Java objects.
 */
public class RemoteHttpClient {

    private static final Logger logger = Logger.getLogger( RemoteHttpClient.class );
    private final static String SERVLET_NAME
            =
            "connection";
    private URL servletUrl;
    private long lastRequestLatency = 0;
    private long lastRequestThroughput = 0;


    public RemoteHttpClient( URL serverRootUrl ) throws DBConnectionException {
        try {
            this.servletUrl = new URL( serverRootUrl
                    , "dice" + Versions.getVersionServlet() + "/" + SERVLET_NAME );
        } catch( MalformedURLException e ) {
            throw new DBConnectionException( "Cannot construct URL", e );
        }
    }


    public String sendHello() throws DBConnectionException {
        try {
            return (String)call( "hello()" );
        } catch( DBConnectionUnckeckedException e ) {
            throw new DBConnectionException( servletUrl.toExternalForm(), e.getCause() );
        }
    }


    /**
     * Calls the remote method with the given signature and parameters and returns its result.
     * A Throwable returned by the server is rethrown wrapped in a DBConnectionUnckeckedException.
     */
    public Serializable call( String methodSignature
            , Serializable... parameters ) throws DBConnectionUnckeckedException {
        try {
            logger.debug( "call " + methodSignature );
            URLConnection con = servletUrl.openConnection();
            con.setDoInput( true );
            con.setDoOutput( true );
            con.setUseCaches( false );
            con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );

            /* --------------------------------------------------------------
             * Stage 1: Send object to HTTP stream.
             */
            long t1 = System.nanoTime();
            BytesCounterOutputStream outCounter
                    =
                    new BytesCounterOutputStream( con.getOutputStream() );
            ObjectOutputStream out
                    =
                    new ObjectOutputStream( outCounter );
            out.writeLong( lastRequestLatency );
            out.writeLong( lastRequestThroughput );
            out.writeObject( methodSignature );
            out.writeInt( parameters.length );
            for( int i = 0;
                 i < parameters.length;
                 i++ ){
                out.writeObject( parameters[i] );
            }
            out.flush();
            out.close();
            long t2 = System.nanoTime();
            long bytesSent = outCounter.getBytesWritten();

            /* --------------------------------------------------------------
             * Stage 2: Read object from HTTP stream.
             * Response is two timing longs followed by the result object.
             */
            BytesCounterInputStream isCounter
                    =
                    new BytesCounterInputStream( con.getInputStream() );
            GZIPInputStream unzipperIs
                    = new GZIPInputStream( isCounter, 32000 );
            long t3 = System.nanoTime();
            ObjectInputStream in = new ObjectInputStream( unzipperIs );
            long rs = in.readLong();
            long es = in.readLong();
            Serializable result = (Serializable)in.readObject();
            in.close();
            System.nanoTime();
            long bytesRecv = isCounter.getBytesRead();

            /* --------------------------------------------------------------
             * Stage 3: Update statistics.
             */
            long sc = t2 - t1; // HTTP send cost
            long wc = t3 - t2; // Wait cost
            long latency = (sc + wc - rs - es)/2;

            long throughputSend = 1000000000L * bytesSent / sc;
            long throughputRecv = 1000000000L * bytesRecv / sc;
            if( logger.isDebugEnabled() ){
                logger.debug( "   Latency : "+latency+ " ns" );
                logger.debug( "     Bytes : sent="+BytesToolbox.formatBytesCount(bytesSent)+", "
                        +"recv="+BytesToolbox.formatBytesCount(bytesRecv)  );
            }
            lastRequestLatency = latency;
            lastRequestThroughput = throughputRecv;

            /* --------------------------------------------------------------
             * Done.
             */
            if( result instanceof Throwable ){
                throw new DBConnectionUnckeckedException( "Cannot call "
                        + methodSignature, (Throwable)result );
            }
            return result;
        } catch( ClassNotFoundException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        } catch( StreamCorruptedException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        } catch( IOException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        }
    }

}
