package com.ralnoro.actionprovider;

/**
 * An action offered by a data selector (filter and rank, format). Pooled by
 * ActionProviderSelectorActionPool.
 */
public class SelectorAction extends HttpAction {
}
