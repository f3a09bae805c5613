package com.video.ritmo.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.home.HomeCategoryWrapped
import com.video.ritmo.model.repository.HomeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import result.ApiResult

/**
 * Holds the home menus (categories with their details) loaded from the menus endpoint through
 * [HomeRepository]; a load runs once unless forced.
 */
object HomeDataRepo {

    val instance: HomeDataRepo get() = this

    private val repository = HomeRepository()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val menus = MutableLiveData<List<HomeCategoryWrapped>>()

    /** Whether the last fetch reached the server and gave menus. */
    private val status = MutableLiveData<Boolean>()

    @Volatile
    private var loaded = false

    @Volatile
    private var loading = false

    @Volatile
    private var forceRefresh = false

    fun isLoaded() = loaded

    fun menuList(): LiveData<List<HomeCategoryWrapped>> = menus

    fun fetchStatus(): LiveData<Boolean> = status

    /** The next [loadData] fetches again even when menus are loaded. */
    fun forceRefresh(force: Boolean) {
        forceRefresh = force
    }

    fun clearCache() {
        loaded = false
        menus.postValue(emptyList())
    }

    fun loadData(force: Boolean) {
        if (loading || (loaded && !force && !forceRefresh)) return
        loading = true
        forceRefresh = false
        scope.launch {
            try {
                repository.queryHomePageData(returnStep = false, useCache = false).collect { result ->
                    if (result is ApiResult.Success) {
                        loaded = true
                        menus.postValue(ArrayList(result.data))
                    }
                    status.postValue(result is ApiResult.Success)
                }
            } finally {
                loading = false
            }
        }
    }
}
