/*
 * Serves Picasso downloads through OkHttp and routes each request over the current Wi-Fi network
 * when one exists.
 */
package com.aldavio.utils.utils

import android.net.Network
import com.squareup.picasso.Downloader
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class PicassoDownloader : Downloader {
    private var network: Network? = null
    private var client: OkHttpClient = NetworkUtils.getOkHttpClient(network)

    @Throws(IOException::class)
    override fun load(request: Request): Response {
        // The Wi-Fi network is looked up on every load, and the client is rebuilt only when that
        // network differs from the last one seen.
        val wiFiNetwork = NetworkUtils.getWiFiNetwork()
        if (wiFiNetwork != network) {
            network = wiFiNetwork
            client = NetworkUtils.getOkHttpClient(wiFiNetwork)
        }
        return client.newCall(request).execute()
    }

    override fun shutdown() {
    }
}
