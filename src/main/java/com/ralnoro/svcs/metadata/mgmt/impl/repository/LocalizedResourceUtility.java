package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * A utility class to support localization operation to retrieve the resources
 * depending on the locale.
 * 
 */
class LocalizedResourceUtility {
  /**
   * The extension of the xml files
   */
  private static final String PREFIX_XML = ".xml";
  /**
   * The maximum number of file to search for
   */
  private static final int MAX_FILE_SEARCHED = 3;
  
  /**
   * Get the URL for a resource given the resid and the default locale
   * @param file the resid
   * @return the url for the resource
   * @throws IOException
   */
  public static URL urlFromFile(String file) throws IOException {
    // The default locale is read on each call, so changing it changes which file is resolved.
    return urlFromFile(file, Locale.getDefault());
  }

  /**
   * Get the URL for a resource given the resid and the default locale
   * @param file the resid
   * @param classLoader the classLoader to use, the system one if null
   * @return the url for the resource
   * @throws IOException
   */
  public static URL urlFromFile(String file, ClassLoader classLoader) throws IOException {
    return urlFromFile(file, Locale.getDefault(), classLoader);
  }

  /**
   * Get the URL for a resource given the resid and the locale, using the system class loader
   * @param file the resid
   * @param locale the locale supplied
   * @return the url for the resource
   * @throws IOException
   */
  public static URL urlFromFile(String file, Locale locale) throws IOException {
    // A null class loader makes both lookups use the system class loader.
    return urlFromFile(file, locale, null);
  }

  /**
   * Get the resource url given the locale and the resid
   * @param file the resid
   * @param locale the locale supplied
   * @param classLoader the classLoader to use in this process, take the system one if not
   * @return the url for the resource, or a file url if the resource is not found
   * @throws IOException
   */
  public static URL urlFromFile(String file, Locale locale, ClassLoader classLoader) throws IOException {
    URL url = null ;
    // The localized name replaces the requested one only when such a file exists. Otherwise the
    // original path is looked up as given.
    String strTemp = FindLocalizedXMLResource(file, locale, classLoader) ;
    if(strTemp != null) {
      file = strTemp ;
    }

    if (classLoader == null) {
      url = ClassLoader.getSystemResource(file);
    } else {
      url = classLoader.getResource(file);
    }
    if (url == null) {
      url = new URL("file:///" + file);
    }
    return url;
  }
  
  /**
   * Get a URL from a spec
   * @param spec the url spec
   * @return a URL based on the spec
   * @throws IOException
   */
  public static URL urlFromSpec(String spec) throws IOException {
    URL url = null;
    // An unknown protocol or a malformed spec throws MalformedURLException.
    url = new URL(spec);
    return url;
  }

  /**
   * Find the localized resource on the class path given the locale and a path to the default resource
   * @param file the path to the default resource
   * @param locale the locale supplied
   * @param classLoader the classLoader to use, the system one if null
   * @return a file name for the most specific localized resource found, or null
   */
  private static String FindLocalizedXMLResource(String file, Locale locale, ClassLoader classLoader) {
    String fileName = null;
    int lastXMLPrefix = file.lastIndexOf(PREFIX_XML);

    // only xml files are localized
    if (lastXMLPrefix <= 0) {
      // A name with no ".xml", or one that starts with ".xml", is never localized.
      return null;
    } else if (lastXMLPrefix == file.length() - PREFIX_XML.length()) {
      // The extension is stripped only when ".xml" ends the name, so msgs/labels.xml becomes
      // msgs/labels. Otherwise the whole name is kept as the base, giving a.xml.bak_fr.xml.
      file = file.substring(0, lastXMLPrefix);
    }

    List<String> langList = calculateFileName(file, locale);
    // The loop does not stop at the first match. Candidates run from least to most specific, so
    // the last one found wins. For fr_CA, labels_fr_CA.xml beats labels_fr.xml.
    for (String lang : langList) {
      String locFile = lang + PREFIX_XML;
      URL langFileUrl = null;
      if (classLoader == null) {
        langFileUrl = ClassLoader.getSystemResource(locFile);
      } else {
        langFileUrl = classLoader.getResource(locFile);
      }
      if (langFileUrl != null) {
        fileName = locFile;
      }
    }
    return fileName;
  }

  /**
   * Build a list of file name for a resource given the locale.
   * @param file the base file name
   * @param locale the locale supplied
   * @return a list of String of file name for the resource. At max 3 files
   */
  private static List<String> calculateFileName(String file, Locale locale) {

    // The capacity matches the three possible candidates: language, language_country, and
    // language_country_variant.
    Vector<String> result = new Vector<String>(MAX_FILE_SEARCHED);

    // Load the language, country, and variant strings. If any are missing,
    // they are replaced with "", and length reflects this.
    String language = locale.getLanguage();
    int languageLength = language.length();
    String country = locale.getCountry();
    int countryLength = country.length();
    String variant = locale.getVariant();
    int variantLength = variant.length();

    // If all the strings are missing, there are no suffixes
    // and the list stays empty
    if ((languageLength + countryLength + variantLength) == 0)
      return result;

    // Insert a _ before each new chunk we add to the
    // result string
    StringBuffer temp = new StringBuffer(file);
    // An empty language with a country present still adds the separator, giving names like
    // labels__US.
    temp.append('_');
    temp.append(language);
    result.addElement(temp.toString());

    // If the country is missing, and the variant is missing (variants
    // without countries don't make sense), only the filename
    // with just the language added to it is returned
    if ((countryLength + variantLength) == 0)
      return result;

    // A variant without a country yields a double underscore, as in labels_de__POSIX.
    temp.append('_');
    temp.append(country);
    result.addElement(temp.toString());

    // And if there's no variant, we can return immediately, too
    if (variantLength == 0)
      return result;

    temp.append('_');
    temp.append(variant);
    result.addElement(temp.toString());

    return result;
  }


}
