/*
 * Supplies the Micros 60 interfacing to the framework. It creates a Micros60 tied to a parent
 * frame and reports its display name, help page resource and communication type. It also renders a
 * sample request from fixed patient data by joining ABX header, order and footer records. The
 * sample code uses the same layout that the listener's getCodigoApoiado rebuilds.
 */
package evtevex.laboratorio.interfaceamento.interfaces.micros60;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory
    implements AbstractInterfaceamentoFactory {
  public InterfaceamentoFactory() {
  }

  /**
   * getInterfaceamento
   *
   * @return AbstractInterfaceamento
   */
  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
    // Each call returns a new instance, and nothing is cached or shared between calls.
    return new Micros60(parent);
  }

  /**
   * getNomeInterfaceamento
   *
   * @return String
   */
  @Override
  public String getNomeInterfaceamento() {
    return "ABX Micros 60";
  }

  @Override
  public String getEnvioRequisicao() {
    String fil_codigo = "01";
    String req_codigo = "23456789";
    String rec_codigo = "10";
    String pac_nome = "Paciente Thread Teste";
    String pac_idade = "25";
    String pac_sexo = "M";

    StringBuilder requisicao = new StringBuilder();

    // Trunca o nome do paciente
    int max_patient_name_chars = 30;
    String short_name = StringUtil.removerAcentos(pac_nome);
    if (short_name.length() > max_patient_name_chars) {
        short_name = short_name.substring(0, max_patient_name_chars);
    }

    // The sample code is filial, requisicao and tubo in that order, each zero-padded to its
    // configured digit count; for example, widths of 2, 8 and 2 would give 012345678910.
    fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
    StringBuilder codigo = new StringBuilder(fil_codigo);
    req_codigo = Funcoes.preencheZero(req_codigo,
                                      ParametrosGerais.getDigitosTuboRequisicao());
    codigo.append(req_codigo);
    rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
    codigo.append(rec_codigo);

    requisicao.append(ABXStandard.getDefaultHeaderRecord());
    // The same composite code fills both the first and the last argument of the order record.
    requisicao.append(ABXStandard.getDefaultOrderRecord(codigo.toString(),
                                                        short_name, "",
                                                        pac_idade,
                                                        pac_sexo,
                                                        "<EXAME>",
                                                        codigo.toString()));
    requisicao.append(ABXStandard.getDefaultFooterRecord());

    return requisicao.toString();
  }

  /**
   * getRetornoRequisicao
   *
   * @return String
   */
  @Override
  public String getRetornoRequisicao() {
    return "";
  }

  /**
   * getSerialInfo
   *
   * @return String
   */
  @Override
  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/ajuda/micros60.html";
  }

  @Override
  public int getTipoComunicacao() {
    return 0;
  }
}
