/*
 * Builds the Pentra 80 bidirectional interface and supplies its display name, a sample outgoing
 * request and the serial cable setup text. getInterfaceamento passes the parent frame to a new
 * Pentra80Bi. getEnvioRequisicao turns fixed test values into a request of ABX header, order and
 * footer records. No state is kept between calls, so the methods can be called in any order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80bi;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Pentra80Bi(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Horiba Pentra 80 Plus Bidirecional";
    }

    @Override
    public String getEnvioRequisicao() {
        // Hard-coded test data, so the returned message is the same on every call.
        String fil_codigo = "01";
        String req_codigo = "23456789";
        String rec_codigo = "10";
        String pac_nome = "Paciente Thread Teste";
        String pac_idade = "25";
        String pac_sexo = "M";
        StringBuilder requisicao = new StringBuilder();
        int max_patient_name_chars = 30;
        String short_name = StringUtil.removerAcentos(pac_nome);
        // Names longer than 30 characters after accent removal are cut to their first 30; the
        // sample name has 21, so it passes unchanged.
        if (short_name.length() > max_patient_name_chars) {
            short_name = short_name.substring(0, max_patient_name_chars);
        }

        // Compoe o código da requisição
        fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais
                .getDigitosTuboFilial());
        StringBuilder codigo = new StringBuilder(fil_codigo);
        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais
                .getDigitosTuboRequisicao());

        codigo.append(req_codigo);
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais
                .getDigitosTuboTubo());

        codigo.append(rec_codigo);

        requisicao.append(ABXStandard.getDefaultHeaderRecord());
        // The composed code is passed in two argument positions, and the literal "<EXAME>" is sent
        // in the exam position.
        requisicao.append(ABXStandard.getDefaultOrderRecord(codigo.toString(),
                short_name, "", pac_idade, pac_sexo, "<EXAME>", codigo
                .toString()));

        requisicao.append(ABXStandard.getDefaultFooterRecord());
        return requisicao.toString();
    }

    @Override
    public String getRetornoRequisicao() {
        // No sample reply message is supplied for this equipment.
        return "";
    }

    @Override
    public String getSerialInfo() {
        // The text describes 9600 baud, 8 data bits, 1 stop bit, no parity and software flow
        // control, plus a DB9 cable with pin 5 straight and pins 2 and 3 crossed.
        StringBuilder info = new StringBuilder("-Evtevex-\n");
        info.append("BaudRate: 9600\n");
        info.append("DataBits: 8\n");
        info.append("StopBits: 1\n");
        info.append("Paridade: Nenhuma\n");
        info.append("FlowControl: Software\n");
        info.append("Pentra 80 -\n");
        info.append("Cabo:\n");
        info.append("DB9 -> DB9\n");
        info.append("  5  -  5 \n");
        info.append("  3  -  2 \n");
        info.append("  2  -  3 \n");
        return info.toString();
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
