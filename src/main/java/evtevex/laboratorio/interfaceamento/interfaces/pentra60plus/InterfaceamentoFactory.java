/*
 * Factory for one analyzer model. It creates the Pentra60Plus interfacing object and supplies its
 * display name, a sample outgoing request built with ABXStandard, an empty sample reply, and a
 * text sheet of serial settings and cable pin pairs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60plus;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame tela) {
        return new Pentra60Plus(tela);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Horiba Pentra 60 Plus";
    }

    @Override
    public String getEnvioRequisicao() {
        // These fixed test values feed only the sample text and touch no stored data.
        String fil_codigo = "01";
        String req_codigo = "23456789";
        String rec_codigo = "10";
        String pac_nome = "Paciente Thread Teste";
        String pac_idade = "25";
        String pac_sexo = "M";

        StringBuilder requisicao = new StringBuilder();

        int max_patient_name_chars = 30;
        // The name goes through StringUtil.removerAcentos and is then cut to at most 30
        // characters; the 21-character test name stays whole.
        String short_name = StringUtil.removerAcentos(pac_nome);
        if (short_name.length() > max_patient_name_chars) {
            short_name = short_name.substring(0, max_patient_name_chars);
        }

        // The tube code is filial, requisição and tubo, appended in that order, each passed
        // through Funcoes.preencheZero with its configured digit count. The same code is given as
        // both the first and the last argument of the order record.
        fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
        StringBuilder codigo = new StringBuilder(fil_codigo);
        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
        codigo.append(req_codigo);
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
        codigo.append(rec_codigo);

        // The request is the header, one order record and the footer, in that order.
        requisicao.append(ABXStandard.getDefaultHeaderRecord());
        requisicao.append(ABXStandard.getDefaultOrderRecord(codigo.toString(), short_name, "", pac_idade, pac_sexo, "<EXAME>", codigo.toString()));
        requisicao.append(ABXStandard.getDefaultFooterRecord());

        return requisicao.toString();
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        // Produces a readable sheet for whoever sets up the port: line settings first, then the
        // pin pairs of a cable with a 9-pin end and a 25-pin end.
        StringBuilder info = new StringBuilder();
        info.append("-Evtevex-\n");
        info.append("BaudRate: 9600\n");
        info.append("DataBits: 8\n");
        info.append("StopBits: 1\n");
        info.append("Paridade: Nenhuma\n");
        info.append("FlowControl: Software\n");
        info.append("Pentra 60 -\n");
        info.append("Cabo:\n");
        info.append("DB9 -> DB25\n");
        info.append("  5  -  7 \n");
        info.append("  3  -  2 \n");
        info.append("  2  -  3 \n");

        return info.toString();
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
