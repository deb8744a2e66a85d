package com.ralnoro.actionprovider.util.dataselector;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Helpers of the data selector strategies (filter and rank, format); the value shown for a
 * place is found as for relational tables.
 */
public class SelectorActionUtil extends RelationalActionUtil {
}
