package com.cynerix.victory_android.utils.location

import android.content.Context
import android.util.Log

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.ThreadUtils

/**
 * A single instance is the listener. Each getLocation call stops the previous LocationClient and
 * makes a new one.
 */
class LocationManager : BDAbstractLocationListener() {
    private var locationClient: LocationClient? = null

    fun getLocation(applicationContext: Context, result: (LocationResultBean) -> Unit) {
        this.locationCallback = result
        locationClient?.stop()
        locationClient = LocationClient(applicationContext)
        val option = LocationClientOption()
        locationClient?.registerLocationListener(this)
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        // Results come in gcj02, which is why onReceiveLocation converts them to WGS84.
        option.setCoorType("gcj02")//返回的定位结果为gcj02坐标
        option.setScanSpan(1000)//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true)//返回的定位结果包含地址信息
        option.setIsNeedLocationDescribe(true) //返回的定位结果包含地址描述
        option.setIsNeedAltitude(false)//设置是否需要返回海拔高度信息
        option.setNeedDeviceDirect(false)//不需要返回手机机头的方向
        option.setLocationNotify(true)//设置是否当GPS有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true)
        option.setIsNeedLocationDescribe(true)//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里
        option.setIsNeedLocationPoiList(true)
        option.SetIgnoreCacheException(false)//设置是否收集CRASH信息，默认收集
        option.setOpenGps(true)//打开gps
        option.setIsNeedAltitude(false)//不需要高度值
        // The call with no arguments is followed by the (3000, 1, 1) call, so the later settings
        // are the ones in force.
        option.setOpenAutoNotifyMode()//设置打开自动回调位置模式，该开关打开后，期间只要定位SDK检测到位置变化就会主动回调给开发者，该模式下开发者无需再关心定位间隔是多少
        option.setOpenAutoNotifyMode(3000, 1, 1)//设置打开自动回调位置模式，该开关打开后，期间只要定位SDK检测到位置变化就会主动回调给开发者，该模式下开发者无需再关心定位间隔是多少
        locationClient?.locOption = option
        locationClient?.start()

    }


    private var locationCallback: ((LocationResultBean) -> Unit)? = null


    override fun onReceiveLocation(location: BDLocation?) {
        // A null location or a failed one (an error type, not a GPS, network or offline fix) is
        // ignored and the client keeps running until a fix arrives.
        if (location == null || location.locType !in listOf(BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation, BDLocation.TypeOffLineLocation)) {
            return
        }
        // The callback runs on the UI thread, so result handlers may touch views.
        ThreadUtils.runOnUiThread {

            val latitude = location.latitude// 纬度
            val longitude = location.longitude // 经度

            //转换成 WGS84
            val newLocation = GCJ02_WGS84.gcj02_To_Wgs84(latitude, longitude)

            Log.e("LocationManager", "转换前: $latitude, -- $longitude -" + location.province + " " + location.city + " " + location.country)
            Log.d("LocationManager", "转换后: ${newLocation.latitude} + ${newLocation.longitude}")
            Log.d("LocationManager", "获取地理位置类型: ${location.locType}")

            val result = LocationResultBean(location.city, newLocation.latitude, newLocation.longitude)
            locationCallback?.invoke(result)
            // The client stops after the first delivered fix, so the callback fires once per start
            // even though a scan span is set.
            locationClient?.stop()

        }

    }


}
