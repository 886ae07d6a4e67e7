/*
 * Names the report variables a layout can refer to. It holds seven string keys and a getter that
 * returns them, always in the same order.
 */
package evtevex.relatorio.gerador;

public class Variaveis {
    
    //variaveis suportadas
    public static final String PAGINA_CORRENTE="paginaCorrente";
    public static final String QUANTIDADE_PAGINAS="quantidadePaginas";
    public static final String DATA_HORA_CORRENTE="dataHoraCorrente";
    public static final String USUARIO_LOGADO="usuarioLogado";
    public static final String NOME_USUARIO_LOGADO="nomeUsuarioLogado";
    public static final String CODIGO_FILIAL_IMPRESSAO="codigoFilialImpressao";
    public static final String DESCRICAO_FILIAL_IMPRESSAO="descricaoFilialImpressao";
    
    /**
     * Builds a new array on every call, so a caller that sorts or overwrites entries does not
     * change later results or the constants.
     */
    public static String[] getVariaveis(){
        String[] variaveis={
            PAGINA_CORRENTE,
            QUANTIDADE_PAGINAS,
            DATA_HORA_CORRENTE,
            USUARIO_LOGADO,
            NOME_USUARIO_LOGADO,
            CODIGO_FILIAL_IMPRESSAO,
            DESCRICAO_FILIAL_IMPRESSAO
        };

        return variaveis;
    }
    
    
    
}
