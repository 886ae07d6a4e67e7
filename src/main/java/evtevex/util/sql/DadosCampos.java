package evtevex.util.sql;

/**
 * Contém definições de um campo: nome, tipo, se é uma chave e se permite nulos.
 */
public class DadosCampos {

    /**
     * Campo string (padrão).
     */
    public static final int CAMPO_STRING = 0;
    /**
     * Campo data.
     */
    public static final int CAMPO_DATA = 1;
    /**
     * Campo numérico (real).
     */
    public static final int CAMPO_NUMERO = 2;
    /**
     * Campo numérico (hora).
     */
    public static final int CAMPO_HORA = 3;
    /**
     * Campo "check".
     */
    public static final int CAMPO_BOOLEAN = 4;
    /**
     * Campo timestamp.
     */
    public static final int CAMPO_TIMESTAMP = 5;
    /**
     * Campo numérico (duração).
     */
    public static final int CAMPO_INTERVALO_HORA = 6;

    // Uma string com o nome do campo
    private String nome;
    // Um inteiro com o tipo do campo
    private int tipo = CAMPO_STRING;
    // Um flag para indicar se este campo é chave
    private boolean pk = false;
    // Um flag para indicar se este campo pode ser null
    private boolean permitirNull = false;
    // O valor associado ao campo
    private Object valor;

    /**
     * Constrói um novo objeto para os campos.
     * 
     * @param nome Nome do novo campo
     * @param tipo Tipo do campo
     * @param pk Indica se o campo é chave primária
     * @param permitirNull Indica se o campo PODE ser nulo
     */
    public DadosCampos(String nome, int tipo, boolean pk, boolean permitirNull) {
        this.setNome(nome);
        this.setTipo(tipo);
        this.setPK(pk);
        this.setPermitirNull(permitirNull);
    }

    /**
     * Define o nome do campo com {@code nome}.
     * 
     * @param nome Novo nome do campo
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Define o tipo do campo com {@code tipo}.
     * 
     * @param tipo Novo tipo do campo
     */
    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * Define o campo como chave primária.
     * 
     * @param pk Indica se o campo é chave primária
     */
    public void setPK(boolean pk) {
        this.pk = pk;
    }

    /**
     * Define que o campo permite que seu valor seja nulo.
     * 
     * @param permitir Indica se o campo PODE ser nulo
     */
    public void setPermitirNull(boolean permitir) {
        this.permitirNull = permitir;
    }

    /**
     * Define o valor do campo.
     * 
     * @param valor O valor associado
     */
    public void setValor(Object valor) {
        this.valor = valor;
    }

    /**
     * Retorna o nome do campo.
     * 
     * @return O nome do campo
     */
    public String getNome() {
        return (this.nome);
    }

    /**
     * Retorna o tipo do campo.
     * 
     * @return O tipo do campo
     */
    public int getTipo() {
        return (this.tipo);
    }

    /**
     * Retorna <i>true</i> se este campo for chave primária.
     * 
     * @return <i>true</i> se este campo for chave primária, <i>false</i> caso contrário
     */
    public boolean getPK() {
        return (this.pk);
    }

    /**
     * Retorna <i>true</i> se este campo permitir valor <i>null</i>.
     * 
     * @return <i>true</i> se este campo permitir valor <i>null</i>, <i>false</i> caso contrário
     */
    public boolean getPermitirNull() {
        return (this.permitirNull);
    }

    /**
     * Retorna o valor associado ao campo.
     * 
     * @return O valor associado ao campo (<i>null</i> se não houver)
     */
    public Object getValor() {
        return (this.valor);
    }
}
