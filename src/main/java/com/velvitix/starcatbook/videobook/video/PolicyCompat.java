package com.velvitix.starcatbook.videobook.video;

import android.content.Context;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PolicyCompat {
	private static final String PHONE_WINDOW_CLASS_NAME = "com.android.internal.policy.PhoneWindow";
	private static final String POLICY_MANAGER_CLASS_NAME = "com.android.internal.policy.PolicyManager";

	private PolicyCompat() {
	}

	/**
	 * Contacts the com.android.internal.policy.PhoneWindow class to create
	 * a <code>PhoneWindow</code>.
	 * 
	 * @param context
	 *            Context to be passed to the <code>PhoneWindow</code>
	 *            constructor.
	 * @return a <code>PhoneWindow</code> instance.
	 * @see android.view.Window
	 */
	static private Window createPhoneWindow(Context context) {
		try {
			Class<?> phoneWindowCls = Class.forName(PHONE_WINDOW_CLASS_NAME);
			Constructor<?> phoneWindowCtor = phoneWindowCls
					.getConstructor(Context.class);
			return (Window) phoneWindowCtor.newInstance(context);
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(PHONE_WINDOW_CLASS_NAME
					+ " could not be loaded", ex);
		} catch (Exception ex) {
			throw new RuntimeException(PHONE_WINDOW_CLASS_NAME
					+ " class could not be instantiated", ex);
		}
	}

	/**
	 * Contacts the com.android.internal.policy.PolicyManager class to
	 * create a <code>PhoneWindow</code>.
	 * 
	 * @param context
	 *            Context to be passed to the <code>PhoneWindow</code>
	 *            constructor.
	 * @return a <code>PhoneWindow</code> instance.
	 * @see android.view.Window
	 */
	static private Window makeNewWindow(Context context) {
		try {
			Class<?> policyManagerCls = Class.forName(POLICY_MANAGER_CLASS_NAME);
			Method method = policyManagerCls.getMethod("makeNewWindow",
					Context.class);
			return (Window) method.invoke(null, context);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(POLICY_MANAGER_CLASS_NAME
					+ " could not be loaded", e);
		} catch (Exception e) {
			throw new RuntimeException(POLICY_MANAGER_CLASS_NAME
					+ ".makeNewWindow could not be invoked", e);
		}
	}

	/**
	 * Creates a window through the PhoneWindow class.
	 * 
	 * @param context
	 *            Context to be passed to the <code>PhoneWindow</code>
	 *            constructor.
	 * @return a <code>PhoneWindow</code> instance.
	 */
	public static Window createWindow(Context context) {
		return createPhoneWindow(context);
	}
}
