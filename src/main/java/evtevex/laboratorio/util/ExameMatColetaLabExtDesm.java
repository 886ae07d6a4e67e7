/*
 * Immutable record for one row pairing a parent exam and its material with a child exam, the
 * child's material, and the descriptions of both. Only the sample condition can be replaced after
 * construction.
 */
package evtevex.laboratorio.util;

public class ExameMatColetaLabExtDesm {

    private String exaPai;
    private String matExaPai;
    private String codExaFilho;
    private String descExaFilho;
    private String matExaFilho;
    private String descMatExaFilho;
    private String condicaoAmostra;

    /**
     * Stores the values exactly as given, without checking for null or empty text.
     */
    public ExameMatColetaLabExtDesm(String exaPai, String matExaPai,
            String codExaFilho, String descExaFilho, String matExaFilho,
            String descMatExaFilho, String condicaoAmostra) {
        
        this.exaPai = exaPai;
        this.matExaPai = matExaPai;
        this.codExaFilho = codExaFilho;
        this.descExaFilho = descExaFilho;
        this.matExaFilho = matExaFilho;
        this.descMatExaFilho = descMatExaFilho;
        this.condicaoAmostra = condicaoAmostra;
        
    }

    public String getExaPai() {
        return exaPai;
    }

    public String getMatExaPai() {
        return matExaPai;
    }

    public String getCodExaFilho() {
        return codExaFilho;
    }

    public String getDescExaFilho() {
        return descExaFilho;
    }

    public String getMatExaFilho() {
        return matExaFilho;
    }

    public String getDescMatExaFilho() {
        return descMatExaFilho;
    }

    public String getCondicaoAmostra() {
        return condicaoAmostra;
    }

    /**
     * This is the only setter, so the sample condition is the only value that can change after
     * construction.
     */
    public void setCondicaoAmostra(String condicaoAmostra) {
        this.condicaoAmostra = condicaoAmostra;
    }

}
