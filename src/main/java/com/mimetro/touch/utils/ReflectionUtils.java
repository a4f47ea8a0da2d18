/*
 * Collects annotations of one type from a method's parameters, either on parameters of one exact
 * type or on parameters that isSimpleType accepts. Results follow the order in which the
 * parameters are declared.
 */
package com.mimetro.touch.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ReflectionUtils {

	public static <T extends Annotation> List<T> findAnnotationsOnMethodParameterType(Method m, Class<T> annotationType, Class<?> parameterType) {
		// The type test is class identity, so a String parameter does not match parameterType
		// Object.
		return Arrays.stream(m.getParameters())
				.filter(p -> p.isAnnotationPresent(annotationType) && p.getType() == parameterType)
				.map(p -> p.getAnnotation(annotationType))
				.collect(Collectors.toList());
	}

	public static <T extends Annotation> List<T> findAnnotationOnSimpleMethodParameter(Method m, Class<T> annotationType) {
		return Arrays.stream(m.getParameters())
				.filter(p -> p.isAnnotationPresent(annotationType) && isSimpleType(p.getType()))
				.map(p -> p.getAnnotation(annotationType))
				.collect(Collectors.toList());
	}

	/**
	 * Primitives pass through isPrimitive, and boxed types pass only if listed here; Boolean is
	 * not listed, so a Boolean parameter counts as not simple while boolean does.
	 */
	public static boolean isSimpleType(Class<?> clazz) {
		return clazz.isPrimitive()
				|| String.class == clazz
				|| Byte.class == clazz
				|| Character.class == clazz
				|| Short.class == clazz
				|| Integer.class == clazz
				|| Long.class == clazz
				|| Float.class == clazz
				|| Double.class == clazz;
	}

}
