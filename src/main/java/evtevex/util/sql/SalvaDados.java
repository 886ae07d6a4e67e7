/*
 * Builds SQL insert, update, delete and select statements as plain text from a list of typed
 * fields kept for one table. Callers set the table and operation, register fields with
 * adicionaCampo (type code, null permission, primary-key flag, optional value), change values by
 * name with setValor, then call getComando or getSelect. Each build walks the field list in
 * insertion order. Insert renders every field, update splits fields into the set clause and the
 * where clause by the primary-key flag, and delete and select use only key fields. A missing or
 * unusable value becomes SQL null or raises SalvaDadosException, depending on the field's null
 * permission.
 */
package evtevex.util.sql;

import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.Date;

public class SalvaDados {
    
    /**
     * Operation codes stored in tipoOperacao and dispatched by getComando; any other value makes
     * getComando return an empty string.
     */
    public static final int INSERT = 0;
    public static final int DELETE = 1;
    public static final int UPDATE = 2;
    
    /**
     * Integer markers that, given as the value of a timestamp (5), date (1) or time (3) field, ask
     * for the current moment instead of a literal; any other Integer on those types renders as
     * null.
     */
    public static final int VALOR_CURRENT_TIMESTAMP = 0;
    public static final int VALOR_CURRENT_DATE = 1;
    public static final int VALOR_CURRENT_TIME = 2;

    /**
     * Message prefix for missing-value errors; the field name is appended after it.
     */
    private final String VALOR_NULL = "Valor null não permitido para o campo ";
    
    /**
     * Defaults to INSERT, so the constructors that take no operation build inserts.
     */
    private int tipoOperacao = INSERT;
    private String tabela;
    /**
     * Fields in insertion order, which fixes column order in insert and clause order in set and
     * where. Names may repeat; lookups by name act on the first case-insensitive match only.
     */
    private ArrayList<DadosCampos> campos = new ArrayList();
    /**
     * When true, getComando prints each built statement to standard output; getSelect never
     * prints.
     */
    private boolean mostrarComando = false;
    /**
     * When true, text (type 0) values are wrapped in single quotes with embedded quotes doubled,
     * so it's becomes 'it''s'; when false the text goes in verbatim.
     */
    private boolean isAdicionarAspasSimplesString = true;
    
    public SalvaDados(String tabela){
        setTabela(tabela);
    }
    
    public SalvaDados(String tabela, int operacao){
        setTabela(tabela);
        setOperacao(operacao);
    }
    
    /**
     * Leaves the table unset, so setTabela must be called before any command is built.
     */
    public SalvaDados(){
    }
    
    public void setOperacao(int operacao){
        this.tipoOperacao = operacao;
    }
    
    public int getOperacao(){
        return this.tipoOperacao;
    }
    
    public void setTabela(String tabela){
        this.tabela = tabela;
    }
    
    public String getTabela(){
        return this.tabela;
    }
    
    /**
     * Removes only the first field whose name matches ignoring case; does nothing when no field
     * matches.
     */
    public void removerCampo(String nomeCampo){
        int pos = -1;
        DadosCampos c;
        for (int i=0;i<campos.size();i++){
            c = campos.get(i);
            if (c.getNome().equalsIgnoreCase(nomeCampo)){
                pos = i;
                break;
            }
        }
        if (pos>-1){
            campos.remove(pos);
        }
    }
    
    /**
     * Argument order here is permitirNull then chavePrimaria, the reverse of the DadosCampos
     * constructor. No value is passed, so one must be set with setValor before building if the
     * field does not allow null.
     */
    public void adicionaCampo(String nomeCampo, int tipoCampo, boolean permitirNull, boolean chavePrimaria){
        campos.add(new DadosCampos(nomeCampo, tipoCampo, chavePrimaria, permitirNull));
    }
    
    public void adicionaCampo(String nomeCampo, int tipoCampo, boolean permitirNull, boolean chavePrimaria, Object valor){
        DadosCampos c = new DadosCampos(nomeCampo, tipoCampo, chavePrimaria, permitirNull);
        c.setValor(valor);
        campos.add(c);
    }
    
