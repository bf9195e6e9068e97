package com.belrevo.lock.app;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's application for the tests and the start: the app itself, with SDK 35's sandbox
 * activity check switched off, which Robolectric's package manager cannot answer and which
 * ActivityGroup's LocalActivityManager meets when it starts MainActivity's tab.
 */
public class TestLTApplication extends LTApplication {
	@Override
	public void onCreate() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		super.onCreate();
	}
}
