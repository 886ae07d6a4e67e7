/*
 * Wraps one Registro element of the result XML, which the constructor checks, as the
 * CamposImportacao that CamposRelacionamentoSolucaoUtil returns. It also carries the parent exam
 * and material codes that the caller passes in.
 */
package evtevex.laboratorio.util.parsers.solucao.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.util.Funcoes;

class CamposImportacaoHPardini implements CamposImportacao{

    private ElementoHPardini superExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;
    
    /**
     * Throws on a null element or one not named Registro. The parent codes are stored before that
     * check and may be null.
     */
    CamposImportacaoHPardini(ElementoHPardini superExame, String codigoExamePai, Integer codigoMaterialPai){
        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;
        Funcoes.validarNaoNull(superExame, "Registro");
        if (!superExame.getNome().equals(ParserResultadoSolucao.ELEMENTO_REGISTRO)) 
            throw new InternalError("O parâmetro Registro deve ser o elemento Registro do XML do Solução");
        this.superExame = superExame;
    }
    
    public String getVersao() {
        return "0";
    }

    /**
     * Builds "material|exam" from the CodMaterial and CodExame children, so material "SG" and exam
     * "GLI" give "SG|GLI". Without a CodExame child the result is an empty string.
     */
    public String getCodigoExameLabExterno() {
        if (superExame.contemFilho(ParserResultadoSolucao.ELEMENTO_COD_EXAME)){
            String exa = superExame.getFilho(ParserResultadoSolucao.ELEMENTO_COD_MATERIAL).getValor()+"|"+
                superExame.getFilho(ParserResultadoSolucao.ELEMENTO_COD_EXAME).getValor();
                    return exa;
        }
        return "";
    }

    public Object getCamposImportacao() {
        return superExame;
    }

    public Object getCodigoExame() {
        return codigoExamePai;
    }

    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }

}
