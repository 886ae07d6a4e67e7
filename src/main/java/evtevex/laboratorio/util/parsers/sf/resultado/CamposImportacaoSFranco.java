/*
 * Builds the list of fields that can be mapped for one SFranco exam. The constructor reads an
 * ExameSFranco and fills an ordered map whose key and label are both the field code, with an empty
 * key labelled "Nenhum" placed first. The getters expose that map, the exam's layout date
 * formatted as the version, the exam's own code, and the parent exam and material codes passed in
 * by the caller.
 */
package evtevex.laboratorio.util.parsers.sf.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.sf.CampoSFranco;
import evtevex.laboratorio.util.parsers.sf.ExameSFranco;
import evtevex.util.Funcoes;

import java.util.LinkedHashMap;

class CamposImportacaoSFranco implements CamposImportacao {

    private String versao;
    private String codigoExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;
    /**
     * A LinkedHashMap keeps insertion order, so "Nenhum" stays first and the fields follow the
     * order the exam lists them. A repeated field code keeps its first position, and its value is
     * rewritten with the same text.
     */
    LinkedHashMap<String, String> linhas = new LinkedHashMap<>();

    public CamposImportacaoSFranco(ExameSFranco exame, String codigoExamePai, Integer codigoMaterialPai) {
        this.versao = Funcoes.formataData(exame.getDataLayout());
        this.codigoExame = exame.getCodigo();
        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;
        // The empty key is the option for leaving a field unmapped.
        linhas.put("", "Nenhum");
        for (CampoSFranco campo : exame.getCampos()) {
            linhas.put(campo.getCodigo(), campo.getCodigo());
        }
    }

    @Override
    public Object getCamposImportacao() {
        return linhas;
    }

    @Override
    public String getCodigoExameLabExterno() {
        return codigoExame;
    }

    @Override
    public String getVersao() {
        return versao;
    }

    @Override
    public Object getCodigoExame() {
        return this.codigoExamePai;
    }

    @Override
    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }

}
