package com.ralnoro.svcs.remoting.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.AbstractClientHttpRequest;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * This class is a replacement for the {@link HttpComponentsClientHttpRequestFactory} class, which will
 * resolve the HTTP Host to use.
 *
 *
 * Creates {@link ClientHttpRequest} objects.
 * Allows to use a pre-configured {@link HttpClient} instance - potentially
 * with authentication, HTTP connection pooling, etc.
 *
 * @see HostConfigProxyResolver
 * @see CommonsClientHttpRequest
 * @see HttpComponentsClientHttpRequestFactory
 * @deprecated see org.springframework.http.client.HttpComponentsClientHttpRequestFactory
 */
@Deprecated
public class CommonsClientHttpRequestFactory extends HttpComponentsClientHttpRequestFactory
                                             implements InitializingBean {
    
    /** The logger. */
    private static final Logger LOGGER = LogManager.getLogger(CommonsClientHttpRequestFactory.class);

    /** The resolver. */
    private HostConfigProxyResolver resolver;

    /**
     * Instantiates a new commons client http request factory.
     */
    public CommonsClientHttpRequestFactory() {
        super();
        resolver = new HostConfigProxyResolver();
    }

    /**
     * Sets the resolver.
     *
     * @param resolver the new resolver
     */
    public void setResolver(HostConfigProxyResolver resolver) {
        this.resolver = resolver;
    }
    
    /**
     * Initializes a new HTTP client with proxy credentials, if they are set in the system properties.
     *
     * @see HttpClientBuilder
     */
    protected void initializeHttpClient() {
        // The http.* properties take precedence. https.proxyPassword is read only when
        // http.proxyUser is unset and https.proxyUser is set. For example, with only
        // https.proxyUser and https.proxyPassword set, those two are used.
        String proxyUser = System.getProperty("http.proxyUser");
        String proxyPass = System.getProperty("http.proxyPassword");
        if ( proxyUser == null) {
            proxyUser = System.getProperty("https.proxyUser");
            if ( null != proxyUser ) {
                proxyPass = System.getProperty("https.proxyPassword");
            }
        }
        // Realm and scheme always come from the http.* properties. A null value in the AuthScope
        // matches any realm or scheme.
        String proxyRealm = System.getProperty("http.proxyRealm");
        String proxyScheme = System.getProperty("http.proxyScheme");
        // Without a proxy user, the client stays as injected, or as the parent's default.
        if ( null != proxyUser) {
            // A null host and ANY_PORT make these credentials apply to any proxy host and port.
            AuthScope authscope = new AuthScope(null, AuthScope.ANY_PORT, proxyRealm, proxyScheme);
            Credentials credentials = new UsernamePasswordCredentials(proxyUser, proxyPass);
            CredentialsProvider provider = new BasicCredentialsProvider();
            provider.setCredentials(authscope, credentials);
            // Because this runs from afterPropertiesSet, it replaces any client already injected
            // through setHttpClient.
            this.setHttpClient(HttpClientBuilder.create().setDefaultCredentialsProvider(provider).build());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.http.client.HttpComponentsClientHttpRequestFactory#setHttpClient(org.apache.http .client.HttpClient)
     */
    @Autowired(required=false)
    @Override
    public void setHttpClient(@Qualifier("com.ralnoro.svcs.httpClient") HttpClient httpClient) {
        // Injection is optional. When no bean with this qualifier exists, the parent's default
        // client is kept.
        super.setHttpClient(httpClient);
    }

    /**
     * Creates the request.
     *
     * @param uri the uri
     * @param httpMethod the http method
     * @return the client http request
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
        // Null when the selector offers no HTTP proxy for the URI.
        HttpHost httpHost = this.resolver.getHttpHostForUri(uri);
        RequestConfig.Builder requestConfig = RequestConfig.copy(super.createRequestConfig(this.getHttpClient()));
        if (null == httpHost) {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("No http host found for " + uri.getPath());
            }
        } else {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("Using http host " + httpHost.toString() + " to execute request for " + uri.getPath());
            }
            requestConfig.setProxy(httpHost);
        }
        
        // The parent class maps the HTTP method and URI to the matching HttpComponents request.
        HttpUriRequest httpUriRequest = createHttpUriRequest(httpMethod, uri);
        // The proxy travels in the request's config, so the one client serves every request.
        ((HttpRequestBase) httpUriRequest).setConfig(requestConfig.build());
        return new CommonsClientHttpRequest(this.getHttpClient(), httpUriRequest);
    }

    /**
     * {@link ClientHttpRequest} implementation that uses an
     * HTTP client to execute requests.
     */
    private static class CommonsClientHttpRequest extends AbstractClientHttpRequest {
        
        /** The http client. */
        private final HttpClient httpClient;

        /** The http uri request. */
        private final HttpUriRequest httpUriRequest;
        
        /** The bufferedOutput. */
        private ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream();
        
        /* (non-Javadoc)
         * @see org.springframework.http.client.AbstractClientHttpRequest#getBodyInternal(org.springframework.http.HttpHeaders)
         */
        protected OutputStream getBodyInternal(HttpHeaders headers) throws IOException {
            // The caller's body is collected in memory and only sent when the request is executed.
            return this.bufferedOutput;
        }
        
        /* (non-Javadoc)
         * @see org.springframework.http.client.AbstractClientHttpRequest#executeInternal(org.springframework.http.HttpHeaders)
         */
        protected ClientHttpResponse executeInternal(HttpHeaders headers) throws IOException {
            // The whole body is in memory here. The Content-Length header is removed because the
            // byte array entity supplies its own length, and HttpClient rejects a request that
            // already carries that header.
            byte[] bytes = this.bufferedOutput.toByteArray();
                headers.remove("Content-Length");
                ClientHttpResponse result = executeInternal(headers, bytes);
            // Drops the buffer after execution. AbstractClientHttpRequest does not allow body
            // access or a second execute once executed.
            this.bufferedOutput = null;
            return result;
        }


        /**
         * Instantiates a new commons client http request.
         *
         * @param httpClient the http client
         * @param httpUriRequest the http uri request
         */
        CommonsClientHttpRequest(HttpClient httpClient, HttpUriRequest httpUriRequest) {
            this.httpClient = httpClient;
            this.httpUriRequest = httpUriRequest;
        }

        /* (non-Javadoc)
         * @see org.springframework.http.HttpRequest#getMethod()
         */
        public HttpMethod getMethod() {
            return HttpMethod.valueOf(this.httpUriRequest.getMethod());
        }

        /* (non-Javadoc)
         * @see org.springframework.http.HttpRequest#getURI()
         */
        public URI getURI() {
            return this.httpUriRequest.getURI();
        }


        /**
         * Copies the headers and the buffered body onto the request and executes it.
         */
        public ClientHttpResponse executeInternal(HttpHeaders headers, byte[] output) throws IOException {
            // Every value is added as its own header, so a multi-valued header is sent as repeated
            // headers.
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String headerName = entry.getKey();
                for ( String headerValue : entry.getValue() ) {
                    this.httpUriRequest.addHeader(headerName, headerValue);
                }
            }
            // A body is attached only to requests that can carry one, such as POST or PUT. For
            // other methods the buffered bytes are not sent.
            if ( this.httpUriRequest instanceof HttpEntityEnclosingRequest ) {
                HttpEntityEnclosingRequest httpEntityRequest = (HttpEntityEnclosingRequest) this.httpUriRequest;
                ByteArrayEntity httpEntity = new ByteArrayEntity(output);
                httpEntityRequest.setEntity(httpEntity);
                // The content type is also set on the entity, in addition to the copied header.
                MediaType mediaType = headers.getContentType();
                if ( null != mediaType ) {
                    httpEntity.setContentType(mediaType.toString());
                }
            }
            // The returned response holds the connection until close is called on the wrapper.
            HttpResponse httpResponse = this.httpClient.execute(this.httpUriRequest);

            return new CommonsClientHttpResponse(httpResponse);
        }

        /* (non-Javadoc)
         * @see org.springframework.http.client.AbstractHttpRequest#getMethodValue()
         */
        public String getMethodValue() {
            return this.httpUriRequest.getMethod();
        }
    }


    /**
     * {@link ClientHttpResponse} implementation that wraps
     * an {@link HttpResponse}.
     */
    private static class CommonsClientHttpResponse implements ClientHttpResponse {
        
        /** The logger for this class. **/
        private static final Logger LOGGER = LogManager.getLogger(CommonsClientHttpResponse.class);

        /** The http response. */
        private final HttpResponse httpResponse;

        /** The headers. */
        private HttpHeaders headers;

        /**
         * Instantiates a new commons client http response.
         *
         * @param httpResponse the http response
         */
        CommonsClientHttpResponse(HttpResponse httpResponse) {
            this.httpResponse = httpResponse;
        }

        /* (non-Javadoc)
         * @see org.springframework.http.client.ClientHttpResponse#getRawStatusCode()
         */
        public int getRawStatusCode() {
            // Works for any status code. getStatusCode throws IllegalArgumentException for codes
            // HttpStatus does not define.
            return this.httpResponse.getStatusLine().getStatusCode();
        }

        /* (non-Javadoc)
         * @see org.springframework.http.client.ClientHttpResponse#getStatusCode()
         */
        public HttpStatus getStatusCode() {
            return HttpStatus.valueOf(this.httpResponse.getStatusLine().getStatusCode());
        }

        /* (non-Javadoc)
         * @see org.springframework.http.client.ClientHttpResponse#getStatusText()
         */
        public String getStatusText() {
            return this.httpResponse.getStatusLine().getReasonPhrase();
        }

        /* (non-Javadoc)
         * @see org.springframework.http.HttpMessage#getHeaders()
         */
        public HttpHeaders getHeaders() {
            // Built once and cached. Repeated header names are kept as multiple values under one
            // key.
            if ( this.headers == null ) {
                this.headers = new HttpHeaders();
                for (Header header : this.httpResponse.getAllHeaders()) {
                    headers.add(header.getName(), header.getValue());
                }
            }
            return this.headers;
        }

        /* (non-Javadoc)
         * @see org.springframework.http.client.ClientHttpResponse#getBody()
         */
        public InputStream getBody() throws IOException {
            // Returns null when the response has no entity, for example for a HEAD request.
            HttpEntity entity = this.httpResponse.getEntity();
            InputStream inputStream = null;
            if ( null != entity ) {
                inputStream = entity.getContent();
            } 
            return inputStream;
        }

        /* (non-Javadoc)
         * @see org.springframework.http.client.ClientHttpResponse#close()
         */
        public void close() {
            // Only closeable responses are released. An IOException on close is logged, not
            // thrown.
            if (this.httpResponse instanceof CloseableHttpResponse)
            {
                CloseableHttpResponse closeableHttpResponse = (CloseableHttpResponse) this.httpResponse;
                try {
                    closeableHttpResponse.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Runs after Spring has injected properties, so proxy credentials from system properties
        // take effect last.
        initializeHttpClient();       
    }
}
