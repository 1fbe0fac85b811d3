/*
 * Declares the car service endpoints as Retrofit suspend functions, each a POST whose reply is
 * wrapped in BaseResponse with the payload type as its parameter. Most send an EncryptRequestBean
 * as the body; three also attach a String query map, and getCarKeyConfigList sends only the query
 * map. Paths begin with a slash, so Retrofit resolves them against the host root of the base URL
 * and drops any path the base URL has.
 */
package app.remote.api

import com.oplus.carlink.domain.entity.channel.ChannelControlResult
import com.oplus.carlink.domain.entity.common.ErrorCode
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.CloudControlTask
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.fusion.AggregationCompanyModel
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.NfcPrivateCarKey
import com.oplus.carlink.domain.entity.request.EncryptRequestBean
import com.oplus.carlink.domain.entity.response.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface CarApi {
    /**
     * The query map has the same String-to-String shape that buildSignedParams returns.
     */
    @POST(value = "/api/car/config/v2/brand/list")
    suspend fun getBrandList(
        @Body request: EncryptRequestBean,
        @QueryMap params: MutableMap<String, String>
    ): BaseResponse<List<AggregationCompanyModel>>

    /**
     * The v4 call returns all cars as a mutable list, while getCarInfo at v6 returns a single
     * CarInfo.
     */
    @POST(value = "/api/car/v4/car-info/get")
    suspend fun getCarInfoList(@Body request: EncryptRequestBean): BaseResponse<MutableList<CarInfo>>

    @POST(value = "/api/car/config/errorType/list")
    suspend fun getErrorTypeList(@Body request: EncryptRequestBean): BaseResponse<MutableList<ErrorCode>>

    @POST(value = "/api/car/v4/car-status/current-status")
    suspend fun getCurrentStatus(@Body request: EncryptRequestBean): BaseResponse<MutableList<CarStatus>>

    @POST(value = "/api/car/v3/car-info/add-car")
    suspend fun addCar(@Body request: EncryptRequestBean): BaseResponse<Boolean>

    @POST(value = "/api/car/v3/car-user-bind/unbind")
    suspend fun unbindCar(@Body request: EncryptRequestBean): BaseResponse<Boolean>

    @POST(value = "/api/car/v3/car-info/update")
    suspend fun updateCarInfo(@Body request: EncryptRequestBean): BaseResponse<Boolean>

    @POST(value = "/api/car/v4/car-company/list")
    suspend fun getCompanyList(@Body request: EncryptRequestBean): BaseResponse<List<CompanyInfo>>

    @POST(value = "/api/car/v6/car-info/get")
    suspend fun getCarInfo(@Body request: EncryptRequestBean): BaseResponse<CarInfo>

    @POST(value = "/api/car/config/car-key-config/list")
    suspend fun getCarKeyConfigList(@QueryMap params: MutableMap<String, String>): BaseResponse<List<BrandInfo>>

    @POST(value = "/api/car/v1/car-key-info/get-nfc-private")
    suspend fun getNfcPrivateCarKeys(
        @Body request: EncryptRequestBean,
        @QueryMap params: MutableMap<String, String>
    ): BaseResponse<MutableList<NfcPrivateCarKey>>

    /**
     * The only endpoint under the /api/ocar prefix; all others use /api/car.
     */
    @POST(value = "/api/ocar/v1/remind/callback")
    suspend fun sendRemindCallback(
        @Body request: EncryptRequestBean,
        @QueryMap params: MutableMap<String, String>
    ): BaseResponse<String>

    @POST(value = "/api/car/v4/car-control-record/control-result")
    suspend fun reportControlResult(@Body request: EncryptRequestBean): BaseResponse<ChannelControlResult>

    @POST(value = "/api/car/v4/cloud-bind/auth-url")
    suspend fun getCloudBindAuthUrl(@Body request: EncryptRequestBean): BaseResponse<String>

    @POST(value = "/api/car/v4/cloud-bind/unbind")
    suspend fun unbindCloud(@Body request: EncryptRequestBean): BaseResponse<Boolean>

    /**
     * Returns a CloudControlTask; reportControlResult posts to the control-result path of the same
     * control-record resource.
     */
    @POST(value = "/api/car/v4/car-control-record/control")
    suspend fun startCloudControl(@Body request: EncryptRequestBean): BaseResponse<CloudControlTask>
}
