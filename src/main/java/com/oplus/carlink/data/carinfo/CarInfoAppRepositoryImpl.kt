package com.oplus.carlink.data.carinfo

import app.carinfo.CarRepository
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.control.CarControlSdk
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.exception.ControlException
import kotlinx.coroutines.flow.Flow

/**
 * 车辆信息仓库实现 - APP 实现。
 *
 * 通过 [CarControlSdk] 获取实时车辆状态。
 *
 * @param carControlSdk 车控 SDK，用于获取车辆状态
 * @param carAppChecker 车辆 APP 检测器，用于验证车辆 APP 是否安装
 * @param packageName 当前应用包名，用于异常信息
 */
class CarInfoAppRepositoryImpl(
	private val carControlSdk: CarControlSdk,
	private val carAppChecker: CarAppChecker,
	private val packageName: String,
) : CarRepository {

	/**
	 * APP侧始终返回false。
	 */
	override suspend fun hasBoundCar(): Boolean = false

	/**
	 * 校验车辆 APP 及账号后返回车辆列表。
	 */
	override suspend fun loadCars(): List<CarInfo> {
		// 校验车辆APP是否安装
		if (!carAppChecker.checkCarAppIsInstalled(packageName)) {
			// Installation is checked before the account, so a missing app reports 6001 even if
			// the account has also expired.
			throw createControlException(6001)
		}
		// 检测账号是否存在或过期
		val accountStatus = carAppChecker.checkCarAppAccountIsExitOrExpired()
		if (accountStatus.expired) {
			// Only the expired flag is checked; if it is false, cars is returned as given.
			throw createControlException(6005)
		}
		return accountStatus.cars
	}

	/**
	 * APP侧不支持刷新车辆，返回空列表。
	 */
	override suspend fun refreshCars(): List<CarInfo> {
		return emptyList()
	}

	/**
	 * APP侧返回空列表。
	 */
	override fun findCar(carId: String?): List<CarInfo> {
		return emptyList()
	}
	/**
	 * Always false here; no check is run.
	 */
	override suspend fun hasUserAgreed(): Boolean = false

	/**
	 * APP侧不支持添加车辆，返回false。
	 */
	override suspend fun addCar(info: CarInfo): Boolean {
		return false
	}

	/**
	 * APP侧不支持删除车辆，返回false。
	 */
	override suspend fun removeCar(carId: String): Boolean {
		return false
	}

	/**
	 * APP侧不支持更新车辆，返回false。
	 */
	override suspend fun updateCars(cars: List<CarInfo>): Boolean {
		return false
	}

	/**
	 * APP侧不支持更新车辆信息，返回null。
	 */
	override suspend fun refreshCarInfo(info: CarInfo): CarInfo? {
		return null
	}

	/**
	 * APP侧不支持校验，返回false。
	 */
	override suspend fun verifyAccount(account: String?): Boolean {
		return false
	}

	/**
	 * 校验车辆 APP 及账号后返回车辆状态列表，当前始终为空。
	 *
	 * @param carInfo 车辆信息
	 * @return 车辆状态列表
	 */
	suspend fun getCarStatusList(carInfo: CarInfo): List<CarStatus> {
		// 校验车辆APP是否安装
		if (!carAppChecker.checkCarAppIsInstalled(packageName)) {
			throw createControlException(6001)
		}
		// 检测账号是否存在或过期
		val accountStatus = carAppChecker.checkCarAppAccountIsExitOrExpired()
		if (accountStatus.expired) {
			throw createControlException(6005)
		}
		// Both checks still run and can throw, but on success the result is always empty.
		return emptyList()
	}

	/**
	 * APP侧观察车辆状态，依赖 CarControlSdk 实时状态。
	 *
	 * @param info 车辆信息，未使用
	 * @return 车辆状态列表 Flow
	 */
	override suspend fun observeCarStatus(info: CarInfo): Flow<List<CarStatus>> {
		// 校验车辆APP是否安装
		if (!carAppChecker.checkCarAppIsInstalled(packageName)) {
			throw createControlException(6001)
		}
		// Unlike getCarStatusList, the account is not checked here, and info is not passed to the
		// SDK, so the flow is whatever getCarStatusListFlow returns.
		return carControlSdk.getCarStatusListFlow()
	}

	/**
	 * 创建控制异常。
	 *
	 * @param code 错误码
	 * @return ControlException 实例
	 */
	fun createControlException(code: Int): ControlException {
		val errorMessage = ErrorCodeManager.getInstance().getMessageByCode(code)
		// The message is looked up by code, and the exception also carries packageName.
		return ControlException(code, errorMessage, packageName)
	}
}
