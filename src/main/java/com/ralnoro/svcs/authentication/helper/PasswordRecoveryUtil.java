package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.framework.commons.util.HttpClientResponseRetriever;
import com.ralnoro.framework.commons.util.ResponseRetriever;
import com.ralnoro.iom.orb.AuthenticationTicketFactory;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.util.BASE64;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A utility class used to recover the clear-text password associated with a
 * user that is stored in an AuthenticationToken.
 * <p>
 * The clear-text password can be recovered only through Logon Manager. For
 * example, the clear-text password associated with a CAS authentication ticket
 * can be recovered by accessing the clear-pass URL endpoint, passing the CAS
 * proxy ticket in the URL. The clear pass URL endpoint is a Logon Manager
 * service that returns the clear-text password in the response is the proxy
 * ticket is valid. In addition to the proxy ticket, a salt and other
 * information about encoding/encryption is also passed in the URL. This
 * additional information is necessary for the helper class to decode/decrypt
 * and otherwise parse the response and obtain the clear-text password.
 * </p>
 * <p>
 * In order to pass the additional information to the clear-pass URL endpoint,
 * we must construct and add query parameters. A set of configuration parameters
 * defined below determine what query parameters will be included for the
 * service call. The default for the security parameter is <i>encrypt</i>, which
 * means that encryption/decryption will be performed on the clear text password
 * obtained from confidence. To support other approaches for recovering the
 * clear-text password, the user may set security to <i>none</i> for no
 * encoding/encryption or to <i>encode</i> for encoding using base64 and a
 * simple XOR algorithm. When the security attribute is set to <i>none</i>, the
 * PasswordRecoveryUtil retrieves the clear-text password and sets the
 * com.ralnoro.services.connection.auth.password property returned by
 * recoverUserNameAndPassword() to the unaltered clear-text password retrieved
 * from confidence. When the security attribute is set to <i>encode</i>, we
 * encode the clear-text user name and password returned by the clear-pass URL
 * endpoint using base64 and a simple XOR algorithm. When the security attribute
 * is set to <i>encrypt</i>, we encrypt the clear-text user name and password
 * associated with an authentication ticket using a public key and standard
 * cipher.
 * </p>
 * <p>
 * See the method documentation for <tt>com.ralnoro.svcs.authentication.filter.CasViaIomAuthenticationFilter</tt>
 * for a listing of password storage options based on the logon-manager
 * configuration properties configured in that application. Of the options
 * listed, only the <b>casOnly</b> regime option does not use the
 * PasswordRecoveryUtil.
 * </p>
 *
 * <h3>Configuration</h3>
 *
 * This is a list of the tunable system properties and their default values.
 *
 * <table border="1" cellpadding="2">
 * <tr>
 * <th align="left">name</th>
 * <th align="left">default</th>
 * <th align="left">description</th>
 * </tr>
 * <tr>
 * <td valign="top">com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil.security</td>
 * <td valign="top">encrypt</td>
 * <td>If <i>none</i>, the clear text password is stored and transferred across
 * the wire as clear text. If <i>encode</i>, the password is stored and
 * transferred across the wire in an encoded form. If <i>encrypt</i> (the
 * default), the password is stored and transferred across the wire in
 * encrypted form.</td>
 * </tr>
 * <tr>
 * <td valign="top">com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil.prngAlgorithm</td>
 * <td valign="top">SHA1PRNG</td>
 * <td>the name of the algorithm to use to generate a random number generator</td>
 * </tr>
 * <tr>
 * <td valign="top">com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil.encoding</td>
 * <td valign="top">sas002</td>
 * <td>the encoding to apply to the clear text password - either <i>sas000</i>,
 * <i>sas001</i>, or <i>sas002</i></td>
 * </tr>
 * <tr>
 * <td valign="top">com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil.pkcsAlgorithm</td>
 * <td valign="top">RSA</td>
 * <td>the name of the algorithm to use to generate a public key - standard key
 * algorithms - currently DH, DSA and RSA</td>
 * </tr>
 * <tr>
 * <td valign="top">com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil.pkcsKeySize</td>
 * <td valign="top">2048</td>
 * <td>the key size to use to generate a public key</td>
 * </tr>
 * <tr>
 * <td valign="top">com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil.cipherTransform</td>
 * <td valign="top">RSA/ECB/OAEPWithSHA-1AndMGF1Padding</td>
 * <td>the name of the cipher transform to use to decrypt the recovered
 * password</td>
 * </tr>
 * </table>
 *
 */
public class PasswordRecoveryUtil implements InitializingBean {

	// allowable security attribute values
	public static final String SECURITY_ENCRYPT = "encrypt";
	public static final String SECURITY_ENCODE = "encode";
	public static final String SECURITY_NONE = "none";

	/**
	 * The default security value.
	 */
	public static final String DEFAULT_SECURITY = SECURITY_ENCRYPT;

