/*
 * Sends one row of the not-sent table to the instrument. It reads the patient and sample fields
 * from the row, splits the branch digits off the requisition code, and gets the port configuration
 * and listener for that branch and interface. A single exam that the database marks as a curve
 * pauses auto-send and sends each of its tubes, loading each tube's child exams into the listener
 * first. It then blocks until the listener clears its curve flag, and restarts auto-send if it had
 * been running. Any other case goes to the parent implementation and then pauses for the
 * configured interval. Exceptions are shown through ErrorLogger.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm200;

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

    @Override
    public void transmiteExames(int row, String exames) {

        // A negative row or an empty table means there is nothing to send, so the method returns
        // before any column is read.
        if (row < 0 || tabelaExames.getRowCount() <= 0)
            return;

        // Columns are looked up by header text, so renaming a header in the parent table breaks
        // these reads.
        String req_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Código"));
        String rec_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Tubo"));
        String mco_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Cód. Mat."));
        String pac_sexo = (String) tabelaExames.getValueAt(row,getColIndice("S"));
        String pac_idade = (String) tabelaExames.getValueAt(row,getColIndice("Ide"));
        String pac_nome = (String) tabelaExames.getValueAt(row,getColIndice("Paciente"));

        String pac_exames;
        // A non-empty exames argument overrides the row's "Exame" column, so callers can send a
        // subset of the row's exams.
        if (Funcoes.textoVazio(exames))
            pac_exames = (String) tabelaExames.getValueAt(row,getColIndice("Exame"));
        else
            pac_exames= exames;

        String hora = TempoUtil.getCurrentTime();
        String data = TempoUtil.getCurrentDateBr();
        String rackpos = (String) tabelaExames.getValueAt(row,getColIndice("Rack"));
        // The branch prefix is taken before the code is shortened below. For example, with 2
        // branch digits, "0112345" gives fil_codigo "01" and then req_codigo "12345".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Interface"));
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

        // The cast below throws if this port's listener is not the CM200 InterfaceListener, and
        // the catch block then shows the error.
        ConfiguracaoSerial c = equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo,int_codigo);
        InterfaceListener lis = (InterfaceListener) c.getInterfacementoListener();

        // A fresh configuration is built from the port's XML variables so that this port's own
        // settings are read, not shared state.
        InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        String tempoEnvio = configuracao.getTempoDeEnvioParaCurvas().trim();

        // An empty or non-numeric interval falls back to 2 seconds. For example, "5" gives 5000 ms
        // and "" gives 2000 ms.
        if (Funcoes.textoVazio(tempoEnvio) || !Funcoes.isNumeric(tempoEnvio))
            tempoEnvio = "2";

        //O tempo e em segundos
        int time = Integer.parseInt(tempoEnvio) * 1000;

        try {
            // After trimming, a space can only appear after the first character, so this branch is
            // taken only for a single exam code. A list such as "GLI COL" goes to the parent send.
            if (pac_exames.trim().indexOf(" ")<=0) {
                //Separa tubos em curvas
                if (BDUtil.isExameCurva(fil_codigo,int_codigo,pac_exames.trim(),mco_codigo)) {

                    // para as curvas nao e feito autoenvio do qc
                    boolean autoEnvioLigado = equipamento.getStatusAutoEnvio().isRunning();
                    // The auto-send status is stopped so that it does not send between the tubes
                    // of a curve. The finally block restarts it only if it had been running here.
                    if (autoEnvioLigado)
                        equipamento.getStatusAutoEnvio().stop();
                    try {
                    
                    // Each returned tube of the curve is sent in its own request below.
                    List<String> tubos = BDUtil.getExameDesmembradoTubos(fil_codigo,req_codigo,rec_codigo,pac_exames.trim(),mco_codigo,int_codigo);
                    for (String rec_kodigo: tubos) {
                        //Se for uma requisição que contem curvas pega
                        //os exames filhos defenidos na curva para
                        //o tubo e envia para o variavel list antes
                        //de enviar o exame requisitado


                        ExameMaterial[] exameFilho = BDUtil.getExameDesmembradosTubo(fil_codigo,req_codigo,rec_kodigo,int_codigo,mco_codigo);
                        // Child exams defined for the curve on this tube are preferred; when there
                        // are none, the exams of the tube's material are loaded instead.
                        if(exameFilho != null && exameFilho.length > 0){
                            for (int i = 0; i < exameFilho.length; i++) {
                                 lis.addExameFilho(exameFilho[i].getNomeExame());
                            }
                        }else{
                            exameFilho = BDUtil.getExameMaterialRecipiente(fil_codigo,req_codigo,rec_kodigo,int_codigo);
                             for (int i = 0; i < exameFilho.length; i++) {
                                 lis.addExameFilho(exameFilho[i].getNomeExame());
                            }
                        }

                        //Seta true como flag para dizer ao listner que está
                        //execução está tratando de uma curva. Conseguir controlar
                        //melhor o envio
                        lis.setCurva(true);

                        //Passa o numero do tubo para que seja possivel
                        //encontrar os parent dos exames ja enviados
                        lis.setTuboPai(rec_codigo);
                        
                        // Each request uses this loop's tube code but the full exam text, with the
                        // original tube passed earlier as the parent through setTuboPai.
                        String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data,
                            hora, rackpos, null, fil_codigo, int_codigo, req_codigo, mco_codigo,
                            rec_kodigo, pac_exames, "N");
                        
                        if (resposta != null) {
                            // Replies starting with "Erro" are shown for 5 seconds, and all other
                            // replies for 10 seconds.
                            equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
                            // This check matches "Erro" anywhere in the reply, while the timeout
                            // above checks only the start. The error line is built from the
                            // original tube padded to the tube digit count, not from the loop's
                            // tube.
                            if(resposta.indexOf("Erro")>=0 && equipamento.configuracao.getPularLinhaErroAutoenvio()){
                                String req = fil_codigo + req_codigo;
                                req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                                equipamento.addLinhaErro(req, pac_exames);
                            }
                        }
                    }

                    // Polls once per second with no upper limit, so the method returns only after
                    // the listener resets its curve flag.
                    while (lis.isCurva()) {
                    	Thread.sleep(1000);
                    }
                    } finally {
                    if (autoEnvioLigado)
                        equipamento.getStatusAutoEnvio().start();
                    }


                } else {
                    // A single exam that is not a curve is sent normally, then the send interval
                    // is waited out before the next row.
                    super.transmiteExames(row, pac_exames);
                    Thread.sleep(time);

                }
            } else {
                super.transmiteExames(row, pac_exames);
                Thread.sleep(time);

            }
        } catch (Exception ex) {
           // Any failure, including the sleeps being interrupted, is reported to the user here
           // instead of being rethrown.
           ErrorLogger.mostraMensagem(parent, ex.getMessage(),ex.getStackTrace(),"AbaDefaultNaoEnviados (152)");
        }
    }
}
