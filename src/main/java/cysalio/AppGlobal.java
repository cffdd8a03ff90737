/*
 * Holds one shared Context assigned from outside; getContext throws NullPointerException while it
 * is still null.
 */
package cysalio;

import android.content.Context;

public final class AppGlobal {
	public static Context context = null;
	public static boolean initialized;

	public static Context getContext(){
		if(context == null){
			throw new NullPointerException("Global must be inited");
		}
		return context;
	}

}