	/**
	 * The default algorithm used to generate a random number generator.
	 */
	public static final String DEFAULT_PRNG_ALGORITHM = "SHA1PRNG";

	/**
	 * The default encoding.
	 */
	public static final String DEFAULT_ENCODING = "sas002";

	/**
	 * The default algorithm used to generate a public key.
	 */
	public static final String DEFAULT_PKCS_ALGORITHM = "RSA";

	/**
	 * The default key size used to generate a public key.
	 */
	public static final int DEFAULT_PKCS_KEY_SIZE = 2048;

	/**
	 * The default cipher transform name.
	 */
	public static final String DEFAULT_CIPHER_TRANSFORM = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

	/**
	 * The default url suffix for the clear pass service relative to the logon
	 * manager installation.
	 */
	public static final String DEFAULT_CLEAR_PASS_URL_SUFFIX = "/clearPass";

	/**
	 * xml tag that indicates a clear pass failure occurred.
	 */
	private static final String _clearPassFailure = "cas:clearPassFailure";

	/**
	 * xml tag that identifies the user name in a clear pass success elt.
	 */
	private static final String _clearPassUser = "cas:user";

	/**
	 * xml tag that identifies the credentials in a clear pass success elt.
	 */
	private static final String _clearPassCredentials = "cas:credentials";

	/**
	 * tag that identifies encrypted credential string.
	 */
	private static final String _clearPassEncryptTag = "{sas-clearpass-encrypt}";

	/**
	 * the logger for this class.
	 */
	private static final Logger _logger = LogManager.getLogger(PasswordRecoveryUtil.class);

	/**
	 * the character set used in decrypting credential strings.
	 */
	private static final Charset _utf8 = Charset.forName("utf8");

	private ResponseRetriever _responseRetriever = new HttpClientResponseRetriever();

	/**
	 * Generates URLs to the Logon Manager service.
	 */
	private UrlGeneratorInterface _urlGenerator;

	/**
	 * The URL suffix for the clearPass service, relative to the logon manager
	 * install. This provides reasonable default behavior for the clear pass url
	 * if it is not set. The url suffix is concatenated with the logon manager
	 * url and the security parameters to form the full clear pass url.
	 */
	private String _clearPassSuffix = DEFAULT_CLEAR_PASS_URL_SUFFIX;

	/**
	 * A fixed, full url to the clear pass service. This must be a complete url
	 * to the web path to the clear pass scr process. This is an override to the
	 * default behavior of composing the url from the logon manager install
	 * location and an suffix. If this is set, the url is used in place of the
	 * logon manager install location, suffix pair. If this is not set, the url
	 * is generated from the logon manager install location and the url suffix.
	 */
	private String _clearPassUrl;

	/**
	 * open security - either <i>encrypt</i>, <i>encode</i> or <i>none</i>
	 */
	private String _security;
	/**
	 * the algorithm used to generate a random number generator
	 */
	private String _prngAlgorithm;
	/**
	 * the password format
	 */
	private String _encoding;
	/**
	 * the algorithm used to generate a public key
	 */
	private String _pkcsAlgorithm;
	/**
	 * the key size used to generate a public key
	 */
	private Integer _pkcsKeySize;
	/**
	 * the name of the cipher transform to apply to the clear password
	 */
	private String _cipherTransform;
	/**
	 * the random number generator used to create the private key
	 */
	private SecureRandom _prng;
	/**
	 * the public/private key pair used to encrypt the clear password
	 */
	private KeyPair _keyPair;

