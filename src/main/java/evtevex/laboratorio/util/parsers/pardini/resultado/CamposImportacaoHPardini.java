/*
 * Wraps one SuperExame element from an H. Pardini result XML, together with the parent exam and
 * material codes, as the CamposImportacao used when importing results. The constructor rejects
 * null and any element not named SuperExame. getVersao returns the stored version if it is not
 * empty. Otherwise it returns the CodigoFormato child of SuperExame, or, when a Formatos child
 * exists, a comma list of the CodigoFormato values of the Formato children, or else "0".
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;

import java.util.List;

public class CamposImportacaoHPardini implements CamposImportacao {

    private ElementoHPardini superExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;
    private String versao;

    public CamposImportacaoHPardini(ElementoHPardini superExame, String codigoExamePai, Integer codigoMaterialPai, String versao) {
        Funcoes.validarNaoNull(superExame, "superExame");
        if (!superExame.getNome().equals("SuperExame"))
            throw new InternalError("O parâmetro superExame deve ser o elemento SuperExame do XML do H. Pardini");
        this.superExame = superExame;
        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;
        this.versao = versao;
    }

    @Override
    public String getVersao() {
        if(!Funcoes.textoVazio(versao)) {
            return versao;
        } else if (superExame.contemFilho("CodigoFormato")) {
            return superExame.getFilho("CodigoFormato").getValor();
        } else {
            StringBuilder buf = new StringBuilder();
            if (superExame.contemFilho("Formatos")) {
                List<ElementoHPardini> elementos = superExame.getFilhos("Formato");
                for(int i = 0; i < elementos.size(); i++) {
                    if(elementos.get(i).contemFilho("CodigoFormato")) {
                        buf.append(elementos.get(i).getFilho("CodigoFormato").getValor());
                        if(i < elementos.size() - 1)
                            buf.append(",");
                    }
                }
                return buf.toString();
            }
        }
        // Reached only when the version is empty and SuperExame has neither a CodigoFormato nor a
        // Formatos child.
        return "0";
    }

    @Override
    public String getCodigoExameLabExterno() {
        if(superExame.contemFilho("CodExmApoio")) {
            String str = superExame.getFilho("CodExmApoio").getValor();
            // Keeps the text between the first and last '|': for "1091|36|2" this gives "36".
            return str.substring(str.indexOf('|') + 1, str.lastIndexOf('|'));
        }
        return "";
    }

    @Override
    public Object getCamposImportacao() {
        return superExame;
    }

    @Override
    public Object getCodigoExame() {
        return codigoExamePai;
    }

    @Override
    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    @Override
    public String toString() {
        // Returns the format code, so the object shows as its version wherever it is turned into
        // text.
        return getVersao();
    }
}
