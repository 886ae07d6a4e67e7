/*
 * Holds one additional-data entry of an exam as three strings; ExameMercolabDTO.criaObjetoExame
 * fills one per dadosAdicionais block of the exam XML.
 */
package evtevex.laboratorio.util.parsers.mercolabws.dto;

public class DadosAdicionaisMercolabDTO {
    
    /**
     * Copied from the exam's own codigoExame tag, so every entry of one exam carries the same
     * code.
     */
    private String codigoExame;
    
    private String informacao;
    
    private String respostas;

    public String getCodigoExame() {
        return codigoExame;
    }

    public void setCodigoExame(String codigoExame) {
        this.codigoExame = codigoExame;
    }

    public String getInformacao() {
        return informacao;
    }

    public void setInformacao(String informacao) {
        this.informacao = informacao;
    }

    public String getRespostas() {
        return respostas;
    }

    public void setRespostas(String respostas) {
        this.respostas = respostas;
    }
    
}