	/**
	 * Sets the helper instance that the utility uses to generate the urls to
	 * other logon manager services.
	 *
	 * @param urlGenerator
	 *            an instance of a UrlGeneratorInterface
	 */
	@Autowired(required = false)
	public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
		_urlGenerator = urlGenerator;
	}

	/**
	 * Sets the url suffix for the clear pass service relative to the location
	 * of the logon manager install.
	 *
	 * @param clearPassSuffix
	 *            the url suffix for the clear pass service
	 */
	public void setClearPassSuffix(String clearPassSuffix) {
		_clearPassSuffix = clearPassSuffix;
	}

	/**
	 * Sets a fixed, full url to the clear pass service. This must be a complete
	 * url to the web path to the clear pass scr process. This is an override to
	 * the default behavior of composing the url from the logon manager install
	 * location and an suffix. If this is set, the url is used in place of the
	 * logon manager install location, suffix pair.
	 *
	 * @param clearPassUrl
	 */
	public void setClearPassUrl(String clearPassUrl) {
		_clearPassUrl = clearPassUrl;
	}

	/**
	 * Sets the strategy used to retrieve responses from the server. Useful for
	 * configuring timeouts and other connection settings. By default uses a
	 * HttpClientResponseRetriever with default values.
	 * 
	 * @param responseRetriever
	 *            an instance of ResponseRetriever
	 */
	public void setResponseRetriever(ResponseRetriever responseRetriever) {
		_responseRetriever = responseRetriever;
	}

	/**
	 * Sets the open security value, which controls whether the clear password
	 * is returned as clear text, in an encoded form or in encrypted form.
	 *
	 * @param security
	 *            the open security, either <i>none</i>, <i>encode</i> or
	 *            <i>encrypt</i>
	 */
	public void setSecurity(String security) {
		_security = security;
	}

	/**
	 * Sets the algorithm used to generate a random number generator.
	 *
	 * @param prngAlgorithm
	 *            the algorithm used to generate a random number generator
	 */
	public void setPrngAlgorithm(String prngAlgorithm) {
		_prngAlgorithm = prngAlgorithm;
	}

	/**
	 * Sets the encoding for the clear password.
	 *
	 * @param encoding
	 *            the encoding for the clear password
	 */
	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	/**
	 * Sets the algorithm used to generate a public key.
	 *
	 * @param pkcsAlgorithm
	 *            the algorithm used to generate a public key
	 */
	public void setPkcsAlgorithm(String pkcsAlgorithm) {
		_pkcsAlgorithm = pkcsAlgorithm;
	}

	/**
	 * Sets the key size used to generate a public key.
	 *
	 * @param pkcsKeySize
	 *            the key size used to generate a public key
	 */
	public void setPkcsKeySize(int pkcsKeySize) {
		_pkcsKeySize = pkcsKeySize;
	}

	/**
	 * Sets the cipher transform used to encrypt/decrypt the clear password.
	 *
	 * @param cipherTransform
	 *            the cipher transform used to encrypt/decrypt the clear
	 *            password
	 */
	public void setCipherTransform(String cipherTransform) {
		_cipherTransform = cipherTransform;
	}

	/**
	 * Sets the random number generator used to create the public/private key
	 * pair.
	 *
	 * @param prng
	 *            the random number generator
	 */
	public void setPrng(SecureRandom prng) {
		_prng = prng;
	}

	/**
	 * Sets the public/private key pair.
	 *
	 * @param keyPair
	 *            the public/private key pair
	 */
	public void setKeyPair(KeyPair keyPair) {
		_keyPair = keyPair;
	}

	/**
	 * Configures the clear password utility by lazy loading various
	 * encryption/decryption attributes and validating the security attribute.
	 *
	 * @throws Exception
	 *             if configuration fails
	 */
	public void afterPropertiesSet() throws Exception {
		// Checks the security mode once at startup and creates what that mode needs, so no request
		// pays for creating the generator or the key pair. "none" creates nothing. Any value other
		// than the three constants fails startup here instead of failing later in
		// getSecurityParameters.
		String security = getSecurity();
		// if security is none, no encryption or encoding
		if (!SECURITY_NONE.equals(security)) {
			getRandomNumberGenerator();
			// if security is encode, encoding only
			if (SECURITY_ENCODE.equals(security)) {
				getEncoding();
			} else if (SECURITY_ENCRYPT.equals(security)) {
				getKeyPair(); // will generate key pair if necessary
				getCipherTransform();
			} else {
				throw new IllegalArgumentException("security attribute value " + security + " is not supported");
			}
		}
	}

	/**
	 * Recovers the password associated with the current user. This method must
	 * be executed from a thread with a SecurityContext that is populated and
	 * associated with a AuthenticationToken instance.
	 *
	 * @return the recovered clear-text password
	 * @throws IllegalStateException
	 *             if thread SecurityContext is not populated or recovery fails
	 * @see javax.security.auth.Subject#getPrivateCredentials()
	 * @deprecated Use {@link #recoverUserNameAndPassword(SecurityContext)}
	 *             instead.
	 */
	@Deprecated
	public String recoverPassword() {
		SecurityContext ctx = SecurityContextHolder.getContext();
		// This variant checks for an empty context itself. The SecurityContext overload below
		// reads ctx.getAuthentication() without a null check.
		if ((ctx == null) || (ctx.getAuthentication() == null)) {
			throw new IllegalStateException(
					"SecurityContextHolder is not populated. There must be a SecurityContext for the user in order to retrieve the user's password.");
		}
		return recoverPassword(ctx);
	}

	/**
	 * Recovers the password associated with the specified security context.
	 * This method must be executed from a thread with a SecurityContext that is
	 * populated and associated with a AuthenticationToken instance.
	 *
	 * @param ctx
	 *            the security context
	 * @return the recovered clear-text password
	 * @throws IllegalStateException
	 *             if thread SecurityContext is not populated or recovery fails
	 * @see javax.security.auth.Subject#getPrivateCredentials().
	 * @deprecated Use
	 *             {@link #recoverUserNameAndPassword(SecurityContext)} instead.
	 */
	@Deprecated
	public String recoverPassword(SecurityContext ctx) {
		PasswordCredential cred = recoverUserNameAndPassword(ctx);
		return cred != null ? cred.getPassword() : null;
	}

	/**
	 * Recovers the user name and password associated with the specified security
	 * context and returns a PasswordCredential object that contains the user name
	 * and password. This method must be executed from a thread with a
	 * SecurityContext that is populated and associated with a AuthenticationToken
	 * instance.
	 *
	 * @param ctx
	 *            the security context
	 * @return a PasswordCredential with .getUserName() equal to the recovered
	 *         clear-text user name and .getPassword() equal to the recovered
	 *         clear-text password
	 * @throws IllegalStateException
	 *             if thread SecurityContext is not populated or recovery fails
	 * @see javax.security.auth.Subject#getPrivateCredentials().
	 */
	public PasswordCredential recoverUserNameAndPassword(SecurityContext ctx) {
		// A non-CAS token returns null, not an exception, so callers must treat null as "password
		// not recoverable".
		Authentication token = ctx.getAuthentication();
		String name = token.getName();
		if (!(token instanceof CasAuthenticationToken)) {
			_logger.debug("Cannot recover password for " + name + ". Authentication token type is not supported: "
					+ token.getClass().getName());
			return null;
		}

		CasAuthenticationTokenTicketFactory ticketFactory = new CasAuthenticationTokenTicketFactory(
				(CasAuthenticationToken) token);
		return recoverUserNameAndPassword(ticketFactory, name);
	}

	/**
	 * Recovers the password from server using the authentication ticketFactory
	 * and name to obtain authorization.
	 *
	 * @param ticketFactory
	 *            the authentication ticket factory
	 * @param name
	 *            the name of the user associated with the authentication token
	 * @return the recovered clear-text password
	 * @throws IllegalStateException
	 *             if thread SecurityContext is not populated or recovery fails
	 * @see javax.security.auth.Subject#getPrivateCredentials().
	 * @deprecated Use
	 *             {@link #recoverUserNameAndPassword(AuthenticationTicketFactory, String)}
	 *             instead.
	 */
	@Deprecated
	protected String recoverPassword(AuthenticationTicketFactory ticketFactory, String name) {
		PasswordCredential cred = recoverUserNameAndPassword(ticketFactory, name);
		return cred != null ? cred.getPassword() : null;
	}

	/**
	 * Recovers the user name and password from server using the authentication
	 * ticketFactory and name to obtain authorization and returns a
	 * {@link PasswordCredential} object that contains the user name and password.
	 *
	 * @param ticketFactory
	 *            the authentication ticket factory
	 * @param name
	 *            the name of the user associated with the authentication token
	 * @return a {@link PasswordCredential} with .getUserName() equal to the
	 *         recovered clear-text user name and .getPassword() equal to the
	 *         recovered clear-text password
	 * @throws IllegalStateException
	 *             if thread SecurityContext is not populated or recovery fails
	 */
	protected PasswordCredential recoverUserNameAndPassword(AuthenticationTicketFactory ticketFactory, String name) {
		// A fresh salt is generated for every request. The response is only accepted as salted
		// with this exact value, and the same value is needed again in revealCredential.
		_logger.debug("Attempting to recover password for " + name);

		// generate a salt to encrypt the clear password in the response
		String salt = getSalt();

		// create the query string to pass open security details to clear pass
		String param = getSecurityParameters(salt);
		// A non-empty parameter string means the generated URL already has a query string. The
		// ticket is then joined with "&" instead of "?".
		int paramL = param.length();

		// generate the clear pass url
		String clearPassUrl = (_clearPassUrl != null)
				? ((paramL > 0) ? _clearPassUrl + "?" + param : _clearPassUrl)
				: _urlGenerator.generateInternalUrl("Logon Manager 9.4",
				_clearPassSuffix, param);

		// get a proxy ticket for the clear pass service
		String ticket = ticketFactory.acquireServiceTicket(clearPassUrl);
		// A missing proxy ticket is not an error; the caller gets null.
		if (ticket == null) {
			_logger.debug("Cannot generate a proxy ticket for " + name);
			return null;
		}

		// create the clear pass request string
		String request = clearPassUrl + ((paramL > 0) ? "&" : "?") + "ticket=" + urlEncode(ticket);

		String body = null;
		try {
			_logger.debug("Sending password recovery request for " + name + " to " + clearPassUrl);
			URL requestUrl = new URL(request);
			// Transport failures are rethrown unchecked. Parse failures and clearPassFailure
			// replies are also thrown as IllegalStateException, so a single catch covers every
			// failed recovery.
			body = _responseRetriever.getResponseFromServer(requestUrl);
		} catch (IOException ioe) {
			_logger.debug("Failed to recover password for " + name, ioe);
			throw new IllegalStateException(ioe);
		}

		// parse the clear pass server response
		return revealCredential(parseClearPassResponse(body, name), salt);
	}

	/**
	 * Returns the PasswordCredential obtained from parsing the clear pass xml
	 * response.
	 *
	 * @param body
	 *            the clear pass xml response.
	 * @param name
	 *            the name of the user associated with the authentication token
	 * @return the clear pass password credential
	 */
	private PasswordCredential parseClearPassResponse(String body, String name) {
		// A null or whitespace-only body counts as "nothing to recover" and gives null, not an
		// error.
		if ((body == null) || (body.trim().length() == 0)) {
			_logger.debug("Attempt to recover password for " + name + " got empty response.");
			return null;
		}

		// get XML document builder
		DocumentBuilder docBuilder = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so the response cannot pull in external entities
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			_logger.debug("Failed to recover password for " + name, e);
			throw new IllegalStateException(e);
		}

		// generate XML document object
		StringReader reader = new StringReader(body);
		InputSource input = new InputSource(reader);
		Document doc = null;
		try {
			doc = docBuilder.parse(input);
		} catch (SAXException saxe) {
			_logger.debug("Failed to recover password for " + name, saxe);
			throw new IllegalStateException(saxe);
		} catch (IOException ioe) {
			_logger.debug("Failed to recover password for " + name, ioe);
			throw new IllegalStateException(ioe);
		}

		// get user name and password nodes
		Node root = doc.getDocumentElement();
		// Both elements must be present, or the call throws. If both are blank, the result is
		// null. If only one is blank, a credential is still returned.
		String userName = extractNode(root, name, _clearPassUser);
		String password = extractNode(root, name, _clearPassCredentials);
		if ((userName == null) || (password == null)) {
			String msg = "Failed to recover user name and password for " + name;
			_logger.debug(msg);
			throw new IllegalStateException(msg);
		}

		if ((userName.trim().length() <= 0) && (password.trim().length() <= 0)) {
			return null;
		}

		return new PasswordCredential(userName, password);
	}

	/**
	 * Retrieves the contents of the specified credential node from the clear pass
	 * xml document.
	 *
	 * @param node
	 *            the name of the root node for the xml document
	 * @param name
	 *            the name of the user associated with the authentication token
	 * @param element
	 *            the name of the credential node (user name or password) to
	 *            retrieve
	 * @return the contents of the credential node
	 */
	private String extractNode(Node node, String name, String element) {
		// Names are compared as written, prefix included, so the response must use the literal
		// "cas:" prefix. The search is depth-first and returns the first match in document order.
		// A clearPassFailure element reached before the wanted element aborts the search with that
		// element's text.
		String nodeName = node.getNodeName();
		if (element.equals(nodeName)) {
			return node.getTextContent();
		} else if (_clearPassFailure.equals(nodeName)) {
			String msg = "Failed to recover password for " + name + ". " + node.getTextContent();
			_logger.debug(msg);
			throw new IllegalStateException(msg);
		} else {
			NodeList childNodeList = node.getChildNodes();
			int childNodeListL = childNodeList.getLength();
			for (int i = 0; i < childNodeListL; i++) {
				Node childNode = childNodeList.item(i);
				String content = extractNode(childNode, name, element);
				if (content != null) {
					return content;
				}
			}
			return null;
		}
	}

	/**
	 * Returns a strong random number generator, generating one if necessary.
	 *
	 * @return a strong random number generator
	 */
	private synchronized SecureRandom getRandomNumberGenerator() {
		// The generator is created lazily and once per instance, under this object's lock. A
		// generator injected through setPrng is used as given and never re-created.
		if (_prng == null) {
			String prngAlgorithm = getPrngAlgorithm();

			// create a random number generator
			if (_logger.isDebugEnabled()) {
				_logger.debug("creating random number generator for algorithm " + prngAlgorithm);
			}
			try {
				_prng = SecureRandom.getInstance(prngAlgorithm);
			} catch (GeneralSecurityException gse) {
				_logger.error("random number generator algorithm " + prngAlgorithm + " is not supported", gse);
				throw new IllegalArgumentException(gse);
			}

			// ensure the random number generator is properly seeded
			_prng.nextInt();
			if (_logger.isDebugEnabled()) {
				_logger.debug("random number generator created");
			}
		} // _prng == null

		return _prng;
	}

	/**
	 * Returns the public/private key pair, generating a key pair if necessary.
	 *
	 * @return the public/private key pair
	 */
	private synchronized KeyPair getKeyPair() {
		// One key pair serves every request for the life of this instance. Its public key goes out
		// in each request, and its private key decrypts each reply. A pair injected through
		// setKeyPair skips generation, and pkcsAlgorithm and pkcsKeySize are then not consulted
		// for it.
		if (_keyPair == null) {
			SecureRandom prng = getRandomNumberGenerator();

			String pkcsAlgorithm = getPkcsAlgorithm();
			int pkcsKeySize = getPkcsKeySize();

			if (_logger.isDebugEnabled()) {
				_logger.debug("generating key pair of size " + pkcsKeySize + " for algorithm " + pkcsAlgorithm);
			}
			try {
				KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(pkcsAlgorithm);
				keyPairGen.initialize(pkcsKeySize, prng);
				_keyPair = keyPairGen.generateKeyPair();
			} catch (GeneralSecurityException gse) {
				_logger.error("key pair algorithm " + pkcsAlgorithm + " is not supported", gse);
				throw new IllegalArgumentException(gse);
			}
			if (_logger.isDebugEnabled()) {
				PublicKey pubKey = _keyPair.getPublic();
				String encodingFormat = pubKey.getFormat();
				_logger.debug("key pair generated - public key encoding format is " + encodingFormat);
			}
		}
		return _keyPair;
	}

	/**
	 * Returns the algorithm used to generate a public key.
	 *
	 * @return the algorithm used to generate a public key
	 */
	private synchronized String getPkcsAlgorithm() {
		if (_pkcsAlgorithm == null) {
			// The property name is built from the runtime class, so a subclass reads "<subclass
			// name>.pkcsAlgorithm". This applies to all the property getters below. A value set
			// through a setter wins over the system property. Either value is read once and then
			// cached.
			String key = this.getClass().getName() + ".pkcsAlgorithm";
			_pkcsAlgorithm = System.getProperty(key, DEFAULT_PKCS_ALGORITHM);
			if (_logger.isDebugEnabled()) {
				_logger.debug("setting pkcsAlgorithm to " + _pkcsAlgorithm);
			}
		}
		return _pkcsAlgorithm;
	}

	/**
	 * Returns the key size used to generate a public key.
	 *
	 * @return the key size used to generate a public key
	 */
	private synchronized int getPkcsKeySize() {
		if (_pkcsKeySize == null) {
			String key = this.getClass().getName() + ".pkcsKeySize";
			// A non-numeric property value throws NumberFormatException here, which fails startup
			// in encrypt mode.
			_pkcsKeySize = Integer.parseInt(System.getProperty(key, Integer.toString(DEFAULT_PKCS_KEY_SIZE)));
			if (_logger.isDebugEnabled()) {
				_logger.debug("setting pkcsKeySize to " + _pkcsKeySize);
			}
		}
		return _pkcsKeySize;
	}

	/**
	 * Returns the cipher transform used to decrypt the clear password.
	 *
	 * @return the cipher transform used to decrypt the clear password
	 */
	private synchronized String getCipherTransform() {
		if (_cipherTransform == null) {
			String key = this.getClass().getName() + ".cipherTransform";
			_cipherTransform = System.getProperty(key, DEFAULT_CIPHER_TRANSFORM);
			if (_logger.isDebugEnabled()) {
				_logger.debug("setting cipherTransform to " + _cipherTransform);
			}
		}
		return _cipherTransform;
	}

	/**
	 * Returns the open security value, either <i>none</i>, <i>encode</i> or
	 * <i>encrypt</i>.
	 *
	 * @return the open security value
	 */
	private synchronized String getSecurity() {
		// When neither the setter nor the system property gives a value, encrypt is the default.
		if (_security == null) {
			String key = this.getClass().getName() + ".security";
			_security = System.getProperty(key, DEFAULT_SECURITY);
			if (_logger.isDebugEnabled()) {
				_logger.debug("setting security to " + _security);
			}
		}
		return _security;
	}

	/**
	 * Returns the algorithm used to generate a random number generator.
	 *
	 * @return the algorithm used to generate a random number generator
	 */
	private synchronized String getPrngAlgorithm() {
		if (_prngAlgorithm == null) {
			String key = this.getClass().getName() + ".prngAlgorithm";
			_prngAlgorithm = System.getProperty(key, DEFAULT_PRNG_ALGORITHM);
			if (_logger.isDebugEnabled()) {
				_logger.debug("setting prngAlgorithm to " + _prngAlgorithm);
			}
		}
		return _prngAlgorithm;
	}

	/**
	 * Returns the encoding format for the clear password.
	 *
	 * @return the encoding format for the clear password
	 */
	private synchronized String getEncoding() {
		if (_encoding == null) {
			String key = this.getClass().getName() + ".encoding";
			_encoding = System.getProperty(key, DEFAULT_ENCODING);
			if (_logger.isDebugEnabled()) {
				_logger.debug("setting encoding to " + _encoding);
			}
		}
		return _encoding;
	}

	/**
	 * Returns a query string that contains parameters controlling open security.
	 *
	 * @param salt
	 *            the salt used to encode/encrypt
	 * @return the query string with open security attributes
	 */
	private String getSecurityParameters(String salt) {
		String security = getSecurity();

		// if security is none, no query string is needed
		if (SECURITY_NONE.equals(security)) {
			// In "none" mode no parameters are sent at all, not even the salt, so the reply is
			// taken exactly as returned.
			return "";
		}

		// form security-related parms; always include salt and security type
		// optionally include encoding for encode and key, algorithm, transform
		// for encrypt
		StringBuffer paramBuf = new StringBuffer();
		// Every value is URL-encoded. The base64 key in particular contains '+', '/' and '=',
		// which would otherwise be misread in a query string; for example "ab+/=" becomes
		// "ab%2B%2F%3D".
		paramBuf.append("security=").append(urlEncode(security));
		paramBuf.append("&salt=").append(urlEncode(salt));
		if (SECURITY_ENCODE.equals(security)) {
			String encoding = getEncoding();
			paramBuf.append("&encoding=").append(urlEncode(encoding));
		} else if (SECURITY_ENCRYPT.equals(security)) {
			// The algorithm and transform are sent along with the key, so the server encrypts with
			// the same transform that getCipher later uses to decrypt.
			String key = getEncodedPublicKey();
			String pkcsAlgorithm = getPkcsAlgorithm();
			String cipherTransform = getCipherTransform();
			paramBuf.append("&key=").append(urlEncode(key));
			paramBuf.append("&algorithm=").append(urlEncode(pkcsAlgorithm));
			paramBuf.append("&transform=").append(urlEncode(cipherTransform));
		} else {
			throw new IllegalStateException("unexpected security attribute value " + security);
		}
		return paramBuf.toString();
	}

	/**
	 * Returns the key pair public key, encoded as base64.
	 *
	 * @return the key pair public key - base64 encoded
	 */
	private String getEncodedPublicKey() {
		KeyPair keyPair = getKeyPair();
		PublicKey pubKey = keyPair.getPublic();
		// The key is sent in its standard encoded form, whose format name getKeyPair logs at debug
		// level.
		byte[] encodedPubKey = pubKey.getEncoded();
		return BASE64.encode(encodedPubKey);
	}

	/**
	 * Returns a cipher that uses the private key.
	 *
	 * @return the cipher that uses the private key
	 */
	private Cipher getCipher() {
		// A new Cipher is built and initialized for every decryption. Cipher objects are stateful,
		// and the key pair is shared by all requests, so one instance is never shared between
		// threads.
		KeyPair keyPair = getKeyPair();
		PrivateKey privKey = keyPair.getPrivate();

		String cipherTransform = getCipherTransform();
		try {
			Cipher cipher = Cipher.getInstance(cipherTransform);
			cipher.init(Cipher.DECRYPT_MODE, privKey);
			return cipher;
		} catch (GeneralSecurityException gse) {
			_logger.error("cipher transform " + cipherTransform + " is not supported", gse);
			throw new IllegalArgumentException(gse);
		}
	}

	/**
	 * Returns a salt string
	 *
	 * @return a salt string
	 */
	private String getSalt() {
		// The salt is always 9 characters: "x" followed by the random int in hex, left-padded with
		// zeros to 8 digits. For example, 255 gives "x000000ff". Negative values already have 8
		// digits, so -1 gives "xffffffff".
		SecureRandom prng = getRandomNumberGenerator();
		int r = prng.nextInt();
		String s = Integer.toHexString(r);
		StringBuffer b = new StringBuffer(9);
		b.append("x");
		for (int i = 0; i < 8 - s.length(); i++) {
			b.append("0");
		}
		b.append(s);
		return b.toString();
	}

	/**
	 * Returns a PasswordCredential with a decrypted clear-text password/username
	 * from the clear pass cas:credentials response.
	 *
	 * @param protectedCredential
	 *            the clear pass response password credential with the encrypted or
	 *            encoded clear text password
	 * @param salt
	 *            the salt used to encrypt the clear password
	 *
	 * @return a clear text password
	 */
	private PasswordCredential revealCredential(PasswordCredential protectedCredential, String salt) {
		// A null credential from parsing, meaning an empty reply or blank values, passes through
		// as null.
		if (protectedCredential == null) {
			return null;
		}
		String security = getSecurity();

		// if security is none, no decoding or decryption is needed
		if (SECURITY_NONE.equals(security)) {
			// In "none" mode no salt was sent, so the reply values are returned exactly as
			// received.
			_logger.debug("ClearPass response is not encoded or encrypted.");
			return protectedCredential;
		}

		String protectedName = protectedCredential.getUserName();
		String protectedPass = protectedCredential.getPassword();
		String saltedName = null;
		String saltedPass = null;

		// if security is encode, use the decoder; if encrypt, use the decrypter
		if (SECURITY_ENCODE.equals(security)) {
			_logger.debug("decoding ClearPass response");
			saltedName = decodeString(protectedName);
			saltedPass = decodeString(protectedPass);
		} else if (SECURITY_ENCRYPT.equals(security)) {
			_logger.debug("decrypting ClearPass response");
			saltedName = decryptString(protectedName);
			saltedPass = decryptString(protectedPass);
		} else {
			throw new IllegalStateException("unexpected security attribute value " + security);
		}

		// get rid of the salt; the password carries the reversed salt.
		String user = removeSalt(saltedName, salt);
		String pass = removeSalt(saltedPass, reverse(salt));

		return new PasswordCredential(user, pass);
	}

	/**
	 * Returns a decoded version of the specified coded string.
	 *
	 * @param code
	 *            the encoded string
	 * @return a clear text string
	 * @throws IllegalStateException
	 *             if unexpected exception occurs
	 */
	private String decodeString(String code) {
		try {
			// Decoding failures are rethrown unchecked, while decryption failures below are only
			// logged. Switching modes therefore changes how a bad reply surfaces.
			return SasPasswordString.decode(code);
		} catch (SasPasswordEncodingException spee) {
			throw new IllegalStateException(spee);
		}
	}

	/**
	 * Returns a decrypted version of the specified ecrypted string.
	 *
	 * @param code
	 *            the encrypted string
	 * @return a clear text string
	 */
	private String decryptString(String code) {
		// check the tag that indicates the code is encrypted
		if (!code.startsWith(_clearPassEncryptTag)) {
			// Untagged, undecodable or undecryptable input is returned as received. After that the
			// salt check also fails, so the raw reply value reaches the caller with only warnings
			// logged.
			_logger.warn("encrypted string does not begin with the right tag - returning string unchanged");
			return code;
		}
		// get the encrypted data and decode the base 64 encoding
		int tagL = _clearPassEncryptTag.length();
		byte[] encryptedData = BASE64.decode(code.substring(tagL));
		if (encryptedData == null) {
			_logger.warn("encrypted string is not base64 encoded - returning string unchanged");
			return code;
		}
		// decrypt the data using the private key in the required cipher.
		Cipher cipher = getCipher();
		try {
			byte[] data = cipher.doFinal(encryptedData);
			// The decrypted bytes are read as UTF-8.
			return new String(data, _utf8);
		} catch (GeneralSecurityException gse) {
			_logger.warn("encrypted string could not be decrypted - returning string unchanged", gse);
			return code;
		}
	}

	/**
	 * Removes a salt from the beginning of the specified string.
	 *
	 * @param s
	 *            the string with a salt prefix
	 * @param salt
	 *            the salt
	 * @return the salt-free string
	 */
	private static String removeSalt(String s, String salt) {
		// A value without the expected prefix is returned unchanged, with a warning, and is not
		// treated as an error.
		if (!s.startsWith(salt)) {
			_logger.warn("encoded/encrypted string does not begin with salt - return string unchanged");
			return s;
		}
		int saltL = salt.length();
		return s.substring(saltL);
	}

	/**
	 * Returns the reversal of the specified string.
	 *
	 * @param s
	 *            a string
	 * @return the reversal of the input string
	 */
	private static String reverse(String s) {
		// Reverses the string character by character; for example, "x000000ff" becomes
		// "ff000000x".
		int sL = s.length();
		StringBuffer b = new StringBuffer(sL);
		for (int i = sL - 1; i >= 0; i--) {
			b.append(s.charAt(i));
		}
		return b.toString();
	}

	/**
	 * Returns a url encoded form of the specified string.
	 *
	 * @param s
	 *            a string
	 * @return a url encoded form of the string
	 * @throws IllegalStateException
	 *             if unexpected exception occurs
	 */
	private static String urlEncode(String s) {
		try {
			// Uses form encoding, so a space becomes '+' and other reserved characters are
			// percent-escaped.
			return URLEncoder.encode(s, "utf8");
		} catch (UnsupportedEncodingException uee) {
			throw new IllegalStateException(uee);
		}
	}

	/**
	 * An AuthenticationTicketFactory that operates on an AuthenticationToken.
	 */
	private static final class CasAuthenticationTokenTicketFactory implements AuthenticationTicketFactory {

		/**
		 * The token instance.
		 */
		private final CasAuthenticationToken _token;

		/**
		 * Creates an instance of CasAuthenticationTokenTicketFactory
		 *
		 * @param token
		 *            the authentication token
		 */
		private CasAuthenticationTokenTicketFactory(CasAuthenticationToken token) {
			// The token is held for the life of this factory, which is created once per recovery
			// call.
			_token = token;
		}

		/**
		 * <p>
		 * Method for generating a service ticket used for authentication.
		 * </p>
		 * <p>
		 * Implementations may choose to cache the ticket and return the same ticket
		 * for all requests to the same service or to cache the ticket per request to
		 * the specified service.
		 * </p>
		 * <p>
		 * Be aware that caching the ticket COULD cause more expensive calls to the
		 * authentication service invoked by subsequent forms of authentication
		 * (especially in the case of TGT caching).
		 * </p>
		 * This method creates a proxy ticket, which requires the auth token to contain
		 * an assertion.
		 *
		 * @param serviceUrl
		 *            Generate a service ticket for this service/server.
		 * @return the Service Ticket or null if none could be obtained.
		 */
		@Override
		public String acquireServiceTicket(String serviceUrl) {
			// authToken must have an assertion
			Assertion assertion = _token.getAssertion();
			// A null principal proxy ticket flows back to recoverUserNameAndPassword, which then
			// returns null.
			AttributePrincipal principal = assertion.getPrincipal();
			return principal.getProxyTicketFor(serviceUrl);
		}
	}
}
