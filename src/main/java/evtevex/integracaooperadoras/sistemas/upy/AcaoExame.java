/*
 * Fixed set of exam actions as a type-safe string enumeration: each public constant is built once
 * during class initialization and registers itself in a shared static map under its string value.
 * fromValue and fromString turn a string back into the matching constant through that map, while
 * getValue and toString return the string.
 */
package evtevex.integracaooperadoras.sistemas.upy;

public class AcaoExame implements java.io.Serializable {

	private String _value_;
    /**
     * Declared above the constants on purpose: static initializers run in source order, so the map
     * must exist before the constant constructors call put on it.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected AcaoExame(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Consultar = "Consultar";
    public static final String _SolicitacaoEnvio = "SolicitacaoEnvio";
    public static final String _RegistroResultado = "RegistroResultado";
    public static final String _SolicitacaoRetificacao = "SolicitacaoRetificacao";
    public static final String _RegistroRetificacao = "RegistroRetificacao";
    public static final AcaoExame Consultar = new AcaoExame(_Consultar);
    public static final AcaoExame SolicitacaoEnvio = new AcaoExame(_SolicitacaoEnvio);
    public static final AcaoExame RegistroResultado = new AcaoExame(_RegistroResultado);
    public static final AcaoExame SolicitacaoRetificacao = new AcaoExame(_SolicitacaoRetificacao);
    public static final AcaoExame RegistroRetificacao = new AcaoExame(_RegistroRetificacao);
    public String getValue() { return _value_;}
    public static AcaoExame fromValue(String value)
          throws IllegalArgumentException {
        AcaoExame enumeration = (AcaoExame)
            _table_.get(value);
        // An unknown string, including null (never stored as a key), ends here with an exception
        // that carries no message.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static AcaoExame fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    public String toString() { return _value_;}


}
