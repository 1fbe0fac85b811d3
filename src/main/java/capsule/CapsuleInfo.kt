package capsule

import com.google.gson.Gson
import org.json.JSONObject

/**
 * What the smart-control capsule (fluid-cloud card) shows for one car: whether the car can be
 * controlled at once, its plate/name, the texts for success and loading, the sub text (key),
 * the icon and the car's image. It travels to the card as JSON.
 */
data class CapsuleInfo(
    val isCarCanBeControlledImmediately: Boolean,
    val licenseNumber: String?,
    val titleOnSuccess: String,
    val messageOnSuccess: String,
    val key: String,
    val messageInLoadingState: String,
    val imageUrl: String,
    val profileImageUrl: String?,
    val carId: String
) {
    /** The fields under their own names, as the card and the seedling intent carry them. */
    fun toJson(): JSONObject = JSONObject(Gson().toJson(this))
}
