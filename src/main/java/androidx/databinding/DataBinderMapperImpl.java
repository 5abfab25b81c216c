package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil creates by this name. It hands every layout on to the
 * app's mapper, which brings in its own dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zalviza.maparus.DataBinderMapperImpl());
    }
}
