/*
 * Stand-in for db4o's ObjectSet (see Db4oEmbedded): the result of a query, as a list.
 */
package com.db4o;

import java.util.ArrayList;

public class ObjectSet<T> extends ArrayList<T> {
}
