/*
 * Registers the Cell-Dyn 3700: it creates the CD3700 interface, gives its display name and help
 * page, and builds a sample request frame from fixed test values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3700;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
    return new CD3700(parent);
  }

  @Override
  public String getNomeInterfaceamento() {
    return "Abbott Cell-Dyn 3700";
  }

  @Override
  public String getEnvioRequisicao() {
    // With two-digit padding the code becomes 012345678910, and the 21-character name is cut to
    // its first 16 characters, "Paciente Thread ".
    final String fil_codigo = "01";
    final String req_codigo = "23456789";
    String rec_codigo = "10";
    String pac_nome = "Paciente Thread Teste";
    final int max_patient_name_chars = 16;
    final char ETX = 3;
    final char STX = 2;

    String codigo = StringUtil.preencheString(fil_codigo, 2, '0', 1) + req_codigo;
    rec_codigo = StringUtil.preencheString(rec_codigo, 2, '0', 1);
    codigo = codigo + rec_codigo;
    pac_nome = (pac_nome.length() > max_patient_name_chars ?
        pac_nome.substring(0, max_patient_name_chars) :
        StringUtil.preencheString(pac_nome, max_patient_name_chars, ' ', 0));
    pac_nome = StringUtil.removerAcentos(pac_nome);
    final SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
    // The first field is the current time as HHmm, and this frame has no doctor or birth-date
    // fields.
    final String bar_code = hhmm.format(new java.util.Date(System.currentTimeMillis()));

    StringBuilder worklist = new StringBuilder("\"").append(bar_code).append("\",\"");
    worklist.append(codigo).append("\",\"").append(pac_nome).append("\",").append("0,0,");
    // As in the listener, the checksum covers only the fields, and STX and ETX are added around it
    // afterwards.
    final String checksum = Checksum.getChecksumMod256(worklist.toString());
    worklist = new StringBuilder(String.valueOf(STX)).append(worklist).append(checksum).append(String.valueOf(ETX));

    return worklist.toString();
  }

  @Override
  public String getRetornoRequisicao() {
    return "";
  }

  @Override
  public String getSerialInfo() {
    // Reuses the Cell-Dyn 3500 help page.
    return "/evtevex/laboratorio/interfaceamento/ajuda/celldyn3500.html";
  }

  @Override
  public int getTipoComunicacao() {
    return 0;
  }
}
