/*
 * Keeps margin listeners in insertion order and forwards each margin change event to every one of
 * them.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * @exclude
 */
public class MarginListenerList {
	private java.util.Vector _list;

	public MarginListenerList() {
		_list = new java.util.Vector();
	}
	public void add( MarginListener l )
	{
		// A listener that is already present is not added twice.
		if( !_list.contains(l) )
			_list.addElement(l);
	}
	public int count()
	{
		return _list.size();
	}
	public MarginListener[] getListeners()
	{
		Object[] elems = new Object[_list.size()];
		_list.copyInto(elems);
		int n = elems.length;
		MarginListener [] vec = new MarginListener[n];
		for( int i=0; i<n; i++ )
			vec[i] = (MarginListener) elems[i];
		return vec;
	}
	public void remove( MarginListener l )
	{
		_list.removeElement(l);
	}
	public void marginChanged( MarginChangeEvent e )
	{
		// Dispatches over a copied array, so listeners added or removed inside a callback do not
		// disturb the current loop.
		MarginListener [] safe = getListeners();
		for( int i=0; i<safe.length; i++ )
			safe[i].marginChanged( e );
	}
}
