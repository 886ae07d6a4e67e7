/*
 * Factory that plugs the Cobas Micros OT driver into the interfacing framework. It creates the
 * CobasOT instance for a parent window and reports the name, help page path and communication
 * type. It also builds a sample request message from fixed test patient data with the ABX record
 * helpers.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasot;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CobasOT(parent);
    }

    public String getNomeInterfaceamento() {
        return "Cobas Micros OT";
    }

    /**
     * The sample is a header record, one order record and a footer record, with the literal
     * "<EXAME>" as the exam field.
     */
    public String getEnvioRequisicao() {
        String fil_codigo = "01";
        String req_codigo = "23456789";
        String rec_codigo = "10";
        String pac_nome = "Paciente Thread Teste";
        String pac_idade = "25";
        String pac_sexo = "M";

        StringBuilder requisicao = new StringBuilder();

        int max_patient_name_chars = 30;

        // Accents are removed before the name is cut to 30 characters. "Paciente Thread Teste" has
        // 21, so it is kept whole.
        String short_name = StringUtil.removerAcentos(pac_nome);
        if (short_name.length() > max_patient_name_chars) {
            short_name = short_name.substring(0, max_patient_name_chars);
        }

        // The sample code is filial, requisicao and tube, each zero-filled to its configured digit
        // count. With 2, 8 and 2 digits it is "01" + "23456789" + "10" = "012345678910".
        fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
        StringBuilder codigo = new StringBuilder(fil_codigo);
        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
        codigo.append(req_codigo);
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
        codigo.append(rec_codigo);

        requisicao.append(ABXStandard.getDefaultHeaderRecord());

        // The same concatenated code is passed as both the first and the last argument.
        requisicao.append(ABXStandard.getDefaultOrderRecord(codigo.toString(), short_name, "", pac_idade, pac_sexo, "<EXAME>", codigo.toString()));

        requisicao.append(ABXStandard.getDefaultFooterRecord());

        return requisicao.toString();
    }

    /**
     * No sample reply message is provided.
     */
    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/cobasot.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }
    
}
