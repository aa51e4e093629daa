package cn.sh.changxing.component.slidemenu;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("true");

}
