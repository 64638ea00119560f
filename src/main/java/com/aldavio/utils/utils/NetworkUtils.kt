/*
 * Looks up the phone's current Wi-Fi connection and builds OkHttp clients whose sockets go through
 * a chosen network. PicassoDownloader pairs getWiFiNetwork with getOkHttpClient in this way.
 */
package com.aldavio.utils.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient

object NetworkUtils {
    @JvmStatic
    fun ping(str: String) {
        try {
            // Blocks the calling thread until the ping process exits; its output and exit status
            // are discarded.
            val process = Runtime.getRuntime().exec("ping -c 3 -w 100 $str")  //ping3次
            process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 当前WiFi的名称，即SSID
     */
    @JvmStatic
    fun getCurrentSSID(): String {
        val wifiManager =
            ApplicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager

        val connectionInfo = wifiManager.connectionInfo //获取当前wifi连接的相关信息
        var ssid = connectionInfo.ssid
        // The SSID is unwrapped only when it is quoted at both ends, so "Home" becomes Home.
        if (ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length -1) //去掉前后的双引号
        return ssid
    }

    @JvmStatic
    fun getWiFiNetwork(): Network? {
        val connectivityManager =
            ApplicationContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns the first network in allNetworks order that reports Wi-Fi transport, or null
        // when none does.
        connectivityManager.allNetworks.forEach { network ->
            if(connectivityManager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                return network
            }
        }
        return null
    }

    @JvmStatic
    fun getOkHttpClient(network: Network?): OkHttpClient {
        return if (network != null) {
            // Binding the socket factory sends requests over that network even when another
            // network is the default route.
            OkHttpClient.Builder().socketFactory(network.socketFactory).build()
        } else {
            OkHttpClient()
        }
    }
}
