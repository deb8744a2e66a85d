/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata objects read from the server, each a view of a working copy: getters read its
 * attributes and associations (getTrees reads the association Trees, getAssociatedObjects the
 * association AssociatedObject), setters change the copy.
 */
public class MdStore {

	private final MdFactory factory;
	final Map<String, ServerObject> copies = new LinkedHashMap<String, ServerObject>();
	final Map<String, CMetadata> objects = new LinkedHashMap<String, CMetadata>();

	MdStore(MdFactory factory) {
		this.factory = factory;
	}

	public MdFactory getFactory() throws RemoteException {
		return factory;
	}

	MetadataServer server() {
		return factory.getServer();
	}

	/** The object with the id, read from the server the first time; null when it does not exist. */
	public CMetadata getObject(String fqid) throws RemoteException {
		CMetadata object = objects.get(fqid);
		if (object == null) {
			ServerObject original = server().getObject(fqid);
			if (original != null) {
				object = view(original.copy());
			}
		}
		return object;
	}

	/** A view of the copy, of the interface named after its type (Root for other types). */
	CMetadata view(final ServerObject copy) {
		Class<?> type = Root.class;
		try {
			Class<?> named = Class.forName("com.ralnoro.metadata.remote." + copy.getType());
			if (named.isInterface() && CMetadata.class.isAssignableFrom(named)) {
				type = named;
			}
		} catch (ClassNotFoundException e) {
			// Types without an interface of their own are seen as Root.
		}
		CMetadata view = (CMetadata) Proxy.newProxyInstance(CMetadata.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						return MdStore.this.invoke(copy, proxy, method, args);
					}
				});
		copies.put(copy.getId(), copy);
		objects.put(copy.getId(), view);
		return view;
	}

	private Object invoke(ServerObject copy, Object proxy, Method method, Object[] args) throws Exception {
		String name = method.getName();
		Class<?> returns = method.getReturnType();
		if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("hashCode")) {
			return copy.getId().hashCode();
		} else if (name.equals("toString")) {
			return copy.getType() + "[" + copy.getId() + "]";
		} else if (name.equals("getId") || name.equals("getFQID")) {
			return copy.getId();
		} else if (name.equals("getCMetadataType")) {
			return copy.getType();
		} else if (name.equals("getObjectStore")) {
			return this;
		} else if (name.equals("updateMetadataAll")) {
			// The objects that this one reaches in the store are written with it, this one last.
			for (ServerObject other : new ArrayList<ServerObject>(copies.values())) {
				if (other != copy && server().getObject(other.getId()) != null) {
					write(other);
				}
			}
			write(copy);
			return null;
		} else if (name.equals("delete")) {
			server().deleteObject(copy.getId());
			copies.remove(copy.getId());
			objects.remove(copy.getId());
			return null;
		} else if (name.startsWith("set")) {
			Object value = args[0];
			copy.setAttribute(name.substring(3), value instanceof Double && (Double) value == Math.rint((Double) value)
					? Long.toString(((Double) value).longValue()) : String.valueOf(value));
			return null;
		}
		String property = name.equals("getAssociatedObjects") ? "AssociatedObject"
				: name.substring(name.startsWith("is") ? 2 : 3);
		if (List.class.isAssignableFrom(returns)) {
			// The existing associated objects; adding to or removing from the list changes the
			// association of the copy.
			final List<String> ids = copy.getAssociation(property);
			List<CMetadata> associated = new ArrayList<CMetadata>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean add(CMetadata object) {
					try {
						ids.add(object.getFQID());
					} catch (RemoteException e) {
						throw new IllegalStateException(e);
					}
					return super.add(object);
				}

				@Override
				public boolean remove(Object object) {
					try {
						ids.remove(((CMetadata) object).getFQID());
					} catch (RemoteException e) {
						throw new IllegalStateException(e);
					}
					return super.remove(object);
				}
			};
			for (String id : ids) {
				CMetadata object = getObject(id);
				if (object != null) {
					associated.addAll(java.util.Collections.singletonList(object));
				}
			}
			return associated;
		} else if (CMetadata.class.isAssignableFrom(returns)) {
			List<String> ids = copy.getAssociation(property);
			return ids.isEmpty() ? null : getObject(ids.get(0));
		}
		String value = copy.getAttribute(property);
		if (returns == double.class) {
			return value == null || value.isEmpty() ? 0.0 : Double.parseDouble(value);
		} else if (returns == int.class) {
			return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
		} else if (returns == boolean.class) {
			return "1".equals(value) || "true".equalsIgnoreCase(value);
		}
		return value == null ? "" : value;
	}

	/** Writes the copy's attributes and associations to the server's object. */
	void write(ServerObject copy) throws MdException {
		if (!server().putObject(copy)) {
			throw new MdException("The object " + copy.getId() + " no longer exists.");
		}
	}
}