    /**
     * Updates only the first case-insensitive match; an unknown name is ignored without error.
     */
    public void setValor(String nomeCampo, Object valor){
        for (DadosCampos c: campos){
            if (c.getNome().equalsIgnoreCase(nomeCampo)){
                c.setValor(valor);
                break;
            }
        }
    }
    
    /**
     * Empties only the field list; table, operation and flags stay, so the same object can build
     * another statement for the same table.
     */
    public void limpar(){
        campos.clear();
    }
    
    /**
     * Picks the builder from tipoOperacao; every builder may throw SalvaDadosException for a
     * missing or invalid value.
     */
    public String getComando() throws SalvaDadosException{
        String retorno = "";
        if (tipoOperacao == INSERT){
            retorno = montaComandoInsert();
        }
        else if (tipoOperacao == UPDATE){
            retorno = montaComandoUpdate();
        }
        else if (tipoOperacao == DELETE) {
            retorno = montaComandoDelete();
        }
        if (mostrarComando){
            System.out.println(retorno);
        }
        return retorno;
    }
    
    /**
     * Always builds a select, whatever tipoOperacao holds.
     */
    public String getSelect() throws SalvaDadosException{
        return montaComandoSelect();
    }
    
    /**
     * Builds "insert into t (a, b) values (x, y)", filling the column list and the value list in
     * step, with ", " after every entry but the last. An empty field list gives "insert into t ()
     * values ()".
     */
    private String montaComandoInsert() throws SalvaDadosException{
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder("");
        DadosCampos campo;
        for (int i=0;i<campos.size();i++){
            campo = campos.get(i);
            fields.append(campo.getNome());
            if (i < (campos.size()-1)){
                fields.append(", ");
            }
            // tipos: 0 texto, 1 data, 2 numerico, 3 hora, 4 booleano, 5 timestamp, 6 intervalo de hora
            if (campo.getValor()==null || (campo.getTipo() != 0 && (Funcoes.textoVazio(campo.getValor().toString()) || campo.getValor().toString().equalsIgnoreCase("null")) )){
                // The test above counts as missing a null value, or, for any non-text type, a
                // blank string or the word null in any case; text fields keep an empty string and
                // render it as ''.
                if (campo.getPermitirNull()){
                    values.append("null");
                }
                else{
                    throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                }
            }
            else{
                // Type 2 writes the value's text unquoted once Funcoes.isNumeric accepts it, and
                // throws otherwise, whatever the null permission.
                if (campo.getTipo()==2){
                    // verifica se é um numero valido
                    if (Funcoes.isNumeric(campo.getValor().toString())){
                        values.append(campo.getValor().toString());
                    }
                    else{
                        throw new SalvaDadosException("Valor numérico inválido para o campo " + campo.getNome());
                    }
                }    
                else if (campo.getTipo()==4){
                    if (campo.getValor()!=null){
                        // Only a Boolean true becomes TRUE; any other value, including the string
                        // "true", becomes FALSE.
                        values.append((campo.getValor() instanceof Boolean && (((Boolean) campo.getValor()).booleanValue())) ? "TRUE" : "FALSE");
                    }    
                }    
                else if (campo.getTipo()==0){
                    if (isAdicionarAspasSimplesString)
                        values.append("'");
                    values.append(isAdicionarAspasSimplesString ? campo.getValor().toString().replace("'", "''") : campo.getValor().toString());
                    if (isAdicionarAspasSimplesString)
                        values.append("'");
                }
                else if (campo.getTipo()==5){
                    // Type 5 tries, in order, a Date object, then a string that
                    // Funcoes.verificaTimestamp accepts, and writes both as MM/dd/yyyy HH:mm:ss in
                    // quotes; Integer markers come next.
                    if (campo.getValor() instanceof java.util.Date){
                        values.append("'");
                        values.append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", (java.util.Date) campo.getValor()));
                        values.append("'");
                    }
                    else if (Funcoes.verificaTimestamp(campo.getValor().toString())){
                        values.append("'");
                        values.append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", campo.getValor().toString()));
                        values.append("'");
                    }
                    else if (campo.getValor() instanceof Integer){
                        if (campo.getValor().equals((Integer) VALOR_CURRENT_TIMESTAMP)){
                            // The current-timestamp marker takes the JVM clock at build time and
                            // formats it as yyyy-MM-dd HH:mm:ss.
                            values.append("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new java.util.Date())).append("'");
                        }
                        else{
                            // Any other Integer renders null without consulting permitirNull.
                            values.append("null");
                        }
                    }
                    else if (!campo.getPermitirNull()){
                        throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                    }
                    else{                    
                        values.append("null");
                    }
                }
                else if (campo.getTipo()==1){
                    // Type 1 follows the same order as type 5, using the MM/dd/yyyy pattern for
                    // Date objects and for strings accepted by Funcoes.verificaData.
                    if (campo.getValor() instanceof java.util.Date){
                        values.append("'");
                        values.append(Funcoes.formataData("MM/dd/yyyy", (java.util.Date) campo.getValor()));
                        values.append("'");
                    }
                    else if (Funcoes.verificaData(campo.getValor().toString())){
                        values.append("'");
                        values.append(Funcoes.formataData("MM/dd/yyyy", campo.getValor().toString()));
                        values.append("'");
                    }
                    else if (campo.getValor() instanceof Integer){
                        if (campo.getValor().equals((Integer) VALOR_CURRENT_DATE)){
                            // The current-date marker formats today's date as yyyy-MM-dd.
                            values.append("'").append(Funcoes.formataData("yyyy-MM-dd", new java.util.Date())).append("'");
                        }
                        else{
                            values.append("null");
                        }
                    }
                    else if (!campo.getPermitirNull()){
                        throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                    }
                    else{                    
                        values.append("null");
                    }
                }
                else if (campo.getTipo()==3){
                    // Type 3 copies a string accepted by Funcoes.verificaHora unchanged inside
                    // quotes, with no reformatting; marker 2 gives the clock time as HH:mm:ss.
                    if (Funcoes.verificaHora(campo.getValor().toString())){
                        values.append("'");
                        values.append(campo.getValor().toString());
                        values.append("'");
                    }
                    else if (campo.getValor() instanceof Integer){
                        if (campo.getValor().equals((Integer) VALOR_CURRENT_TIME)){
                            values.append("'").append(Funcoes.formataData("HH:mm:ss", new java.util.Date())).append("'");
                        }
                        else{
                            values.append("null");
                        }
                    }
                    else if (!campo.getPermitirNull()){
                        throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                    }
                    else{                    
                        values.append("null");
                    }
                }
                else if (campo.getTipo()==6){
                    // Type 6 accepts only strings that Funcoes.verificaIntervaloHora validates and
                    // copies them verbatim in quotes.
                    if (Funcoes.verificaIntervaloHora(campo.getValor().toString())){
                        values.append("'");
                        values.append(campo.getValor().toString());
                        values.append("'");
                    }
                    else if (!campo.getPermitirNull()){
                        throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                    }
                    else{                    
                        values.append("null");
                    }
                }
            }
            // The separator is added whichever branch produced the value, keeping the value list
            // aligned with the column list.
            if (i < (campos.size()-1)){
                values.append(", ");
            }
        }
    
        StringBuilder retorno = new StringBuilder("insert into ");
        retorno.append(tabela);
        retorno.append(" (");
        retorno.append(fields);
        retorno.append(") values (");
        retorno.append(values);
        retorno.append(")");
        return retorno.toString();
        
    }
    
    /**
     * Key fields are joined with " and " into the where clause and all other fields with ", " into
     * the set clause, each rendered by montaCampoUpdate. For example, id (key) = 5 and nome = x
     * give "update t set nome = 'x' where id = 5".
     */
    private String montaComandoUpdate() throws SalvaDadosException{
        StringBuilder pk = new StringBuilder();
        StringBuilder valores = new StringBuilder("");
        DadosCampos campo;
        for (int i=0;i<campos.size();i++){
            campo = campos.get(i);
            if (campo.getPK()){
                // The separator is added only once the builder holds something, so the clause
                // never starts with " and ".
                if (pk.length()>0){
                    pk.append(" and ");
                }
                pk.append(montaCampoUpdate(campo));
            }
            else{
                if (valores.length()>0){
                    valores.append(", ");
                }
                valores.append(montaCampoUpdate(campo));
            }
        }
        
        StringBuilder retorno = new StringBuilder("update ");
        retorno.append(tabela);
        retorno.append(" set ");
        retorno.append(valores);
        retorno.append(" where ");
        retorno.append(pk);
        return retorno.toString();
    }
    
    /**
     * Lists the key field names and filters on their current values; non-key fields play no part.
     * Keys id = 5 and cod = 2 give "select id, cod from t where id = 5 and cod = 2".
     */
    private String montaComandoSelect() throws SalvaDadosException{
        StringBuilder pk = new StringBuilder();
        StringBuilder camposBusca = new StringBuilder("");
        DadosCampos campo;
        for (int i=0;i<campos.size();i++){
            campo = campos.get(i);
            if (campo.getPK()){
                if (pk.length()>0){
                    pk.append(" and ");
                }
                if (camposBusca.length()>0){
                    camposBusca.append(", ");
                }
                camposBusca.append(campo.getNome());
                pk.append(montaCampoUpdate(campo));
            }
        }
        
        StringBuilder retorno = new StringBuilder("select ");
        retorno.append(camposBusca);
        retorno.append(" from ");
        retorno.append(tabela);
        retorno.append(" where ");
        retorno.append(pk);
        return retorno.toString();
    }
    
    /**
     * Renders one "name = value" fragment for update, select and delete. It differs from the
     * insert path in several ways: the word null in a string is not treated as missing, timestamps
     * accept no Date object, the date and time markers emit SQL keywords, and non-Boolean values
     * of type 4 go through the null rule instead of becoming FALSE.
     */
    private String montaCampoUpdate(DadosCampos campo) throws SalvaDadosException{
        StringBuilder tmp = new StringBuilder();
        tmp.append(campo.getNome());
        tmp.append(" = ");
        // tipos: 0 texto, 1 data, 2 numerico, 3 hora, 4 booleano, 5 timestamp, 6 intervalo de hora
        if (campo.getValor()==null || (campo.getTipo() != 0 && Funcoes.textoVazio(campo.getValor().toString()))){
            // Missing here means a null value, or a blank string on a non-text type; allowed
            // fields render "name = null", others throw.
            if (campo.getPermitirNull()){
                tmp.append("null");
            }
            else{
                throw new SalvaDadosException(VALOR_NULL + campo.getNome());
            }
        }    
        else{
            if (campo.getTipo()==2){
                // verifica se é um numero valido
                if (Funcoes.isNumeric(campo.getValor().toString())){
                    tmp.append(campo.getValor().toString());
                }
                else{
                    throw new SalvaDadosException("Valor numérico inválido para o campo " + campo.getNome());
                }
            }    
            else if (campo.getTipo()==0){
                if (isAdicionarAspasSimplesString)
                    tmp.append("'");
                tmp.append(isAdicionarAspasSimplesString ? campo.getValor().toString().replace("'", "''") : campo.getValor().toString());
                if (isAdicionarAspasSimplesString)
                    tmp.append("'");
            }
            else if (campo.getTipo()==5){
                // Only strings accepted by Funcoes.verificaTimestamp are reformatted to MM/dd/yyyy
                // HH:mm:ss; a Date object falls through to the null or exception branches.
                if (Funcoes.verificaTimestamp(campo.getValor().toString())){
                    tmp.append("'");
                    tmp.append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", campo.getValor().toString()));
                    tmp.append("'");
                }
                else if (campo.getValor() instanceof Integer){
                    if (campo.getValor().equals((Integer) VALOR_CURRENT_TIMESTAMP)){
                        tmp.append("'");
                        // The current-timestamp marker is formatted here as MM/dd/yyyy HH:mm:ss
                        // from the JVM clock.
                        tmp.append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new java.util.Date()));
                        tmp.append("'");
                    }
                    else{
                        tmp.append("null");
                    }
                }
                else if (!campo.getPermitirNull()){
                    throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                }
                else{                    
                    tmp.append("null");
                }
            }
            else if (campo.getTipo()==1){
                if (campo.getValor() instanceof java.util.Date){
                    tmp.append("'");
                    tmp.append(Funcoes.formataData("MM/dd/yyyy", (java.util.Date) campo.getValor()));
                    tmp.append("'");
                }
                else if (Funcoes.verificaData(campo.getValor().toString())){
                    tmp.append("'");
                    tmp.append(Funcoes.formataData("MM/dd/yyyy", campo.getValor().toString()));
                    tmp.append("'");
                }
                else if (campo.getValor() instanceof Integer){
                    if (campo.getValor().equals((Integer) VALOR_CURRENT_DATE)){
                        // The date marker emits the SQL keyword current_date, so the database
                        // supplies the date when the statement runs.
                        tmp.append("current_date");
                    }
                    else{
                        tmp.append("null");
                    }
                }
                else if (!campo.getPermitirNull()){
                    throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                }
                else{                    
                    tmp.append("null");
                }
            }
            else if (campo.getTipo()==3){
                if (Funcoes.verificaHora(campo.getValor().toString())){
                    tmp.append("'");
                    tmp.append(campo.getValor().toString());
                    tmp.append("'");
                }
                else if (campo.getValor() instanceof Integer){
                    if (campo.getValor().equals((Integer) VALOR_CURRENT_TIME)){
                        // Likewise, current_time lets the database supply the time.
                        tmp.append("current_time");
                    }
                    else{
                        tmp.append("null");
                    }
                }
                else if (!campo.getPermitirNull()){
                    throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                }
                else{                    
                    tmp.append("null");
                }
            }
            else if (campo.getTipo()==4){
                // Only a Boolean is rendered as TRUE or FALSE; any other non-null value becomes
                // null or throws, depending on permitirNull.
                if (campo.getValor() instanceof Boolean){
                    tmp.append((((Boolean) campo.getValor()).booleanValue()) ? "TRUE" : "FALSE");
                }
                else if (!campo.getPermitirNull()){
                    throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                }
                else{                    
                    tmp.append("null");
                }
            }
            else if (campo.getTipo()==6){
                if (Funcoes.verificaIntervaloHora(campo.getValor().toString())){
                    tmp.append("'");
                    tmp.append(campo.getValor().toString());
                    tmp.append("'");
                }
                else if (!campo.getPermitirNull()){
                    throw new SalvaDadosException(VALOR_NULL + campo.getNome());
                }
                else{                    
                    tmp.append("null");
                }
            }
        }        
        return tmp.toString();
        
    }
    
    /**
     * Uses only key fields joined with " and ", giving for example "delete from t where id = 5 and
     * cod = 2"; non-key fields are ignored.
     */
    private String montaComandoDelete() throws SalvaDadosException{
        StringBuilder pk = new StringBuilder();
        DadosCampos campo;
        for (int i=0;i<campos.size();i++){
            campo = campos.get(i);
            if (campo.getPK()){
                if (pk.length()>0){
                    pk.append(" and ");
                }
                pk.append(montaCampoUpdate(campo));
            }
        }
    
        StringBuilder retorno = new StringBuilder("delete from ");
        retorno.append(tabela);
        retorno.append(" where ");
        retorno.append(pk);
        return retorno.toString();
        
    }
    
    /**
     * @return the mostrarComando
     */
    public boolean isMostrarComando() {
        return mostrarComando;
    }

    /**
     * @param mostrarComando the mostrarComando to set
     */
    public void setMostrarComando(boolean mostrarComando) {
        this.mostrarComando = mostrarComando;
    }

    /**
     * @param isAdicionarAspasSimplesString the isAdicionarAspasSimplesString to set
     */
    public void setAdicionarAspasSimplesString(boolean isAdicionarAspasSimplesString) {
        this.isAdicionarAspasSimplesString = isAdicionarAspasSimplesString;
    }
}
