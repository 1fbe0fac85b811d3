package listener;

import com.oplus.carlink.domain.entity.control.ActiveTask;
import com.oplus.carlink.domain.entity.control.CarInfoResult;
import com.oplus.carlink.domain.entity.control.CarStatusResult;
import com.oplus.carlink.domain.entity.control.ControlResult;

/**
 * What CarControlManager tells its listeners: the control service came or went, and the events
 * the service pushes (control result, car info, car status, active result and task).
 */
public interface ControlListener {
    void onControlServiceReady();

    void onControlServiceLost();

    void onControlResult(int code, ControlResult result, String msg);

    void onCarInfoChanged(int code, CarInfoResult result, String msg);

    void onCarStatusChanged(String carId, int code, CarStatusResult result, String msg);

    void onCarActiveResult(int code, String msg);

    void onCarActiveTask(ActiveTask task);
}
