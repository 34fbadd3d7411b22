/*
 * Sends a remote method call to one servlet as a POST body of Java serialization: two timing longs
 * from the previous call, the method signature, a parameter count and each parameter. The reply is
 * a gzip-compressed object stream holding two timing longs and then either the result or a
 * Throwable, which is rethrown. call reads one result per connection, while stream hands the
 * still-open reply to a StreamedQueryResult that reads rows lazily. Each instance keeps the
 * latency and throughput of its last call and sends them with the next request.
 */
package org.brametro.dice.domain.connection.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionUnckeckedException;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.io.BytesCounterInputStream;
import org.brametro.tools.io.BytesCounterOutputStream;
import org.brametro.handbook.domain.search.QueryResultRow;

/**
 * An HTTP client calling remote services by exchanging serialized Java objects.
 */
public class RemoteHttpClient {

    private static final Logger logger = Logger.getLogger( RemoteHttpClient.class );
    private final static String SERVLET_NAME
            =
            "connection";
    private URL servletUrl;
    /**
     * Set by call and sent as the first two longs of the next request from call or stream; both
     * are 0 until this instance has completed a call.
     */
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


    /**
     * @param serverRootUrl server root URL, like http[s]://servername[:port]/
     * @param servletContextPath context path of the servlets, like "dice" followed by the servlet
     *            version; the calls go to its "connection" servlet
     */
    public RemoteHttpClient( URL serverRootUrl, String servletContextPath ) throws DBConnectionException {
        try {
            this.servletUrl = new URL( serverRootUrl, servletContextPath + "/" + SERVLET_NAME );
        } catch( MalformedURLException e ) {
            throw new DBConnectionException( "Cannot construct URL", e );
        }
    }


    public String sendHello() throws DBConnectionException {
        try {
            // The unchecked failure from call becomes a checked DBConnectionException whose
            // message is the servlet URL, so the caller can see which server was tried.
            return (String)call( "hello()" );
        } catch( DBConnectionUnckeckedException e ) {
            throw new DBConnectionException( servletUrl.toExternalForm(), e.getCause() );
        }
    }


