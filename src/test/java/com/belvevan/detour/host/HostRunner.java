package com.belvevan.detour.host;

import detour.stub.api.ApiServer;
import detour.stub.pubnub.PubNubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each test as a launch of the app on a device: fresh stand-in servers, whose addresses the
 * app's settings are given before it starts, and a process of its own (a fresh class loader), so
 * the singletons the app builds once per process start anew. The engine's clock reads the host's
 * clock, which Robolectric's scheduler drives.
 */
public class HostRunner extends RobolectricTestRunner {
    private static final AtomicInteger PROCESSES = new AtomicInteger();
    private static ApiServer apiServer;
    private static PubNubServer pubnubServer;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.belvevan.engine")
                .doNotAcquirePackage("detour.stub")
                .doNotAcquireClass(HostRunner.class.getName())
                .doNotAcquireClass("process" + PROCESSES.incrementAndGet())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        startServers();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** The API stand-in of the running launch (HostRunner is shared with the launch, not loaded anew). */
    public static synchronized ApiServer apiServer() {
        return apiServer;
    }

    private static synchronized void startServers() throws IOException {
        if (apiServer != null) {
            apiServer.stop();
            pubnubServer.stop();
        }
        apiServer = new ApiServer();
        pubnubServer = new PubNubServer();
        System.setProperty("api_base_url", apiServer.start(0));
        System.setProperty("pubnub_origin", pubnubServer.start(0));
    }
}
