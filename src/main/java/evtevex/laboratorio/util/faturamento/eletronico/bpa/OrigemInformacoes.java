/*
 * Lists the information-origin categories, each with the three-letter sigla that both record types
 * write; DadosLinha defaults to OUTROS_SISTEMAS.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

public enum OrigemInformacoes {

    SIA_SUS("BPA"),
    PROGRAMA_IMUNIZACOES("PNI"),
    SIGAE("SIE"),
    SIGAB("SIB"),
    MATERNO_INFANTIL("MIN"),
    PROGRAMA_ACAO_COMUNITARIA("PAC"),
    SISCOLO("SIS"),
    OUTROS_SISTEMAS("EXT");
    
    private String sigla;
    
    private OrigemInformacoes(String sigla) {
        this.sigla = sigla;
    }
    
    public String getSigla() {
        return sigla;
    }

}
