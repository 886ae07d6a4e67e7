/*
 * Holds one record as a map from field name to value, filled from the current row of a JDBC
 * ResultSet, from another Registro, or from key/value pairs. Typed getters convert the stored
 * objects. When caseSensitive is false, corrigirNomeColuna lowercases keys on every write and
 * read, so access must go through the methods and the flag must be set before loading. Values of
 * columns whose type code passes tipoData are stored as strings with '-' replaced by '/'. This is
 * the form that isDate, isTimestamp, isTime and getDate match.
 */
package evtevex.util.tabela;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Registro {

    /**
     * Keys are column names, lowercased when case-insensitive; values may be null.
     */
    Map<String, Object> valores = new HashMap<String, Object>();
    boolean caseSensitive = true;

    public static Registro[] getRegistros(ResultSet res) {
        ArrayList<Registro> arr = new ArrayList<Registro>();
        try {
            // Jumps to the first row whatever the cursor position. An empty or null result gives
            // an empty array. On an exception it is passed to ErrorLogger, and the rows read so
            // far are still returned.
            if (res != null && res.first()) {
                do {
                    // Each record uses the default case-sensitive keys.
                    arr.add(new Registro(res));
                } while(res.next());
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Registro: 36");
        }
        return arr.toArray(new Registro[arr.size()]);
    }

    public static Registro novoRegistro(Object[] dados) {
        Registro reg = new Registro();
        // Pairs run key, value, key, value: {"id", 5, "nome", "x"} stores id=5 and nome="x". An
        // odd length stores nothing, and a null key skips its pair.
        if (dados != null && dados.length % 2 == 0) {
            for (int i = 0; i <= dados.length-2; i+=2) {
                if (dados[i] != null) {
                    reg.setValor(dados[i].toString(), dados[i+1]);
                }
            }
        }
        return reg;
    }

    public Registro() {
    }

    public Registro(ResultSet res) {
        carregar(res);
    }

    public Registro(ResultSet res, boolean caseSensitive) {
        // Set before carregar so the loaded keys are already lowercased when requested.
        this.caseSensitive = caseSensitive;
        carregar(res);
    }

    public Registro carregar(ResultSet res) {
        if (res != null) {
            try {
                ResultSetMetaData meta = res.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String colNome = corrigirNomeColuna(meta.getColumnName(i));
                    Object colValor = res.getObject(colNome);
                    //Corrigir data:
                    colValor = tipoData(meta.getColumnType(i)) && colValor != null ? colValor.toString().replace('-', '/') : colValor;
                    valores.put(colNome, colValor);
                }
            } catch (Exception e) {
                // A failure partway through leaves the earlier columns stored.
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Registro: 93");
            }
        }
        return this;
    }

    private String corrigirNomeColuna(String coluna) {
        return caseSensitive ? coluna : coluna.toLowerCase();
    }

    public Registro carregar(Registro reg) {
        if (reg != null) {
            // Copies the other record's stored keys as they are, without normalizing them, and
            // overwrites keys already present.
            for (String key : reg.valores.keySet()) {
                valores.put(key, reg.valores.get(key));
            }
        }
        return this;
    }

    public void limpar() {
        valores.clear();
    }

    public Object getValor(String campo) {
        return valores.get(corrigirNomeColuna(campo));
    }

    public <T> T getValor(String campo, Class<T> tipo) {
        // Returns null when the field is missing or holds another type, instead of throwing.
        return tipo.isInstance(valores.get(corrigirNomeColuna(campo))) ? tipo.cast(valores.get(corrigirNomeColuna(campo))) : null;
    }

    public boolean possuiCampo(String campo) {
        return valores.containsKey(corrigirNomeColuna(campo));
    }

    public int getInt(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        if (o == null) {
            return 0;
        } else if (o instanceof Number) {
            // Fractions are truncated by intValue, e.g. 3.9 becomes 3.
            return ((Number)o).intValue();
        } else if (o instanceof String && o != null && Funcoes.isNumeric((String)o)) {
            return Integer.parseInt((String)o);
        } else {
            // Any stored type other than null, Number or a numeric String throws
            // ClassCastException.
            throw new ClassCastException("O campo " + campo + " não é instância de Number.");
        }
    }

    public double getDouble(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        if (o == null) {
            return 0;
        } else if (o instanceof Number) {
            return ((Number)o).doubleValue();
        } else if (o instanceof String && o != null && Funcoes.isNumeric(String.valueOf(o))) {
            return Double.valueOf((String)o);
        } else {
            throw new ClassCastException("O campo " + campo + " não é instância de Number.");
        }
    }

    public boolean getBoolean(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        if (o == null) {
            return false;
        } else if (o instanceof Boolean) {
            return ((Boolean)o).booleanValue();
        } else if (o instanceof String) {
            // Only the exact text true after trimming counts, so TRUE or 1 give false.
            if (o != null && o.toString().trim().equals("true")) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new ClassCastException("O campo " + campo + " não é instância de Boolean.");
        }
    }

    public Date getDate(String campo) throws ParseException {
        Object o = valores.get(corrigirNomeColuna(campo));
        try {
            if (o instanceof String) {
                String tmp = o.toString();
                // Patterns are tried in order. Text matching none gives null, as does any value
                // that is neither a String nor a Date.
                if (tmp.matches("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[012])/\\d{2}")) {
                    return new SimpleDateFormat("dd/MM/yy").parse(tmp);
                } else
                if (tmp.matches("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[012])/\\d{4}")) {
                    return new SimpleDateFormat("dd/MM/yyyy").parse(tmp);
                } else
                if (tmp.matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01])")) {
                    return new SimpleDateFormat("yyyy/MM/dd").parse(tmp);
                } else
                if (tmp.matches("\\d{4}-(0[1-9]|1[012])-(0[1-9]|[12]\\d|3[01])")) {
                    return new SimpleDateFormat("yyyy-MM-dd").parse(tmp);
                } else
                if (tmp.matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                    // parse reads only the leading text, so a trailing fraction such as .123 is
                    // dropped.
                    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(tmp);
                } else
                if (tmp.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                    return new SimpleDateFormat("HH:mm:ss").parse(tmp);
                } else {
                    return null;
                }
            } else if (!(o instanceof Date)) {
                return null;
            } else {
                return (Date)o;
            }
        } catch(ParseException e) {
            // The original parse error is replaced by one naming the field, with offset 0.
            throw new ParseException("O campo " + campo + " não é uma data válida.", 0);
        }
    }

    public String getString(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        return o != null ? o.toString() : "";
    }

    public boolean isNumber(String campo) {
        return valores.get(corrigirNomeColuna(campo)) instanceof Number;
    }

    public boolean isBoolean(String campo) {
        return valores.get(corrigirNomeColuna(campo)) instanceof Boolean;
    }

    public boolean isDate(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        // Only the yyyy/MM/dd form counts, which is what carregar produces for date columns.
        return o != null && o.toString().matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01])");
    }

    public boolean isTimestamp(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        return o != null && o.toString().matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?");
    }

    public boolean isTime(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        return o != null && o.toString().matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?");
    }

    /**
     * True only for a String that matches none of the date, timestamp or time patterns.
     */
    public boolean isString(String campo) {
        Object o = valores.get(corrigirNomeColuna(campo));
        if (o instanceof String) {
            String tmp = (String)o;
            if (tmp.matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01])")) {
                return false;
            } else if (tmp.matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                return false;
            } else if (tmp.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public void setValor(String campo, Object valor) {
        valores.put(corrigirNomeColuna(campo), valor);
    }

    public boolean contemValor(String campo, Object valor) {
        Object tmp = valores.get(corrigirNomeColuna(campo));
        // A missing or null field matches a null valor.
        return tmp == null ? valor == null : tmp.equals(valor);
    }

    /**
     * Compares the stored value's text, so a stored Integer 5 matches "5". This overload is chosen
     * when the argument's static type is String.
     */
    public boolean contemValor(String campo, String valor) {
        Object vlr = valores.get(corrigirNomeColuna(campo));
        if (vlr != null) {
            vlr = String.valueOf(vlr);
        }
        return vlr == null ? false : vlr.equals(valor);
    }

    public boolean nulo(String campo) {
        // The literal string null also counts as empty.
        return valores.get(corrigirNomeColuna(campo)) == null || valores.get(corrigirNomeColuna(campo)).equals("null");
    }

    private boolean tipoData(int i) {
        return i == 91 || i == 92 || i == 93;
    }

    public int getQtdeColunas() {
        return valores.size();
    }

    /**
     * Position follows the HashMap's iteration order, not the ResultSet's column order, and each
     * call walks the keys from the start.
     */
    public String getNomeColuna(int pos) {
        if (pos < valores.size()) {
            int i = 0;
            for (String key : valores.keySet()) {
                if (i == pos) {
                    return key;
                }
                i++;
            }
        }
        return null;
    }

    public Set<String> getKeySet() {
        // Returns the live key view, so removing from it removes fields.
        return valores.keySet();
    }

    @Override
    public Registro clone() {
        // The copy is always case-sensitive and shares the same value objects.
        Registro registro = new Registro();
        Set<String> keys = getKeySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String key = it.next();
            registro.setValor(key, getValor(key));
        }
        return registro;
    }

    /**
     * Tenta substituir diretamente o valor do campo informado caso encontre o mesmo, e só faça a substituição se os valores forem diferentes
     */
    public void substituirValor(String campo, Object valor) {
        // Compared by identity, so an equal but distinct object is still replaced.
        if (valores.get(corrigirNomeColuna(campo)) == valor) {
            return;
        }

        //Termina com o valor a ser substituido
        valores.remove(corrigirNomeColuna(campo));
        valores.put(corrigirNomeColuna(campo), valor);
    }

    public Map<String, Object> getHashOriginal() {
        // Returns the internal map itself, not a copy.
        return valores;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Existing keys are not rekeyed. After switching to false, keys stored with upper-case letters
     * can no longer be found through the getters.
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
