package evtevex.util.sql;

/**
 * Interface padrão para todas as classes que geram comandos SQL.
 */
public interface ConstrutorSQL {

    /**
     * Retorna a string com o comando SQL organizado.
     * 
     * @return Comando SQL gerado de acordo com os parâmetros
     */
    public String getSQL();
}
