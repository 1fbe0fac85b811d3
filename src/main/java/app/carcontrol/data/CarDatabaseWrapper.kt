package app.carcontrol.data

import welvofen.WelvoFenDao
import app.calnomex.data.CalnoMexDao
import car.fusion.data.RecordDao
import carcontrol.dao.CarInfoDao
import carcontrol.dao.CompanyInfoDao
import carcontrol.dao.ErrorCodeDao
import carcontrol.dao.RkeInstructionDao
import carcontrol.dao.SkillConfigDao
import com.bumptech.glide.load.engine.bitmap_recycle.b_2
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHandleTask
import com.heytap.opluscarlink.commonlayer.database.wrap.WelvoFenDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CalnoMexDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CarFusionDataDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CarInfoDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CompanyInfoDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.ErrorCodeDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.TORDERENSkillConfigDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.RkeInstructionDaoWrapper
import encoding.DaoProvider
import encoding.EncodeOptions
import database.CarAlertDatabase
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

// Holds either the wrapped database or, when used for stream encoding, the byte array pool.
class CarDatabaseWrapper(
    var database: Any?
) : DaoProvider, CarAlertDatabase {

    /**
     * This leaves database null, so any method here throws at its cast until database is assigned.
     */
    constructor() : this(null)

    /**
     * Every DAO accessor needs database to be a CarAlertDatabase and builds a new wrapper on each
     * call.
     */
    override fun calnoMexDao(): CalnoMexDao {
        return CalnoMexDaoWrapper((database as CarAlertDatabase).calnoMexDao())
    }

    override fun carFusionDataDao(): RecordDao {
        return CarFusionDataDaoWrapper((database as CarAlertDatabase).carFusionDataDao())
    }

    override fun sendAlert(task: CalnoMexHandleTask): Any? {
        return (database as CarAlertDatabase).sendAlert(task)
    }

    override fun execute(command: Runnable) {
        (database as CarAlertDatabase).execute(command)
    }

    override fun welvoFenDao(): WelvoFenDao {
        return WelvoFenDaoWrapper((database as CarAlertDatabase).welvoFenDao())
    }

    override fun rkeInstructionDao(): RkeInstructionDao {
        return RkeInstructionDaoWrapper((database as CarAlertDatabase).rkeInstructionDao())
    }

    override fun skillConfigDao(): SkillConfigDao {
        return TORDERENSkillConfigDaoWrapper(
            (database as CarAlertDatabase).skillConfigDao()
        )
    }

    override fun errorCodeDao(): ErrorCodeDao {
        return ErrorCodeDaoWrapper((database as CarAlertDatabase).errorCodeDao())
    }

    override fun carInfoDao(): CarInfoDao {
        return CarInfoDaoWrapper((database as CarAlertDatabase).carInfoDao())
    }

    override fun companyInfoDao(): CompanyInfoDao {
        return CompanyInfoDaoWrapper((database as CarAlertDatabase).companyInfoDao())
    }

    /**
     * data must be an InputStream and database a b_2. Otherwise a ClassCastException is thrown
     * before the file is opened.
     */
    override fun encodeToFile(data: Any, file: File, options: EncodeOptions): Boolean {
        val inputStream = data as InputStream
        val byteArrayPool = database as b_2
        val buffer = byteArrayPool.g(64 * 1024, ByteArray::class.java)
        var success = false
        var out: OutputStream? = null

        try {
            val fos = FileOutputStream(file)
            out = fos
            var read: Int
            // Only the bytes just read are written, so a short final read writes no stale data.
            while (inputStream.read(buffer).also { read = it } != -1) {
                fos.write(buffer, 0, read)
            }
            // Closing inside the try makes a failed close count as failure. The second close in
            // finally does nothing on a closed stream.
            fos.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // out stays null when opening the file fails.
            if (out != null) {
                try {
                    out.close()
                } catch (ignored: IOException) {
                    // do nothing
                }
            }
            // buffer is passed to f on every exit path, including exceptions.
            byteArrayPool.f(buffer)
        }

        // This is true only if every read was written and close succeeded. The input stream is
        // never closed here.
        return success
    }
}
