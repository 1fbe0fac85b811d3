package agent;

import com.oplus.carlink.domain.entity.control.CarInfo;
import com.oplus.carlink.domain.entity.control.CarStatus;
import com.oplus.carlink.domain.entity.control.ControlMessage;
import com.oplus.carlink.domain.entity.control.SwitchCarResult;

import java.util.List;

/**
 * What a car-maker app's control agent reports (through RemoteProcessor): car info and status,
 * control messages, switch-car results, subscribe/unbind/auth requests, the connection and an
 * expired account.
 */
public interface AgentEventListener {
    void onCarInfo(CarInfo carInfo);

    void onCarInfoList(List<CarInfo> carInfoList);

    void onCarStatus(CarStatus carStatus);

    void onCarStatusList(List<CarStatus> carStatusList);

    void onControlMessage(ControlMessage message);

    void onSwitchCarResult(SwitchCarResult result);

    void onSubscribe();

    void onUnbind();

    void onCarControlConnected();

    void onAuth();

    void onAccountExpired();
}
