/*
 * Collects the exams of one requisition and renders them as tab-separated text lines, one per
 * child exam. Callers build it with the codes, add ExameRequisicaoArquivo items through addExame
 * and then call getTexto. The optional etiquetaApoiado, given to the constructor or set later,
 * switches the sample identifier from the filial and requisition codes to those held by the label.
 * Child exams shared by several exams are written once, and children without an alternative code
 * are left out.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequisicaoArquivo {

    private String filCodigo;
    private String reqCodigo;
    private String recCodigo;
    private String mcoCodigo;
    private String intCodigo;
    /**
     * When non-null, getTexto builds the sample identifier from this label instead of filCodigo
     * and reqCodigo; the five-argument constructor leaves it null.
     */
    private DescritorCodigoEtiqueta etiquetaApoiado = null;

    /**
     * Filled only through addExame or by callers changing the list returned by getExames; its
     * order sets the order of the output lines.
     */
    private List<ExameRequisicaoArquivo> exames;

    public RequisicaoArquivo(String filCodigo, String reqCodigo, String recCodigo, String mcoCodigo, String intCodigo) {
        this.filCodigo = filCodigo;
        this.reqCodigo = reqCodigo;
        this.recCodigo = recCodigo;
        this.mcoCodigo = mcoCodigo;
        this.intCodigo = intCodigo;

        exames = new ArrayList<ExameRequisicaoArquivo>();
    }

    public RequisicaoArquivo(String filCodigo, String reqCodigo, String recCodigo, String mcoCodigo, String intCodigo, DescritorCodigoEtiqueta etiquetaApoiado) {
        this.filCodigo = filCodigo;
        this.reqCodigo = reqCodigo;
        this.recCodigo = recCodigo;
        this.mcoCodigo = mcoCodigo;
        this.intCodigo = intCodigo;

        exames = new ArrayList<ExameRequisicaoArquivo>();

        this.etiquetaApoiado = etiquetaApoiado;
    }

    public void addExame(ExameRequisicaoArquivo exame) {
        exames.add(exame);
    }

    public String getTexto() throws Exception {
        StringBuilder texto = new StringBuilder();
        ExameRequisicaoFilhoArquivo exameFilho;
        // Built once before the loop and reused as the prefix of every line's tube code, so all
        // lines share the same filial-plus-requisition part.
        StringBuilder sid = new StringBuilder();

        if (etiquetaApoiado != null) {
            sid.append(Funcoes.preencheVazio(etiquetaApoiado.getFilialApoio(), "0", ParametrosGerais.getDigitosTuboFilial(), 1));
            sid.append(Funcoes.preencheVazio(etiquetaApoiado.getRequisicaoApoiado(), "0", ParametrosGerais.getDigitosTuboRequisicao(), Funcoes.ESQUERDA));
        } else {
            sid.append(Funcoes.preencheVazio(filCodigo, "0", ParametrosGerais.getDigitosTuboFilial(), Funcoes.ESQUERDA));
            sid.append(Funcoes.preencheVazio(reqCodigo, "0", ParametrosGerais.getDigitosTuboRequisicao(), Funcoes.ESQUERDA));
        }

        // Tracks the child exams already written across all parent exams; contains relies on the
        // child class's equals, so equal children under different parents give a single line.
        ArrayList<ExameRequisicaoFilhoArquivo> enviados = new ArrayList<ExameRequisicaoFilhoArquivo>();

        for (ExameRequisicaoArquivo exame : exames) {
            for (Iterator<ExameRequisicaoFilhoArquivo> iterator = exame.getExamesFilhos().iterator(); iterator.hasNext();) {
                exameFilho = iterator.next();

                if (enviados.contains(exameFilho) == true) {
                    continue;
                }

                // Children with an empty alternative code produce no line and are not recorded as
                // sent, so they are checked again if they appear under another exam.
                if (Funcoes.textoVazio(exameFilho.getCodigoAlternativo()) == true) {
                    continue;
                }

                enviados.add(exameFilho);

                // Fields are joined by TAB and the line ends with a newline: N, the material, the
                // sid immediately followed by the tube padded with '0' to the configured tube
                // width, the alternative code, and T15.
                texto.append("N").append("\t");
                texto.append(exameFilho.getMaterial()).append("\t");
                texto.append(sid);
                texto.append(Funcoes.preencheVazio(exameFilho.getTubo(), "0", ParametrosGerais.getDigitosTuboTubo(), Funcoes.ESQUERDA));
                texto.append("\t"); // TAB
                texto.append(exameFilho.getCodigoAlternativo()).append("\t");
                texto.append("T15")
                        .append("\n");
            }
        }

        // Returns an empty string when no exam has a child with an alternative code.
        return texto.toString();
    }

    public String getFilCodigo() {
        return filCodigo;
    }

    public String getReqCodigo() {
        return reqCodigo;
    }

    public String getRecCodigo() {
        return recCodigo;
    }

    public String getMcoCodigo() {
        return mcoCodigo;
    }

    public String getIntCodigo() {
        return intCodigo;
    }

    public List<ExameRequisicaoArquivo> getExames() {
        return exames;
    }

    public void setEtiquetaApoiado(DescritorCodigoEtiqueta etiquetaApoiado) {
        this.etiquetaApoiado = etiquetaApoiado;
    }
}
