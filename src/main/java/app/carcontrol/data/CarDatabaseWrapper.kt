/*
 * CarDatabaseWrapper plays two roles through the one `database` field. As a CarAlertDatabase, it
 * forwards each DAO request to the held database and wraps the returned DAO in a matching wrapper
 * type, while both transaction calls pass straight through unwrapped. As a Glide Encoder, it
 * copies an InputStream into a file using a buffer borrowed from an ArrayPool held in that same
 * field. Which role works depends on what `database` holds: the DAO and transaction methods cast
 * it to CarAlertDatabase, and encode casts it to ArrayPool, so a wrong type fails at the first
 * call.
 */
package app.carcontrol.data

import welvofen.WelvoFenDao
import app.calnomex.data.CalnoMexDao
import car.fusion.data.RecordDao
import carcontrol.dao.CarInfoDao
import carcontrol.dao.CompanyInfoDao
import carcontrol.dao.ErrorCodeDao
import carcontrol.dao.RkeInstructionDao
import carcontrol.dao.SkillConfigDao
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.heytap.opluscarlink.commonlayer.database.wrap.WelvoFenDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CalnoMexDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CarFusionDataDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CarInfoDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.CompanyInfoDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.ErrorCodeDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.TORDERENSkillConfigDaoWrapper
import com.heytap.opluscarlink.commonlayer.database.wrap.RkeInstructionDaoWrapper
import database.CarAlertDatabase
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Callable

// Holds either the wrapped database or, when used for stream encoding, the byte array pool.
class CarDatabaseWrapper(
    var database: Any?
) : Encoder<Any>, CarAlertDatabase {

    /**
     * Leaves `database` null, and every method casts it, so it must be assigned before any call.
     */
    constructor() : this(null)

    override fun calnoMexDao(): CalnoMexDao {
        return CalnoMexDaoWrapper((database as CarAlertDatabase).calnoMexDao())
    }

    override fun carFusionDataDao(): RecordDao {
        return CarFusionDataDaoWrapper((database as CarAlertDatabase).carFusionDataDao())
    }

    /**
     * Both transaction overloads delegate directly, so `body` runs inside the held database's
     * transaction and its result is returned as that database returns it.
     */
    override fun <V> runInTransaction(body: Callable<V>): V {
        return (database as CarAlertDatabase).runInTransaction(body)
    }

    override fun runInTransaction(body: Runnable) {
        (database as CarAlertDatabase).runInTransaction(body)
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
     * data must be an InputStream and database an ArrayPool. Otherwise a ClassCastException is thrown
     * before the file is opened.
     */
    override fun encode(data: Any, file: File, options: Options): Boolean {
        val inputStream = data as InputStream
        val byteArrayPool = database as ArrayPool
        // Borrows an array of at least 64 KiB (65,536 bytes) from the pool instead of allocating
        // one for each encode.
        val buffer = byteArrayPool.get(64 * 1024, ByteArray::class.java)
        var success = false
        var out: OutputStream? = null

        try {
            val fos = FileOutputStream(file)
            out = fos
            var read: Int
            // Copies chunk by chunk until read returns -1 at end of stream; writing only `read`
            // bytes keeps stale buffer contents out of the file, e.g. a 70,000-byte stream with a
            // 65,536-byte buffer writes 65,536 and then 4,464 bytes.
            while (inputStream.read(buffer).also { read = it } != -1) {
                fos.write(buffer, 0, read)
            }
            // Closing inside the try means a failed flush or close counts as an IOException and
            // leaves success false.
            fos.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // `out` is null only when the FileOutputStream constructor threw; otherwise this
            // closes the file on the exception path, and after the close in the try a second close
            // on FileOutputStream has no effect.
            if (out != null) {
                try {
                    out.close()
                } catch (ignored: IOException) {
                    // do nothing
                }
            }
            // buffer goes back to the pool on every exit path, including exceptions.
            byteArrayPool.put(buffer)
        }

        return success
    }
}
