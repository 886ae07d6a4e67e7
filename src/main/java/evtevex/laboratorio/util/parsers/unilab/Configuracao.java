/*
 * Holds the settings for one result configuration: description, sex setting, age range and result
 * lines. The two strings start empty, while the age range and the list stay null until set.
 */
package evtevex.laboratorio.util.parsers.unilab;

import java.util.List;

public class Configuracao {

    private String descricao = "";

    private String sexoConf = "";

    private FaixaEtaria faixaEtaria;

    /**
     * Stored and returned as the same list reference, so edits through the getter change this
     * configuration.
     */
    private List<LinhaResultado> linhasDeResultado;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getSexoConf() {
        return sexoConf;
    }

    public void setSexoConf(String sexoConf) {
        this.sexoConf = sexoConf;
    }

    public FaixaEtaria getFaixaEtaria() {
        return faixaEtaria;
    }

    public void setFaixaEtaria(FaixaEtaria faixaEtaria) {
        this.faixaEtaria = faixaEtaria;
    }

    public List<LinhaResultado> getLinhasDeResultado() {
        return linhasDeResultado;
    }

    public void setLinhasDeResultado(List<LinhaResultado> linhasDeResultado) {
        this.linhasDeResultado = linhasDeResultado;
    }
}
