package com.qz.utils;

/**
 * Java binding of the native library QZBF, which the caller loads.
 */
public class qzbf {
	public native String decEncOP(String src, String key, int arg1, int arg2);
}
