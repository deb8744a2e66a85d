package com.ralnoro.actionprovider.util.relational;

/**
 * The relational strategies' helpers for table views in pages.
 */
public class HttpRelationalActionUtil extends RelationalActionUtil {
}
