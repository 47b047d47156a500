/*
 * Gives the OSS client temporary credentials built from the four values that AliYunHelper's upload
 * stores in OSS_Config.parame before each batch, so every token reflects the config most recently
 * passed in.
 */
package com.cynerix.victory_android.utils.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken

class AliYunAuthCredentialsProvider: OSSFederationCredentialProvider() {

    override fun getFederationToken(): OSSFederationToken {
        return try {
            val accessKeyId = AliYunHelper.OSS_Config.parame["AccessKeyId"]
            val accessKeySecret = AliYunHelper.OSS_Config.parame["AccessKeySecret"]
            val securityToken = AliYunHelper.OSS_Config.parame["SecurityToken"]
            val expiration = AliYunHelper.OSS_Config.parame["Expiration"]
            OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration)
        } catch (e: Exception) {
            // The SDK expects a ClientException here, so any failure while building the token is
            // wrapped in one.
            throw ClientException(e)
        }
    }
}
