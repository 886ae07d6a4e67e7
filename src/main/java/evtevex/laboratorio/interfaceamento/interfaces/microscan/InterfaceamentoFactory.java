/*
 * Supplies the MicroScan interface. It creates a MicroScan object for the parent window and
 * reports a display name, a help page path and a communication type. It also builds a sample
 * request: the branch, request and tube codes are padded to the digit counts from
 * ParametrosGerais, joined into one tube code, and placed in an ABX order record between the
 * default header and footer records.
 */
package evtevex.laboratorio.interfaceamento.interfaces.microscan;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new MicroScan(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "MicroScan";
    }

    /**
     * Exemplo de envio da requisição de exame
     * @return
     */
    @Override
    public String getEnvioRequisicao() {
        String fil_codigo = "01";
        String req_codigo = "23456789";
        String rec_codigo = "10";
        String pac_nome = "Paciente Thread Teste";
        String pac_idade = "25";
        String pac_sexo = "M";
        StringBuilder codigo;
        StringBuilder requisicao = new StringBuilder();
        
        int max_patient_name_chars = 30;
        
        // Remove caracteres especiais
        String short_name = StringUtil.removerAcentos(pac_nome);
        // Names longer than 30 characters after accent removal are cut to the first 30; the
        // 21-character sample name stays whole.
        if(short_name.length() > max_patient_name_chars) {
            short_name = short_name.substring(0, max_patient_name_chars);
        }
        
        // monta o codigo do tubo: filial + requisicao + tubo
        fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
        // InterfaceListener splits tube ids by these same three digit counts in this order, so
        // widths and order must stay in step.
        codigo = new StringBuilder(fil_codigo);        
        
        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
        codigo.append(req_codigo);
        
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
        codigo.append(rec_codigo);
        
        // requisicao inicia com o header
        requisicao.append(ABXStandard.getDefaultHeaderRecord());
        // The tube code fills both the sample and last arguments.
        requisicao.append(ABXStandard.getDefaultOrderRecord(codigo.toString(), short_name, "", pac_idade, pac_sexo, "<EXAME>", codigo.toString()));
        requisicao.append(ABXStandard.getDefaultFooterRecord());        
        return requisicao.toString();
    }

    @Override
    public String getRetornoRequisicao() {
        // No sample return is provided, so callers get an empty string.
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/microscan.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
