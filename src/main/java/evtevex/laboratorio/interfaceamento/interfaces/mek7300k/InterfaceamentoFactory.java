/*
 * Plugs the Mek-7300K into the interfacing framework. It creates the Mek7300K object for a parent
 * window and supplies the display name, a help page path and communication type 0. It also builds
 * a sample order message from fixed test values; getRetornoRequisicao returns an empty string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek7300k;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Mek7300K(parent);
    }

    public String getNomeInterfaceamento() {
        return "Mek - 7300K";
    }

    /**
     * Builds the sample order. The name has its accents removed and is cut to 30 characters; this
     * one, 21 long, stays whole. Each code part is zero-filled by Funcoes.preencheZero to its
     * configured digit count and joined in the order branch, request, tube. The result is wrapped
     * in the ABX header and footer records, with "<EXAME>" left as the exam placeholder.
     */
    public String getEnvioRequisicao() {

        String req_codigo = "23456789";
        String rec_codigo = "10";
        String pac_nome = "Paciente Thread Teste";
        String pac_idade = "25";
        String pac_sexo = "M";
        StringBuilder requisicao = new StringBuilder();
        int max_patient_name_chars = 30;
        String short_name = StringUtil.removerAcentos(pac_nome);
        if (short_name.length() > max_patient_name_chars) {
            short_name = short_name.substring(0, max_patient_name_chars);
        }

        String fil_codigo = "01";
        fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
        StringBuilder codigo = new StringBuilder(fil_codigo);

        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
        codigo.append(req_codigo);
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
        codigo.append(rec_codigo);
        requisicao.append(ABXStandard.getDefaultHeaderRecord());
        requisicao.append(ABXStandard.getDefaultOrderRecord(codigo.toString(), short_name, "", pac_idade, pac_sexo, "<EXAME>", codigo.toString()));
        requisicao.append(ABXStandard.getDefaultFooterRecord());

        return requisicao.toString();
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/mek7300k.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }
}
