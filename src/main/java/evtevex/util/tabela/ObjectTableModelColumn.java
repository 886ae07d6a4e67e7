package evtevex.util.tabela;

import java.lang.reflect.Method;

public class ObjectTableModelColumn {
    private String columnName;
    private String objectParam;
    private Method getMethod;

    public ObjectTableModelColumn(String columnName, String objectParam) {
        this.columnName = columnName;
        this.objectParam = objectParam;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public String getObjectParam() {
        return this.objectParam;
    }

    protected Method getGetMethod() {
        return this.getMethod;
    }

    /**
     * Assumes each param has a corresponding get method, for example if the objectParam = "name"
     * then the object should have a public getName() method.
     */
    protected void findGetAndSetMethods(Class<?> dataClass) throws SecurityException, NoSuchMethodException {
        // Builds the getter name, e.g. "name" becomes "getName". Capitalisation uses the default
        // locale.
        String getMethodName = "get" + objectParam.substring(0, 1).toUpperCase() + objectParam.substring(1);
        // Only public no-argument methods, inherited ones included, are found; an "isX" accessor
        // is not.
        getMethod = dataClass.getMethod(getMethodName);
        getMethod.setAccessible(true);
    }
}
