package androidx.databinding;

/**
 * The app's mapper from layout ids to bindings: the module mappers in one.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.heytap.opluscarlink.carcontrol.DataBinderMapperImpl());
    }
}
