/*
 * Test rule that runs the stub server from its default seed for one test, on a free port. Tests
 * reach the app's Koin objects through get, and signIn stores a real session by choosing the
 * organisation and logging in as the app would. Afterwards the server and Koin are stopped, so
 * each test starts with a fresh dependency graph.
 */
package com.dorvevik.bus

import com.dorvevik.bus.data.api.AuthApi
import com.dorvevik.bus.data.model.LoginRequest
import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import stubs.StubServer

/** Starts the stub backend for one test on a free port; stops it and Koin afterwards. */
class StubBackend : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // autoMove = false keeps buses still, so positions change only through setBusPosition.
        server = StubServer.fromDefaultSeed(autoMove = false)
        server.start()
    }

    override fun after() {
        server.stop()
        // Stopping Koin makes the next test's app build a new GlobalContext rather than reuse this
        // one.
        stopKoin()
    }

    /**
     * Works only while Koin is running, that is after the app has started it.
     */
    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Chooses the organisation on the stub as the code screen does, then signs in [email]. */
    fun signIn(email: String, password: String, slug: String = "bucaratransit") = runBlocking {
        // The brand has to be loaded first because it saves the organisation and server the later
        // calls use; a failure throws through the cast.
        get<BrandRepository>().loadBrand(slug, server.baseUrl) as ApiResult.Success
        val auth = get<AuthApi>().login(LoginRequest(email, password, slug)) as ApiResult.Success
        // Saving the token as the session makes the app open signed in on its next launch.
        get<AppSettings>().sessionToken = auth.data.token
    }

    companion object {
        const val PASSENGER = "pasajero@bucaratransit.co"
        const val DRIVER = "conductor@bucaratransit.co"
        const val PASSENGER_PASSWORD = "pasajero123"
        const val DRIVER_PASSWORD = "conductor123"
    }
}