    /**
     * Calls the remote method with the given signature and parameters and returns its result,
     * typed as the caller expects it (a result of another type fails with ClassCastException where
     * it is used).
     * A Throwable returned by the server is rethrown wrapped in a DBConnectionUnckeckedException.
     */
    @SuppressWarnings( "unchecked" )
    public <T> T call( String methodSignature
            , Serializable... parameters ) throws DBConnectionUnckeckedException {
        try {
            logger.debug( "call " + methodSignature );
            // A new connection for every call; setDoOutput makes the request a POST that carries
            // the serialized body, and turning off caches prevents a stored reply from being
            // reused.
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
            // The server receives the previous call's latency and throughput; the first call of an
            // instance sends 0 and 0.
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
            // Closing the output ends the request body; this must happen before getInputStream,
            // which sends the request and waits for the reply.
            out.close();
            long t2 = System.nanoTime();
            // Counted beneath the object stream, so this is the size of the serialized body,
            // stream header included.
            long bytesSent = outCounter.getBytesWritten();

            /* --------------------------------------------------------------
             * Stage 2: Read object from HTTP stream.
             * Response is two timing longs followed by the result object.
             */
            BytesCounterInputStream isCounter
                    =
                    new BytesCounterInputStream( con.getInputStream() );
            // The GZIPInputStream constructor already reads the gzip header and blocks until reply
            // data arrives; t3 is taken after it so that wc covers the wait for the reply.
            GZIPInputStream unzipperIs
                    = new GZIPInputStream( isCounter, 32000 );
            long t3 = System.nanoTime();
            ObjectInputStream in = new ObjectInputStream( unzipperIs );
            // The two longs from the server are used only to subtract from the measured time.
            long rs = in.readLong();
            long es = in.readLong();
            Serializable result = (Serializable)in.readObject();
            in.close();
            System.nanoTime();
            // Counted beneath the gzip decoder, so this is the compressed size received.
            long bytesRecv = isCounter.getBytesRead();

            /* --------------------------------------------------------------
             * Stage 3: Update statistics.
             */
            long sc = t2 - t1; // HTTP send cost
            long wc = t3 - t2; // Wait cost
            // Half the measured time less the server-reported times. Example: sc = 4,000 ns, wc =
            // 10,000 ns, rs = 2,000 and es = 6,000 give (4,000 + 10,000 - 2,000 - 6,000) / 2 =
            // 3,000 ns.
            long latency = (sc + wc - rs - es)/2;

            // Bytes per second: multiplying by 1e9 before dividing keeps integer precision, so
            // 2,000 bytes over sc = 1,000,000 ns give 2,000,000.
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
                // A Throwable reply means the remote method failed; it becomes the cause, so
                // callers see the server-side exception.
                throw new DBConnectionUnckeckedException( "Cannot call "
                        + methodSignature, (Throwable)result );
            }
            return (T)result;
        } catch( ClassNotFoundException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        } catch( StreamCorruptedException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        } catch( IOException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        }
    }


    /**
     * Calls a remote search whose rows are streamed back. The request is the one of call. The
     * response (gzip, object stream) is the two timing longs, then the list of the result columns,
     * then each row as a QueryResultRow, then null. A Throwable in place of the columns or of a row
     * is rethrown wrapped in a DBConnectionUnckeckedException. The rows are read from the
     * connection once, when first asked for, and kept; close() ends the reading.
     */
    @SuppressWarnings( "unchecked" )
    public DiceQueryResult stream( String methodSignature, DiceQuery query, DiceQueryColumns columns )
            throws DBConnectionUnckeckedException {
        // Declared outside the try so that finally can close it on every failure path; it is set
        // to null once the result owns it.
        ObjectInputStream in = null;
        try {
            logger.debug( "stream " + methodSignature );
            URLConnection con = servletUrl.openConnection();
            con.setDoInput( true );
            con.setDoOutput( true );
            con.setUseCaches( false );
            con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );

            ObjectOutputStream out = new ObjectOutputStream( con.getOutputStream() );
            out.writeLong( lastRequestLatency );
            out.writeLong( lastRequestThroughput );
            out.writeObject( methodSignature );
            // Always two parameters, the query and then the columns, using the same framing as
            // call.
            out.writeInt( 2 );
            out.writeObject( query );
            out.writeObject( columns );
            out.flush();
            out.close();

            in = new ObjectInputStream( new GZIPInputStream( con.getInputStream(), 32000 ) );
            // The timing longs are read and dropped; stream updates neither statistic, so the next
            // request still sends those of the last call.
            in.readLong();
            in.readLong();
            Object first = in.readObject();
            if( first instanceof Throwable ){
                throw new DBConnectionUnckeckedException( "Cannot call "
                        + methodSignature, (Throwable)first );
            }
            // From here on the result owns the open stream; setting in to null keeps the finally
            // block from closing it.
            StreamedQueryResult result = new StreamedQueryResult( methodSignature, (List<Column>)first, in );
            in = null;
            return result;
        } catch( ClassNotFoundException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        } catch( IOException e ) {
            throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
        } finally {
            closeQuietly( in );
        }
    }


    /**
     * Close failures are logged at debug level and swallowed, so they never replace a result or an
     * exception already being thrown.
     */
    private static void closeQuietly( ObjectInputStream in ) {
        if( in != null ){
            try {
                in.close();
            } catch( IOException e ) {
                logger.debug( "close failed", e );
            }
        }
    }


    /**
     * Result of stream: the rows are read from the connection once, on the first getRows or
     * iterator, and kept to be read again.
     */
    private static class StreamedQueryResult implements DiceQueryResult {

        private static final long serialVersionUID = 4920538032656433989L;

        private final String methodSignature;
        private final List<Column> columns;
        /**
         * Transient: a serialized copy has no stream, so getRows on that copy returns the rows
         * already read or, if none were read, an empty list.
         */
        private transient ObjectInputStream in;
        /**
         * Null until the first getRows; after that the same list is returned every time.
         */
        private List<Map<Column, Comparable>> rows = null;

        StreamedQueryResult( String methodSignature, List<Column> columns, ObjectInputStream in ) {
            this.methodSignature = methodSignature;
            this.columns = columns;
            this.in = in;
        }

        @Override
        public List<Column> getColumns() {
            return columns;
        }

        @Override
        @SuppressWarnings( { "unchecked", "rawtypes" } )
        public List<Map<Column, Comparable>> getRows() {
            if( rows == null ){
                List<Map<Column, Comparable>> read = new ArrayList<Map<Column, Comparable>>();
                // If the stream is already closed, reading is skipped and the list stays empty. If
                // readRow throws partway through, rows stays null and the stream is closed, so a
                // later call returns an empty list.
                for( QueryResultRow row = in == null ? null : readRow(); row != null; row = readRow() ){
                    read.add( (Map)row );
                }
                rows = read;
            }
            return rows;
        }

        @Override
        @SuppressWarnings( { "unchecked", "rawtypes" } )
        public Iterator<QueryResultRow> iterator() {
            return (Iterator)getRows().iterator();
        }

        /**
         * @return the next row, or null at the end, where the connection is closed
         */
        private QueryResultRow readRow() {
            try {
                // Each object read is a row, a null end marker or a Throwable; every path except a
                // row closes the stream.
                Object o = in.readObject();
                if( o == null ){
                    close();
                    return null;
                }
                if( o instanceof Throwable ){
                    close();
                    throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, (Throwable)o );
                }
                return (QueryResultRow)o;
            } catch( ClassNotFoundException e ) {
                close();
                throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
            } catch( IOException e ) {
                close();
                throw new DBConnectionUnckeckedException( "Cannot call " + methodSignature, e );
            }
        }

        @Override
        public void close() {
            // Setting in to null makes later getRows calls treat the stream as finished instead of
            // reading from a closed stream.
            closeQuietly( in );
            in = null;
        }
    }

}
