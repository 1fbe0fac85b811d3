package renvanix

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * @Description(数据库存储数据)
 *
 */
@Entity(tableName = "car_fusion_info")
data class CarFusionDataDbBean(
    @PrimaryKey(autoGenerate = false)
    val deviceId: Int?,
    val ssoId: String?,//账号id

    val carName: String,//车名称
    val carImage: String,//车图片地址
    val offlineAbilities: String?,//车离线能力
    val carConnectData: String?,//连接互联信息
    val carControlData: String?,//车控信息
    val bluetoothCarKeyData: String?,//蓝牙车钥匙信息
    val nfcCarKeyData: String?,//nfc车钥匙信息
    val privateNfcCarKeyData: String?,//私人nfc车钥匙信息(分享)
    val showTime: Long,//展示时间
    val showCount: Int,//展示次数
    val createTime: Long,//首次展示时间
)
