package evtevex.util.sql;

/**
 * Esta classe permite criar comandos simples de <i>insert</i> ou <i>select</i>. Apenas um comando
 * <i>insert into</i> ou <i>select ... where ...</i> é criado por vez e para reutilizar o objeto é
 * preciso chamar o método {@link #limpar()}. Ao contrário de outras classes construtoras de código
 * não são permitidos parâmetros iguais a {@code null} e não existe método para transformar em forma
 * de <i>String</i> do tipo <i>tabela.campo</i>.
 */
public class ConstrutorInsert extends AbstractConstrutorSQL {

    /**
     * Constrói um novo objeto para criar um <i>insert</i> informando o nome da tabela.
     * 
     * @param tabela Nome da tabela que está associada ao <i>insert</i>
     * @throws ConstrutorException Exceção caso o parâmetro {@code tabela} seja {@code null}
     */
    public ConstrutorInsert(String tabela) throws ConstrutorException {
        setTabela(tabela);
    }

    /**
     * Define o nome da tabela associada ao comando SQL.
     * 
     * @param tabela Novo nome da tabela
     * @throws ConstrutorException Exceção caso o parâmetro {@code tabela} seja {@code null}
     */
    public void setTabela(String tabela) throws ConstrutorException {
        if (tabela == null) {
            throw new ConstrutorException("O parâmetro tabela não pode ser nulo.");
        } else if (tabela.matches("[ ]+")) {
            throw new ConstrutorException("O parâmetro tabela não pode ser uma string vazia.");
        }
        this.tabela = tabela;
    }

    /**
     * Limpa os campos e valores já inseridos.
     */
    public void limpar() {
        campos.clear();
        valores.clear();
    }

    /**
     * Limpa os campos e valores já inseridos e define um novo nome de tabela
     * 
     * @param tabela Novo nome da tabela
     * @throws ConstrutorException Exceção caso o parâmetro {@code tabela} seja {@code null}
     */
    public void limpar(String tabela) throws ConstrutorException {
        setTabela(tabela);
        limpar();
    }

    /**
     * Adiciona um campo e seu valor ao <i>insert</i> ou <i>where</i> sem aspas, ou seja, equivale a
     * usar o método {@link #addCampoValor(String, Object, boolean)} com o <i>flag</i> igual a
     * {@code false}.
     * 
     * @param campo Nome do campo da tabela
     * @param valor Valor do campo
     * @throws ConstrutorException Exceção caso o nome ou o valor do campo seja {@code null}
     * @see #addCampoValor(String, Object, boolean)
     */
    public void addCampoValor(String campo, Object valor) throws ConstrutorException {
        addCampoValor(campo, valor, false);
    }

    /**
     * Adiciona um novo campo e seu valor ao comando <i>insert</i> ou <i>select</i>.
     * 
     * @param campo Nome do campo da tabela
     * @param valor Valor do campo da tabela
     * @param aspas <i>Flag</i> para identificar se o valor é um texto ou número
     * @throws ConstrutorException Exceção caso o nome ou o valor do campo seja {@code null}
     */
    public void addCampoValor(String campo, Object valor, boolean aspas)
            throws ConstrutorException {
        if (campo == null) {
            throw new ConstrutorException("O parâmetro campo não pode ser nulo.");
        } else if (campo.matches("[ ]+")) {
            throw new ConstrutorException("O parâmetro campo não pode ser uma string vazia.");
        } else if (valor == null) {
            throw new ConstrutorException("O parâmetro valor do campo \"" + campo
                    + "\" não pode ser nulo.");
        } else if (valor.toString().matches("[ ]+")) {
            throw new ConstrutorException("O parâmetro valor não pode ser uma string vazia.");
        }
        campos.add(campo);
        valores.add(formatarValor(valor, aspas));
    }

    /**
     * Formata o valor para o comando SQL, delimitando-o por aspas simples (e duplicando as aspas
     * internas) quando se tratar de um texto.
     * 
     * @param valor Valor do campo da tabela
     * @param aspas <i>Flag</i> para identificar se o valor é um texto ou número
     * @return O valor formatado
     */
    private static String formatarValor(Object valor, boolean aspas) {
        String texto = valor.toString();
        return (aspas) ? "'" + texto.replace("'", "''") + "'" : texto;
    }

    /**
     * Troca ou adiciona um campo e seu valor ao comando <i>insert</i> ou <i>select</i>.
     * 
     * @param campo Nome do campo da tabela
     * @param valor Valor do campo da tabela
     * @param aspas <i>Flag</i> para identificar se o valor é um texto ou número
     * @throws ConstrutorException Exceção caso o nome ou o valor do campo seja {@code null}
     */
    public void trocaCampoValor(String campo, Object valor, boolean aspas)
            throws ConstrutorException {
        if (campo == null) {
            throw new ConstrutorException("O parâmetro campo não pode ser nulo.");
        } else if (campo.matches("[ ]+")) {
            throw new ConstrutorException("O parâmetro campo não pode ser uma string vazia.");
        } else if (valor == null) {
            throw new ConstrutorException("O parâmetro valor não pode ser nulo.");
        } else if (valor.toString().matches("[ ]+")) {
            throw new ConstrutorException("O parâmetro valor não pode ser uma string vazia.");
        }
        int pos = campos.indexOf(campo);
        if (pos > -1) {
            valores.set(pos, formatarValor(valor, aspas));
        } else {
            campos.add(campo);
            valores.add(formatarValor(valor, aspas));
        }
    }

    @Override
    public String getSQL() {
        StringBuilder bui = new StringBuilder("insert into ");
        bui.append(tabela);
        bui.append("(");
        bui.append(concatenar(campos));
        bui.append(") values(");
        bui.append(concatenar(valores));
        bui.append(")");

        return bui.toString();
    }

    /**
     * Retorna um comando <i>select</i> dos campos da tabela, usando cada par campo/valor como
     * condição do <i>where</i>.
     * 
     * @return O comando <i>select</i> gerado
     */
    public String getSelect() {
        StringBuilder bui = new StringBuilder("select ");
        bui.append(concatenar(campos));
        bui.append(" from ").append(tabela);
        bui.append(" where ");
        for (int i = 0; i < campos.size(); i++) {
            bui.append(campos.get(i)).append(" = ").append(valores.get(i));
            if (i != campos.size() - 1) {
                bui.append(" and ");
            }
        }

        return bui.toString();
    }

    /**
     * Retorna uma string com o conteúdo equivalente a {@link #getSQL()}.
     * 
     * @return Equivalente a {@link #getSQL()}
     * @see #getSQL()
     */
    @Override
    public String toString() {
        return getSQL();
    }
}
