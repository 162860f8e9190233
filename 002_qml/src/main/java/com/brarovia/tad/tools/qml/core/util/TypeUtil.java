/*
 * Static helpers for null-tolerant equality and ordering, read-only list views over arrays, map
 * inserts that reject duplicate keys, and small string operations. The list views are anonymous
 * AbstractList subclasses that override only get and size, so add, set and remove throw
 * UnsupportedOperationException. The collection overloads copy into a fresh array of the given
 * element type and wrap it with the array overload.
 */
package com.brarovia.tad.tools.qml.core.util;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeUtil {

	public static <T> boolean equals(T t1, T t2) {
		return t1==null ? t2==null : t1.equals(t2);
	}

	public static boolean isEmptyOrNull(String s) {
		return s==null || s.isEmpty();
	}

	public static boolean containsIgnoreCase(String text, String token) {
		return text != null && token != null && text.toLowerCase().contains(token.toLowerCase());
	}
	
	public  static <T> boolean containsAny(List<T> l, List<T> containedElements){
		if(l !=null && containedElements!=null){
			for(T element:containedElements){
				if(l.contains(element)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * Orders null before any non-null value and treats two nulls as equal.
	 */
	public static <T extends Comparable<T>> int compare(T v1, T v2) {
		return (v1==null ? (v2==null ? 0 : -1) : (v2==null ? 1 : v1.compareTo(v2)));
	}
	
	public static <T> List<T> immutableList(Collection<? extends T> list, Class<T> elementType) {
		T[] array = list.toArray((T[]) Array.newInstance(elementType, list.size()));
		return immutableList(array);
	}
	
	/**
	 * The array is sized one larger than the list, so toArray fills the first slots and the extra
	 * element goes in the last one. An element that is not an instance of elementType causes an
	 * ArrayStoreException.
	 */
	public static <T> List<T> immutableList( Collection<? extends T> list, T element, Class<T> elementType) {
		int size = list.size()+1;
		
		Object[] array = (Object[]) Array.newInstance(elementType, size);
		list.toArray(array);
		array[size - 1] = element;
		return immutableList((T[])array);
	}

	/**
	 * Copies the list into the front of the array, then fills slots from list.size() onward from
	 * the iterator. For example, lists [a, b] and [c] give [a, b, c].
	 */
	public static <T> List<T> immutableList( Collection<? extends T> list, Collection<? extends T> elements, Class<T> elementType) {
		int size = list.size()+elements.size();
		Object[] array = (Object[]) Array.newInstance(elementType, size);
		list.toArray(array);

		Iterator<? extends T> iter = elements.iterator();
		for (int i=list.size(); i<size; i++) {
			array[i] = iter.next();
		}
		return immutableList((T[])array);
	}
	
	public static <T> List<T> immutableList(final T singleElement) {
		return new AbstractList<T>() {
			public T get(int index) {
				if (index==0) {
					return singleElement;
				} else {
					throw new IndexOutOfBoundsException();
				}
			}
			public int size() {
				return 1;
			}
		};
	}
	
	/**
	 * Wraps the caller's array without copying it, so later writes to that array show through the
	 * returned list.
	 */
	public static <T> List<T> immutableList(final T[] array) {
		return new AbstractList<T>() {
			public T get(int index) {
				return array[index];
			}
			public int size() {
				return array.length;
			}
		};
	}
	
	/**
	 * Exposes only the first size slots. For example, size 2 over a five-slot array gives get(3)
	 * an IndexOutOfBoundsException, and a size above the array length fails at once.
	 */
	public static <T> List<T> immutableList(final T[] array, final int size) {
		if (size>array.length) {
			throw new IllegalArgumentException();
		}
		return new AbstractList<T>() {
			public T get(int index) {
				if (index<size) {
					return array[index];
				} else {
					throw new IndexOutOfBoundsException();
				}
			}
			public int size() {
				return size;
			}
		};
	}

	public static Set<String> immutableSet( Set<String> set) {
		return Collections.<String>unmodifiableSet( new HashSet<String>(set) );
	}
	
	public static <K,V> Map<K,V> immutableMap( Map<K,V> map) {
		return Collections.<K,V>unmodifiableMap( new HashMap<K,V>(map) );
	}

	/**
	 * When the key is present, the stored value is kept and whatever QMLLogger.error returns is
	 * thrown.
	 */
	public static <K,V> void mapPutIfNotExist(Map<K, V> map, K key, V value, String mapID) {
		if (map.containsKey(key)) {
			throw QMLLogger.error("Duplicate item in map: MapID: " + mapID +", Key:" + key);
		} else {
			map.put(key, value);
		}
	}

	/**
	 * Returns false, keeping the stored value, when the key is present.
	 */
	public static <K, V> boolean mapPutIfNotExistAndWarnOtherwise(Map<K, V> map, K key, V value, String mapID) {
		if (map.containsKey(key)) {
			QMLLogger.warning("Duplicate item in map: MapID: " + mapID + ", Key:" + key);
			return false;
		} else {
			map.put(key, value);
			return true;
		}
	}
	
	public static String upperFirstCharacter(String text) {
		if (text.isEmpty()) {
			return text;
		} else {
			return Character.toUpperCase(text.charAt(0))+text.substring(1);
		}
	}
	
	/**
	 * Compares elements pairwise by index with the null-safe equals and does not look inside
	 * nested lists.
	 */
	public static <T> boolean equalsFirstLevelOfLists(List<T> l1, List<T> l2) {
		if ( l1==l2 ) {
			return true;
		} else if ( l1 == null || l2 == null ) {
			return false;
		} else if ( l1.size() != l2.size() ) {
			return false;
		} else {
			for (int i = 0; i < l1.size(); i++) {
				if ( ! equals(l1.get(i),l2.get(i))) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Formats the identity hash as eight zero-padded uppercase hex digits, for example 255 becomes
	 * "000000FF".
	 */
	public static String identityHexHashCode(Object object) {
		return String.format("%08X", System.identityHashCode(object));
	}
	
	/** Returns true if both lists of items contain the same items, while the order may vary. */
	public static <T>boolean hasSameItemsWhileOrderVary(List<? extends T> a, List<? extends T> b) {
		if(a.size()!=b.size()){
			return false;
		}
		for(T aElement:a) {
			if(!b.contains(aElement)){
				return false;
			}
		}
		
		for(T bElement:b) {
			if(!a.contains(bElement)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Drops as many trailing characters as end has, without checking that s ends with it. For
	 * example, ("file.qml", "xyz") gives "file".
	 */
	public static String cutEnd( String s, String end) {
		return s.substring(0, s.length() - end.length());
	}
}
