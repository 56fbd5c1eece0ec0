package com.pritario.app.meetdoc;
class RuntimeEnvironmentHolder { static android.content.Context app() { return org.robolectric.RuntimeEnvironment.getApplication(); } }
