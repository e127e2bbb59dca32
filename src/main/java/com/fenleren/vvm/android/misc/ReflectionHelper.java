/*
 * Looks up and calls public fields and methods by name through Java reflection. Callers use it to
 * test whether a member exists before relying on it. Every lookup and invocation failure becomes
 * false or null instead of an exception. A null result can therefore mean a missing member, a
 * failed call, a null value or a value of the wrong type.
 */
package com.fenleren.vvm.android.misc;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class for reflection
 *
 */
public class ReflectionHelper {
	
	// field related operations
	
	private static boolean hasField(Class<?> clazz, String fieldName) {
		try {
			// getField finds only public fields, including inherited ones.
			clazz.getField(fieldName);
		}
		catch (NoSuchFieldException e) {
			return false;
		}
		return true;
	}
	
	// checked reflection exceptions are suppressed and null is returned instead
	private static <T,O> T getFieldValue(Class<O> clazz, O obj, Class<T> returnType, String fieldName) {
		try {
			Field field = clazz.getField(fieldName);
			Object result = field.get(obj);
			// Field.get boxes primitive values, so returnType must be the wrapper type. Passing
			// Integer.class matches an int field, but int.class never matches because
			// int.class.isAssignableFrom(Integer.class) is false.
			if (result != null && returnType.isAssignableFrom(result.getClass())) return (T)result;
		}
		catch (NoSuchFieldException e) {
			return null;
		}
		catch (IllegalAccessException e) {
			return null;
		}
		return null;
	}	
	
	public static boolean hasStaticField(Class<?> clazz, String field) {
		return hasField(clazz, field);
	}
	
	public static <T> T getStaticFieldValue(Class<?> clazz, Class<T> fieldClass, String field) {
		// A null object makes Field.get read a static field.
		return getFieldValue(clazz, null, fieldClass, field);
	}

	public static boolean hasField(Object source, String field) {
		// A null source reports false without any lookup.
		return source == null ? false : hasField(source.getClass(), field);
	}
	
	public static <T,O> T getFieldValue(O obj, Class<T> returnType, String field) {
		// The lookup uses the object's runtime class, so public fields declared in subclasses are
		// found too.
		return obj == null ? null : getFieldValue((Class<O>)obj.getClass(), obj, returnType, field);
	}

	
	// method related operations
	
	public static boolean hasStaticMethod(Class<?> clazz, String method, Class<?>... parameters) {
		return hasMethod(clazz, method, parameters);
	}

	public static boolean hasMethod(Class<?> clazz, String method, Class<?>... parameters) {
		try 
		{
			// getMethod needs the exact parameter types in order and only sees public methods,
			// including inherited ones.
			clazz.getMethod(method, parameters);
		}
		catch (NoSuchMethodException e) {
			return false;
		}
		return true;
	}
	
	private static <T,O> T invokeWithParameterTypes(Class<O> objClass, O obj, String method, Class<T> returnType,
			Class<?>[] parameterClasses, Object[] parameters) {
		try {
			Method m = objClass.getMethod(method, parameterClasses);
			// For a static method invoke ignores obj. An exception thrown inside the target
			// arrives wrapped in InvocationTargetException.
			Object result = m.invoke(obj, parameters); 
			// Primitive return values arrive boxed, so a returnType of Integer.class matches a
			// method returning int. A void method returns null.
			return result == null 
				 ? null 
			  	 : returnType.isAssignableFrom(result.getClass()) ? (T)result : null;
		}
		catch (NoSuchMethodException e) {
			return null;
		} 
		catch (InvocationTargetException e) {
			return null;
		} 
		catch (IllegalAccessException e) {
			return null;
		} 
		catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Types come from the arguments' runtime classes, so getMethod needs an exact signature match.
	 * Passing 5 looks up Integer, not int, and supertype or interface parameters are not found. A
	 * null argument throws here, and invokeWithArguments turns that into null.
	 */
	private static Class<?>[] getParameterTypes(Object[] parameters) {
		Class<?>[] result = new Class<?>[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			result[i] = parameters[i].getClass();
		}
		return result;
	}
	
	private static <T, O> T invokeWithArguments(Class<O> objClass, O obj, String method, Class<T> returnType,
			                              Object[] methodParameters) {
		try
		{
			// Runtime exceptions not caught in invokeWithParameterTypes, such as a
			// NullPointerException from a null argument, are turned into null here.
			return invokeWithParameterTypes(objClass, obj, method, returnType, getParameterTypes(methodParameters), methodParameters);
		}
		// precaution against any unexpected runtime exception
		catch (Exception e) {
			return null;
		}
		
	}
	
		
	public static <T> T invokeStaticMethod(Class<?> objClass, String method, Class<T> returnType,
									Object... methodParameters) {
		// A null target means only static methods can run successfully.
		return invokeWithArguments(objClass, null, method, returnType, methodParameters);
	}			
	
	public static <T,O> T invokeMethod(O obj, String method, Class<T> returnType,
									Object... methodParameters) {

		// A null target returns null without looking anything up.
		return obj == null ? null : invokeWithArguments((Class<O>)obj.getClass(), obj, method, returnType, methodParameters);
	}	
	
}
