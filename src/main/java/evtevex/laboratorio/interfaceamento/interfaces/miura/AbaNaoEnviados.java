/*
 * Sends one row of the pending-exams table to the analyser, with special handling for curve exams.
 * A single curve exam is split into its tubes, and each tube is sent in turn. Before each send,
 * the tube's child exams are registered on the port's InterfaceListener. The method then blocks
 * until that listener clears its curve flag, and waits a configured delay. Auto-send is paused
 * while tubes are sent and resumed afterwards, including when an exception interrupts the
 * sequence.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.List;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    /**
     * Takes the patient and exam fields from the table row; a non-empty exames argument replaces
     * the row's Exame column.
     */
    public void transmiteExames(int row, String exames) {

        // Without this guard, getValueAt would fail on an empty table or a negative row index.
        if (row >= 0 && tabelaExames.getRowCount() > 0) {
            String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
            String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
            String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
            String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
            String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
            String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
            String pac_exames;
            if (Funcoes.textoVazio(exames)) {
                pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
            } else {
                pac_exames = exames;
            }
            String hora = TempoUtil.getCurrentTime();
            String data = TempoUtil.getCurrentDateBr();
            String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
            // Uses the leading getDigitosTuboFilial() digits as the branch code and the rest as
            // the request. With 2 digits, "0112345" gives fil_codigo "01" and req_codigo "12345".
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

            // Port settings are looked up by branch and interface, so each row reads the
            // configuration of its own port.
            ConfiguracaoSerial c = equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo);
            InterfaceListener lis = (InterfaceListener) c.getInterfacementoListener();
            InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
            configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
            String tempoEnvio = configuracao.getTempoDeEnvioParaCurvas().trim();
            // An empty or non-numeric setting falls back to 2 seconds.
            if (Funcoes.textoVazio(tempoEnvio) || !Funcoes.isNumeric(tempoEnvio)) {
                tempoEnvio = "2";
            }
            // Converts seconds to milliseconds, so "3" gives 3000.
            int time = Integer.parseInt(tempoEnvio) * 1000;
            boolean autoEnvioLigado = false;
            try {
                // After trim, indexOf(" ") can only be -1 or greater than 0. The curve path is
                // therefore taken only when the field holds a single exam code.
                if (pac_exames.trim().indexOf(" ") <= 0) {
                    if (BDUtil.isExameCurva(fil_codigo, int_codigo, pac_exames.trim(), mco_codigo)) {
                        // Auto-send is stopped so it cannot send rows while the tubes are sent one
                        // by one. autoEnvioLigado records whether it must be restarted.
                        autoEnvioLigado = equipamento.getStatusAutoEnvio().isRunning();
                        if (autoEnvioLigado) {
                            equipamento.getStatusAutoEnvio().stop();
                        }
                        List<String> tubos = BDUtil.getExameDesmembradoTubos(fil_codigo, req_codigo, rec_codigo, pac_exames.trim(), mco_codigo, int_codigo);
                        for (String rec_kodigo : tubos) {
                            // Uses the split-out child exams of this tube if there are any;
                            // otherwise uses the tube's material exams.
                            ExameMaterial exameFilho[] = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_kodigo, int_codigo, mco_codigo);
                            if (exameFilho != null && exameFilho.length > 0) {
                                for (int i = 0; i < exameFilho.length; i++) {
                                    lis.addExameFilho(exameFilho[i].getNomeExame());
                                }
                            } else {
                                exameFilho = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_kodigo, int_codigo);
                                for (int i = 0; i < exameFilho.length; i++) {
                                    lis.addExameFilho(exameFilho[i].getNomeExame());
                                }
                            }
                            // Marks the listener as waiting for a curve from parent tube
                            // rec_codigo before the request for child tube rec_kodigo is sent.
                            lis.setCurva(true);
                            lis.setTuboPai(rec_codigo);
                            String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_kodigo, pac_exames, "N");
                            if (resposta != null) {
                                // Messages starting with "Erro" stay 5 seconds and all others 10
                                // seconds.
                                equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
                                if (resposta.indexOf("Erro") >= 0 && equipamento.configuracao.getPularLinhaErroAutoenvio()) {
                                    String req = fil_codigo + req_codigo;
                                    // The error-line key is the branch code, the request and the
                                    // parent tube padded with zeros to getDigitosTuboTubo()
                                    // digits.
                                    req = req + Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                                    equipamento.addLinhaErro(req, pac_exames);
                                }
                            }
                            // Polls every second until something clears the listener's curve flag,
                            // so the next tube waits for this one to finish.
                            while (lis.isCurva()) {
                                Thread.sleep(1000);
                            }
                            Thread.sleep(time);
                        }
                        if (autoEnvioLigado) {
                            equipamento.getStatusAutoEnvio().start();
                        }
                    } else {
                        // Curve path not taken: the default transmission runs and is followed by a
                        // fixed 9-second pause.
                        super.transmiteExames(row, pac_exames);
                        Thread.sleep(9000);
                    }
                } else {
                    super.transmiteExames(row, pac_exames);
                    Thread.sleep(9000);
                }
            } catch (Exception ex) {
                // Restarts auto-send only if this method stopped it and it is still stopped.
                if (autoEnvioLigado && !equipamento.getStatusAutoEnvio().isRunning()) {
                    equipamento.getStatusAutoEnvio().start();
                }
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
            }
        }
    }

}
