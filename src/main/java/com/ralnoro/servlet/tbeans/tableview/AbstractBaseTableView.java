package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.servlet.tbeans.BaseActionTransformation;

/**
 * The base of the table components: what a cell renderer reads of the table it writes into.
 */
public abstract class AbstractBaseTableView extends BaseActionTransformation {
}
