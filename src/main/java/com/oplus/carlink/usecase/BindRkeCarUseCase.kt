package com.oplus.carlink.usecase

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlin.reflect.p
import port.CarRepository

class BindRkeCarUseCase(private val carRepository: CarRepository) {
    suspend fun bindRkeCar(id: String, payload: String, callback: (AuthResult) -> Unit) {
        // The request name is the fixed string bind_rke_car, and id and payload are forwarded
        // unchanged; the lambda handles each response.
        carRepository.sendRequest("bind_rke_car", id, payload) {
            // Responses that cannot be parsed into an AuthResult are ignored
            val result = p.X(it, AuthResult::class.java) as AuthResult?
            result?.let {
                callback.invoke(it)
            }
        }
    }
}
