/*
 * A Runnable that hands an object, fixed at construction and null by default, to the abstract
 * run(Object).
 */
package com.telnovex.player;

public abstract class MPRunnable implements Runnable {
	private final Object user;
	
	public MPRunnable() {
		this.user = null;
	}
	
	public MPRunnable(Object user){
		this.user = user;
	}

	@Override
	public void run() {
		this.run(this.user);
	}

	public abstract void run(Object user);
}
